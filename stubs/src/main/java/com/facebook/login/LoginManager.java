/*
 * Stand-in for the Facebook SDK's LoginManager: logOut() clears the current Profile and
 * AccessToken. It also holds the names of the stand-in login exchange: LoginButton starts an
 * Intent with ACTION_LOGIN (read permissions in EXTRA_PERMISSIONS, a String ArrayList) for
 * result with LOGIN_REQUEST_CODE; the answer carries the account as the string extras
 * EXTRA_ID, EXTRA_NAME and EXTRA_EMAIL, or a failure as EXTRA_ERROR (see CallbackManager).
 */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.Profile;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xFB01;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
