/*
 * Passes the notification data from the launching intent into a ThirdNotificationParserFragment
 * and shows that fragment in the home layout's frame container.
 */
package com.dorvitor.zipline.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ThirdNotificationParser extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout has to be set before the transaction runs, because R.id.frame must already
        // exist to hold the fragment.
        setContentView(com.dorvitor.zipline.R.layout.activity_home);

        // Copies seven extras into a new Bundle. "Company_Logo" is stored as "CompanyLogo", the
        // key the fragment reads. Every line dereferences getExtras(), so the intent must carry
        // extras.
        Bundle bundle = new Bundle();
        bundle.putString("Name", getIntent().getExtras().getString("Name"));
        bundle.putString("Company", getIntent().getExtras().getString("Company"));
        bundle.putString("Image_Path", getIntent().getExtras().getString("Image_Path"));
        bundle.putString("TripId", getIntent().getExtras().getString("TripId"));
        bundle.putString("ETA", getIntent().getExtras().getString("ETA"));
        bundle.putString("CompanyLogo", getIntent().getExtras().getString("Company_Logo"));
        bundle.putString("NotificationId", getIntent().getExtras().getString("NotificationId"));
        ThirdNotificationParserFragment thirdNotificationParserFragment = new ThirdNotificationParserFragment();
        thirdNotificationParserFragment.setArguments(bundle);
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //first param is the id of the frame, second is the fragment we wanna use in it.
        ft.replace(com.dorvitor.zipline.R.id.frame, thirdNotificationParserFragment, "MAP_FRAGMENT");
        ft.commit();

    }
}
