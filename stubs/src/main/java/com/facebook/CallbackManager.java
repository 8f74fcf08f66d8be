/*
 * Stand-in for the Facebook SDK's CallbackManager: hands the result of the login screen started
 * by LoginButton to the registered FacebookCallback. Only LoginManager.LOGIN_REQUEST_CODE is
 * handled (onActivityResult returns false for any other code):
 *   - data with a LoginManager.EXTRA_ERROR extra: onError(new FacebookException(that text));
 *   - RESULT_CANCELED: onCancel();
 *   - RESULT_OK with extras EXTRA_ID, EXTRA_NAME, EXTRA_EMAIL: the current AccessToken is set,
 *     then onSuccess(LoginResult); the current Profile is fetched after that, as a later answer
 *     on the main looper, so it is not there yet when onSuccess runs;
 *   - anything else (e.g. RESULT_OK without an id): onError.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.UUID;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Called by LoginButton.registerCallback. */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.LOGIN_REQUEST_CODE) {
            return false;
        }
        if (data != null && data.hasExtra(LoginManager.EXTRA_ERROR)) {
            String message = data.getStringExtra(LoginManager.EXTRA_ERROR);
            error(message == null ? "Login failed" : message);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (loginCallback != null) {
                loginCallback.onCancel();
            }
        } else if (resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra(LoginManager.EXTRA_ID) != null) {
            String id = data.getStringExtra(LoginManager.EXTRA_ID);
            String name = data.getStringExtra(LoginManager.EXTRA_NAME);
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), id, name,
                    data.getStringExtra(LoginManager.EXTRA_EMAIL));
            AccessToken.setCurrentAccessToken(token);
            if (loginCallback != null) {
                loginCallback.onSuccess(new LoginResult(token));
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Profile.setCurrentProfile(new Profile(id, name));
                }
            });
        } else {
            error("Login result carries no account id");
        }
        return true;
    }

    private void error(String message) {
        if (loginCallback != null) {
            loginCallback.onError(new FacebookException(message));
        }
    }
}
