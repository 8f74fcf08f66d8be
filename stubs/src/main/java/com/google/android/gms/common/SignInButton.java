/*
 * Stand-in for Play services' SignInButton: a plain Button reading "Sign in with Google". Its
 * size and scopes are only kept; the app starts sign-in itself from its click listener.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;

    private int size = SIZE_STANDARD;
    private Scope[] scopes = new Scope[0];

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
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setScopes(Scope[] scopes) {
        this.scopes = scopes == null ? new Scope[0] : scopes.clone();
    }

    public Scope[] getScopes() {
        return scopes.clone();
    }
}
