/*
 * Stands in for Google Maps v1 (com.google.android.maps.Overlay), which no registry serves:
 * a layer of a MapView that draws over the map and sees its touches and taps. Written from its
 * callers.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Draws the layer; true asks the map to draw again. */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        return false;
    }

    /** True when the layer used the event, so the map does not pan. */
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }

    /** True when the layer handled a tap at the point. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    /** Draws the drawable with its bounds moved to the pixel (x, y). */
    protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(bounds.left + x, bounds.top + y, bounds.right + x, bounds.bottom + y);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
    }
}
