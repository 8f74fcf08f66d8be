/*
 * Hosts one NotificationParserFragment: on creation it sets the shared home layout and swaps a new
 * fragment into the frame container under the tag "MAP_FRAGMENT".
 */
package com.dorvitor.zipline.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.dorvitor.zipline.R;
import com.dorvitor.zipline.classes.PrefUtil;

public class NotificationParserActivity extends AppCompatActivity {
    PrefUtil pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        NotificationParserFragment notificationParserFragment = new NotificationParserFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // This runs on every onCreate, including after recreation, so any fragment already in the
        // frame is replaced with a fresh one.
        fragmentTransaction.replace(R.id.frame, notificationParserFragment, "MAP_FRAGMENT");
        fragmentTransaction.commit();
    }
}
