package com.prilero.androidshared.api.mapping;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public class Balloon extends FrameLayout {
    public Balloon(Context context) {
        super(context);
    }

    public Balloon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Balloon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * positions the Balloon
     *
     * @param geoPoint
     * @param gravity - top, bottom, left, right, center_horizontal, center_vertical,
     *                center, fill, and so on
     */
    public void moveTo(final GeoPoint geoPoint, final int gravity) {
        // Zero offsets anchor the balloon exactly at the point, aligned by the given gravity.
        final MapView.LayoutParams layoutParams = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, geoPoint, 0, 0, gravity);
        // MODE_MAP ties the position to map coordinates, so the balloon follows the point when the
        // map pans or zooms.
        layoutParams.mode = MapView.LayoutParams.MODE_MAP;
        setLayoutParams(layoutParams);
    }

    /**
     * positions the Balloon
     *
     * @param geoPoint
     * @param gravity - top, bottom, left, right, center_horizontal, center_vertical,
     *                center, fill, and so on
     * @param x       pixels to the right or left
     * @param y       pixels down or up
     */
    public void moveTo(final GeoPoint geoPoint, final int gravity, final int x, final int y) {
        final MapView.LayoutParams layoutParams = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, geoPoint, x, y, gravity);
        layoutParams.mode = MapView.LayoutParams.MODE_MAP;
        setLayoutParams(layoutParams);
    }

    /**
     * Centers the balloon horizontally with its bottom edge raised by the marker's intrinsic
     * height, so it sits just above a bottom-anchored marker.
     */
    public void moveAbove(final IPointOfInterest overlay, final Drawable marker) {
        final MapView.LayoutParams layoutParams = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, overlay.getLocation(),
                0, -marker.getIntrinsicHeight(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        layoutParams.mode = MapView.LayoutParams.MODE_MAP;
        setLayoutParams(layoutParams);
    }

}
