/*
 * Stores the latest Firebase instance token in the static TOKEN field whenever the platform
 * reports a refresh, and writes it to standard output and the debug log.
 */
package com.dorvitor.zipline.notifications;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    /**
     * Stays null until onTokenRefresh first runs in this process, so readers must handle null.
     */
    public static String TOKEN=null;
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        System.out.print("Refreshed token: " + refreshedToken);

        TOKEN=refreshedToken;
        Log.d(TAG, "Refreshed token: " + refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }
}
