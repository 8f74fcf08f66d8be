/*
 * Stand-in for Firebase's FirebaseInstanceId: hands out this install's push token, a random
 * string made on first use and kept for the life of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId() {
        token = UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
