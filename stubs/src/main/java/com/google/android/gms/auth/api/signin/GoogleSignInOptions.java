/*
 * Stand-in for Play services' GoogleSignInOptions: what a sign-in asks for. DEFAULT_SIGN_IN
 * asks for the profile; the Builder's requestEmail() adds the email.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean email;

    private GoogleSignInOptions(boolean email) {
        this.email = email;
    }

    public Scope[] getScopeArray() {
        if (email) {
            return new Scope[]{new Scope("profile"), new Scope("email")};
        }
        return new Scope[]{new Scope("profile")};
    }

    public static final class Builder {
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }
}
