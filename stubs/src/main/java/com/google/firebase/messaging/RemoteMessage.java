/*
 * Stand-in for Firebase's RemoteMessage: a push message, made from a Bundle of its data; each
 * non-null value becomes a String in getData().
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<String, String>();

    public RemoteMessage(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    data.put(key, String.valueOf(value));
                }
            }
        }
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
