/*
 * Copies the bus notification extras from the launching intent into a new Bundle and gives it to a
 * FourthNotificationParserFragment. That fragment is then placed in the frame container of the
 * home layout. The intent must carry extras, and any key it lacks is stored as null.
 */
package com.dorvitor.zipline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.dorvitor.zipline.R;

/**
 * Shows a bus notification in FourthNotificationParserFragment, which reads the bus keys written
 * below.
 */
public class BusNotificationParser extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Bundle data = new Bundle();

        // The intent keys are snake case and the fragment keys are camel case; ETA is the only key
        // passed through unchanged.
        data.putString("RequestId",getIntent().getExtras().getString("request_id"));
        data.putString("DriverName",getIntent().getExtras().getString("driver_name"));
        data.putString("SchoolName",getIntent().getExtras().getString("school_name"));
        data.putString("SchoolLogo",getIntent().getExtras().getString("school_logo_path"));
        data.putString("DriverImage",getIntent().getExtras().getString("driver_image_path"));
        data.putString("DriverPhone",getIntent().getExtras().getString("driver_phone"));
        data.putString("BusPlate",getIntent().getExtras().getString("bus_plate_no"));
        data.putString("JourneyDirection",getIntent().getExtras().getString("journey_direction"));
        data.putString("ETA",getIntent().getExtras().getString("ETA"));

        FourthNotificationParserFragment fragment = new FourthNotificationParserFragment();
        fragment.setArguments(data);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the frame, and the tag lets this one be looked
        // up later by name.
        fragmentTransaction.replace(R.id.frame, fragment, "MAP_FRAGMENT");
        fragmentTransaction.commit();
    }
}
