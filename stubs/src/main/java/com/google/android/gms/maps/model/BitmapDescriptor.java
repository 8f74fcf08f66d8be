/*
 * Stand-in for the Google Maps BitmapDescriptor: a marker icon. The placeholder map draws no
 * icons, so it carries nothing.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
