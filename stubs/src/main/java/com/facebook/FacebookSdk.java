/*
 * Stand-in for the Facebook SDK entry point: the stand-in login service needs no set-up, so
 * sdkInitialize does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
