/*
 * Stand-in for the Google Maps BitmapDescriptorFactory: makes a BitmapDescriptor that refers to
 * a drawable resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
