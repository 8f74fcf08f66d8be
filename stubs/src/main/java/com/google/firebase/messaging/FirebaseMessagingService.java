/*
 * Stand-in for Firebase's FirebaseMessagingService: a Service the app subclasses to receive a
 * push message in onMessageReceived(RemoteMessage). A test delivers one by calling that method
 * on the created service. It cannot be bound.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
