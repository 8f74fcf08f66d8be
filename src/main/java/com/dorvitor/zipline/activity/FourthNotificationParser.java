/*
 * Hosts FourthNotificationParserFragment in the frame of the home layout, passing on the six
 * string extras it was launched with, under the same keys. The launching intent must carry extras.
 * onCreate does not check savedInstanceState, so every run replaces the frame with a new fragment.
 */
package com.dorvitor.zipline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.dorvitor.zipline.R;

public class FourthNotificationParser extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Keys missing from the intent are copied as null values.
        Bundle intentdata = new Bundle();
        intentdata.putString("DriverImage",getIntent().getExtras().getString("DriverImage"));
        intentdata.putString("DriverName", getIntent().getExtras().getString("DriverName"));
        intentdata.putString("SchoolName",  getIntent().getExtras().getString("SchoolName"));
        intentdata.putString("BusPlate", getIntent().getExtras().getString("BusPlate"));
        intentdata.putString("DriverPhone", getIntent().getExtras().getString("DriverPhone"));
        intentdata.putString("NotificationId" , getIntent().getExtras().getString("NotificationId"));
        FourthNotificationParserFragment fourthNotificationFragment = new FourthNotificationParserFragment();
         fourthNotificationFragment.setArguments(intentdata);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fourthNotificationFragment, "MAP_FRAGMENT");
        fragmentTransaction.commit();
    }
}
