/*
 * Stand-in for the Google Maps SupportMapFragment (a support-library Fragment). Its GoogleMap
 * exists from construction on, so getMap() never returns null, even before the fragment is
 * attached or has a view. Its view is a placeholder, not a map: a ScrollView with one header
 * line (map type, camera), one TextView line per marker ("title — snippet", the line of the
 * marker whose info window is shown starts with "▶ "), and below them the shown info window's
 * view. It is rebuilt whenever the map's markers, camera, type or info window change.
 * Clicking a marker line calls that marker's showInfoWindow().
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private LinearLayout lines;
    private FrameLayout infoWindowFrame;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        lines = new LinearLayout(context);
        lines.setOrientation(LinearLayout.VERTICAL);
        infoWindowFrame = new FrameLayout(context);
        column.addView(lines);
        column.addView(infoWindowFrame);
        scroll.addView(column);

        map.mapView = scroll;
        map.onChange = new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        };
        refresh();
        return scroll;
    }

    @Override
    public void onDestroyView() {
        map.mapView = null;
        map.onChange = null;
        if (infoWindowFrame != null) {
            infoWindowFrame.removeAllViews();
        }
        lines = null;
        infoWindowFrame = null;
        super.onDestroyView();
    }

    private void refresh() {
        if (lines == null) {
            return;
        }
        Context context = lines.getContext();
        lines.removeAllViews();

        CameraPosition camera = map.getCameraPosition();
        TextView header = new TextView(context);
        header.setText(String.format(Locale.US, "Map (%s) at %.5f, %.5f, zoom %.1f",
                map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? "satellite" : "normal",
                camera.target.latitude, camera.target.longitude, camera.zoom));
        header.setPadding(16, 8, 16, 8);
        lines.addView(header);

        for (final Marker marker : map.getMarkers()) {
            TextView line = new TextView(context);
            String text = marker.getTitle() == null ? "" : marker.getTitle();
            if (marker.getSnippet() != null) {
                text = text + " — " + marker.getSnippet();
            }
            if (marker.isInfoWindowShown()) {
                text = "▶ " + text;
            }
            line.setText(text);
            line.setTextColor(Color.BLACK);
            line.setPadding(16, 12, 16, 12);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marker.showInfoWindow();
                }
            });
            lines.addView(line);
        }

        View infoWindow = map.getInfoWindowView();
        if (infoWindow == null) {
            infoWindowFrame.removeAllViews();
        } else if (infoWindow.getParent() != infoWindowFrame) {
            infoWindowFrame.removeAllViews();
            ViewParent parent = infoWindow.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(infoWindow);
            }
            infoWindowFrame.addView(infoWindow, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
