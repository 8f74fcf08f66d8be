package com.dorvitor.zipline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.dorvitor.zipline.R;

/**
 * Hosts ZiplineGeneratorFragment in the frame of the home layout.
 */
public class ZiplineGeneratorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        ZiplineGeneratorFragment generatorFragment = new ZiplineGeneratorFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, generatorFragment);
        fragmentTransaction.commit();
    }

    /**
     * Every screen that opens the generator finishes itself, so Back opens HomeActivity and closes
     * this screen.
     */
    @Override
    public void onBackPressed() {
        Intent nextActivity = new Intent(this, HomeActivity.class);
        startActivity(nextActivity);
        finish();
    }
}
