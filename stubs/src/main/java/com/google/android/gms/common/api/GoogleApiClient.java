/*
 * Stand-in for Play services' GoogleApiClient: a client of the stand-in sign-in/location
 * service, which is always reachable. connect() reports onConnected(null) to the connection
 * callbacks at once, and after disconnect() a later connect() reports it again; a client built
 * with enableAutoManage connects as it is built. Its services and failure listeners are ignored,
 * as connection failures never happen.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
    }

    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
            callback.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public static class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private boolean autoManage;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManage = true;
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (autoManage) {
                client.connect();
            }
            return client;
        }
    }
}
