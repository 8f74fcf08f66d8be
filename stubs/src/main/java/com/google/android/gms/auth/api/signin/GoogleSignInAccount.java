/*
 * Stand-in for Play services' GoogleSignInAccount: the signed-in account. The EXTRA_ constants
 * name the Intent extras a sign-in result carries it in (see GoogleSignInApi).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    private final String id;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
