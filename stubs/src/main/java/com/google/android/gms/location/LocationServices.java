/*
 * Stand-in for Play services' LocationServices: only the Api name a GoogleApiClient is built
 * with. The app takes its locations from the platform LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api<Void> API = new Api<Void>();

    private LocationServices() {
    }
}
