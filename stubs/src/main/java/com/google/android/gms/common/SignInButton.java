/*
 * Stand-in for Play services' SignInButton: a plain Button reading "Sign in with Google". Its
 * size and scopes are ignored; the app starts sign-in itself from its click listener.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends Button {
    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context) {
        super(context);
        init();
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getText() == null || getText().length() == 0) {
            setText("Sign in with Google");
        }
    }

    public void setSize(int size) {
    }

    public void setScopes(Scope[] scopes) {
    }
}
