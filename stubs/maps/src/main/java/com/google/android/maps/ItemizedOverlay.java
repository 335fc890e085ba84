/*
 * Stands in for Google Maps v1 (com.google.android.maps.ItemizedOverlay), which no registry
 * serves: draws a marker at each item's point and turns a tap on a marker into onTap(index).
 * Written from its callers.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private static final int STATE_FOCUSED = 4;

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();
    private int lastFocusedIndex = -1;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Bounds the drawable so that its bottom centre sits on the item's point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items again through createItem. */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int i) {
        return items.get(i);
    }

    protected void setLastFocusedIndex(int i) {
        lastFocusedIndex = i;
    }

    private Drawable markerOf(int i) {
        Drawable marker = items.get(i).getMarker(i == lastFocusedIndex ? STATE_FOCUSED : 0);
        return marker != null ? marker : defaultMarker;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Point p = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
            drawAt(canvas, markerOf(i), p.x, p.y, false);
        }
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(p, null);
        for (int i = items.size() - 1; i >= 0; i--) {
            Point at = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
            if (hitTest(items.get(i), markerOf(i), tap.x - at.x, tap.y - at.y)) {
                setLastFocusedIndex(i);
                return onTap(i);
            }
        }
        return false;
    }

    protected boolean onTap(int index) {
        return false;
    }

    /** Whether the pixel (hitX, hitY), relative to the item's point, falls on its marker. */
    protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
        return marker.getBounds().contains(hitX, hitY);
    }
}
