/*
 * Stand-in for the Google Maps BitmapDescriptorFactory: makes a BitmapDescriptor for a drawable
 * resource id, which the placeholder map does not draw.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
