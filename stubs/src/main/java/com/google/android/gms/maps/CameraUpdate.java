/*
 * Stand-in for the Google Maps CameraUpdate: the camera target and zoom that
 * GoogleMap.moveCamera/animateCamera move the stand-in map to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
