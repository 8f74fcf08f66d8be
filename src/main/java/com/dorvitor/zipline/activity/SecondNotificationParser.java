/*
 * Opens from an intent that carries string extras and passes eight of them (notification id, name,
 * company, image path, phone, ETA, company logo, request id) as arguments to
 * SecondNotificationParserFragment, which it places in the home layout's frame.
 */
package com.dorvitor.zipline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.dorvitor.zipline.R;

public class SecondNotificationParser extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Bundle bundle = new Bundle();
        // getExtras() must not be null here; a key missing from the extras is stored as a null
        // value.
        bundle.putString("NotificationId",getIntent().getExtras().getString("NotificationId"));
        bundle.putString("Name",getIntent().getExtras().getString("Name"));
        bundle.putString("Company",getIntent().getExtras().getString("Company"));
        bundle.putString("Image_Path",getIntent().getExtras().getString("Image_Path"));
        bundle.putString("Phone",getIntent().getExtras().getString("Phone"));
        bundle.putString("ETA",getIntent().getExtras().getString("ETA"));
        bundle.putString("Company_Logo",getIntent().getExtras().getString("Company_Logo"));
        bundle.putString("request_id",getIntent().getExtras().getString("request_id"));
        SecondNotificationParserFragment parser = new SecondNotificationParserFragment();
        parser.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The "MAP_FRAGMENT" tag lets the fragment be found again later through the fragment
        // manager.
        fragmentTransaction.replace(R.id.frame, parser, "MAP_FRAGMENT");
        fragmentTransaction.commit();

    }
}
