package com.dorvitor.zipline.activity;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Click handling for a view inside a marker's info window, whose touches MapWrapperLayout
 * forwards. The view shows the pressed background while it is held, and a release inside it after
 * a press on it confirms the click for the current marker.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;

    private Marker marker;
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    /**
     * The marker whose info window holds the view; set each time the window is shown.
     */
    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * Returns false, so the view still gets the events itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth()
                && event.getY() >= 0 && event.getY() <= view.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inside) {
                    startPress();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the view cancels the press.
                if (!inside) {
                    endPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean wasPressed = endPress();
                if (wasPressed && inside) {
                    onClickConfirmed(view, marker);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endPress();
                break;
            default:
                break;
        }
        return false;
    }

    private void startPress() {
        pressed = true;
        view.setBackground(bgDrawablePressed);
    }

    /**
     * Returns whether the view was pressed.
     */
    private boolean endPress() {
        boolean wasPressed = pressed;
        if (pressed) {
            pressed = false;
            view.setBackground(bgDrawableNormal);
        }
        return wasPressed;
    }

    /**
     * Called on a release inside the view that followed a press on it.
     */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
