/*
 * Stand-in for the Google Maps GoogleMap, a renderer that draws no map. It keeps its markers,
 * camera position and map type; moveCamera/animateCamera set the camera at once and call
 * the camera-change listener; clear() removes the markers. It also keeps the one info window
 * shown: Marker.showInfoWindow() asks the InfoWindowAdapter (getInfoWindow, else
 * getInfoContents) for a view, measured at its wrap-content size and laid out at (0, 0) so
 * touches forwarded to it reach its buttons. It works without a view; SupportMapFragment's
 * placeholder view, while it exists, lists the markers and shows the info window. As the real
 * map does, setMyLocationEnabled(true) throws a SecurityException while the app holds neither
 * location permission.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private Marker infoWindowMarker;
    private View infoWindowView;

    // Set by SupportMapFragment while its placeholder view exists.
    View mapView;
    Runnable onChange;

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
        changed();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    /** Nothing is drawn, so there is nothing to animate: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        infoWindowView = null;
        changed();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    // The placeholder map draws no location dot and no traffic, so these flags are ignored once
    // the permission check has passed.
    public void setMyLocationEnabled(boolean enabled) {
        Context app = ActivityThread.currentApplication();
        if (enabled && !granted(app, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !granted(app, Manifest.permission.ACCESS_FINE_LOCATION)) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public int getMapType() {
        return mapType;
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** A projection into the placeholder view's current size (0 x 0 while there is no view). */
    public Projection getProjection() {
        int width = mapView == null ? 0 : mapView.getWidth();
        int height = mapView == null ? 0 : mapView.getHeight();
        return new Projection(cameraPosition, width, height);
    }

    /** The marker whose info window is shown, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The shown info window's view, or null (none shown, or no view could be made). */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** Called by Marker.showInfoWindow(). */
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null && mapView != null) {
            view = defaultInfoWindow(marker);
        }
        if (view != null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        infoWindowMarker = marker;
        infoWindowView = view;
        changed();
    }

    /** Called by Marker.hideInfoWindow(). */
    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindowView = null;
            changed();
        }
    }

    private View defaultInfoWindow(Marker marker) {
        TextView text = new TextView(mapView.getContext());
        String line = marker.getTitle() == null ? "" : marker.getTitle();
        if (marker.getSnippet() != null) {
            line = line + "\n" + marker.getSnippet();
        }
        text.setText(line);
        text.setBackgroundColor(Color.WHITE);
        text.setTextColor(Color.BLACK);
        text.setPadding(16, 16, 16, 16);
        return text;
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }
}
