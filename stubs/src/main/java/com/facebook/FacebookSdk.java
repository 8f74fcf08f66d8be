/*
 * Stand-in for the Facebook SDK entry point: sdkInitialize keeps the application context, with
 * which GraphRequest checks for a network connection.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    static Context context;

    public static void sdkInitialize(Context context) {
        FacebookSdk.context = context.getApplicationContext();
    }
}
