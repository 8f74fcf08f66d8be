/*
 * Stand-in for the Facebook SDK's AccessToken: the token of a stand-in login. It also carries
 * the user's name and email, which GraphRequest's "me" request answers with.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    final String name;
    final String email;

    AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
