/*
 * Stand-in for Firebase's FirebaseInstanceIdService: a Service the app subclasses to hear of a
 * new push token in onTokenRefresh(). Nothing calls it by itself; it needs no Context, so the
 * app may also create one with new and call onTokenRefresh() directly. It cannot be bound.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
