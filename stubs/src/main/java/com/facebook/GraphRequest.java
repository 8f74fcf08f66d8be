/*
 * Stand-in for the Facebook SDK's GraphRequest, only the "me" request: executeAsync() answers
 * the callback on the main looper with a JSONObject holding the signed-in user's "id", "name"
 * and "email" (from the login's AccessToken; a missing value leaves its key out, and a null
 * token, or no network connection, gives a null object). The "fields" parameter is ignored and does not narrow the answer.
 */
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = me();
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }

    private JSONObject me() {
        ConnectivityManager connectivity = FacebookSdk.context == null ? null
                : (ConnectivityManager) FacebookSdk.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (accessToken == null || network == null || !network.isConnected()) {
            return null;
        }
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId());
            me.put("name", accessToken.name);
            me.put("email", accessToken.email);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
