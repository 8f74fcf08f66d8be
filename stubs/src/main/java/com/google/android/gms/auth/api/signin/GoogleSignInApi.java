/*
 * Stand-in for Play services' GoogleSignInApi. getSignInIntent gives an Intent with action
 * ACTION_SIGN_IN for the app to start for result; whoever answers it (a test, or a sign-in
 * screen) returns the account as the string extras GoogleSignInAccount.EXTRA_ID, EXTRA_EMAIL
 * and EXTRA_DISPLAY_NAME. getSignInResultFromIntent succeeds when the data carries a non-empty
 * id and fails on null data or a missing id.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null);
        }
        String id = data.getStringExtra(GoogleSignInAccount.EXTRA_ID);
        if (id == null || id.isEmpty()) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(id,
                data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME)));
    }
}
