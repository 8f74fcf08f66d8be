/*
 * Stand-in for the Google Maps Projection: turns a LatLng into a pixel of the map view with a
 * plain linear projection around the camera target, which sits in the middle of the view.
 * At zoom z one degree is 256 * 2^z / 360 pixels, on both axes; north is up.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360.0;
        double x = width / 2.0 + (location.longitude - camera.target.longitude) * pixelsPerDegree;
        double y = height / 2.0 - (location.latitude - camera.target.latitude) * pixelsPerDegree;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
