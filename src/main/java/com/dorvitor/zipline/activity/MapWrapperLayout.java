package com.dorvitor.zipline.activity;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Wraps the map so the views inside a marker's info window can be touched. The map only draws the
 * info window, so this layout sends the touches that fall on it to the window's view itself.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    /**
     * Distance in pixels from the marker's point up to the bottom of its info window.
     */
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;
    /**
     * True from a press that lands on the info window until that gesture ends, so the release
     * reaches the window even when it is outside it.
     */
    private boolean forwardingToInfoWindow;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * map may be null; touches then pass through as usual.
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    /**
     * Called whenever an info window is shown, with its marker and its view.
     */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        Point origin = infoWindowOrigin();
        if (action == MotionEvent.ACTION_DOWN) {
            forwardingToInfoWindow = origin != null
                    && ev.getX() >= origin.x && ev.getX() < origin.x + infoWindow.getWidth()
                    && ev.getY() >= origin.y && ev.getY() < origin.y + infoWindow.getHeight();
        }

        boolean handled = false;
        if (forwardingToInfoWindow && origin != null) {
            // The window's view expects its own coordinates, so the event is moved by the
            // window's top-left corner.
            MotionEvent copy = MotionEvent.obtain(ev);
            copy.offsetLocation(-origin.x, -origin.y);
            handled = infoWindow.dispatchTouchEvent(copy);
            copy.recycle();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            forwardingToInfoWindow = false;
        }

        // Touches the window did not take go to the map and the other children as usual.
        return handled || super.dispatchTouchEvent(ev);
    }

    /**
     * Top-left corner of the shown info window in this layout's coordinates: centred above the
     * marker's point, its bottom bottomOffsetPixels above it. Null when no window is shown.
     */
    private Point infoWindowOrigin() {
        if (map == null || marker == null || infoWindow == null || !marker.isInfoWindowShown()) {
            return null;
        }
        // The map measures and lays out the window it shows, so its size is known here.
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        return new Point(point.x - infoWindow.getWidth() / 2,
                point.y - bottomOffsetPixels - infoWindow.getHeight());
    }
}
