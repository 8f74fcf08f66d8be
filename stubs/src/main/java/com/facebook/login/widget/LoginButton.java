/*
 * Stand-in for the Facebook SDK's LoginButton: a plain Button reading "Log in with Facebook".
 * A click (after any click listener the app set) starts an Intent with action
 * LoginManager.ACTION_LOGIN, carrying the read permissions in LoginManager.EXTRA_PERMISSIONS,
 * for result from its Activity with LoginManager.LOGIN_REQUEST_CODE. The app hands that result
 * to its CallbackManager, which reports it to the callback registered here.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A Button that, on each click, runs the app's own listener and then starts a plain Intent for
 * result, not the SDK's login flow. A click always starts login, even with a current token, unlike
 * the SDK button, which offers to log out when logged in. With no Activity found, or nothing to
 * answer the Intent, it only logs a warning.
 */
public class LoginButton extends Button {
    private final ArrayList<String> readPermissions = new ArrayList<String>();
    private View.OnClickListener appListener;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appListener != null) {
                    appListener.onClick(v);
                }
                startLogin();
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        appListener = listener;
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions.clear();
        if (permissions != null) {
            readPermissions.addAll(permissions);
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    private void startLogin() {
        Activity activity = activityOf(getContext());
        if (activity == null) {
            Log.w("LoginButton", "No activity to start the login from");
            return;
        }
        Intent intent = new Intent(LoginManager.ACTION_LOGIN);
        intent.putStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS, new ArrayList<String>(readPermissions));
        try {
            activity.startActivityForResult(intent, LoginManager.LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w("LoginButton", "No login screen installed", e);
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
