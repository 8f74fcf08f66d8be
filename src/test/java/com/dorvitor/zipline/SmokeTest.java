package com.dorvitor.zipline;

import com.dorvitor.zipline.activity.HomeActivity;
import com.dorvitor.zipline.activity.SplashActivity;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SmokeTest extends Harness {

    @Test
    public void signInOpensTheMapWithTheUserInTheDrawer() throws Exception {
        HomeActivity home = signIn("Smoke Tester");
        assertEquals("Smoke Tester", ((TextView) home.findViewById(R.id.usernametxt)).getText().toString());
        follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
    }
}
