/*
 * Stand-in for the Google Maps BitmapDescriptor: names the drawable resource a marker icon
 * would be drawn from. The placeholder map draws no icons, so it is only kept.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
