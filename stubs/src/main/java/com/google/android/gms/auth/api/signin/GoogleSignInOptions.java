/*
 * Stand-in for Play services' GoogleSignInOptions: what a sign-in asks for. The stand-in sign-in
 * service always answers with the account's name and email, so the options carry nothing.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public Scope[] getScopeArray() {
        return new Scope[0];
    }

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
