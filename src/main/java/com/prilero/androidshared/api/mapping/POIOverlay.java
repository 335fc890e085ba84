/*
 * Shows a set of points of interest as itemized-overlay items. Callers edit the set returned by
 * getPOIs() and then call dirty(). On the next draw the overlay wraps each point in a Holder,
 * replaces its item list and calls populate(), which reads the items back through size() and
 * createItem(). Taps are forwarded with the underlying point to an optional listener. If the set
 * changes while draw iterates it, the resulting ConcurrentModificationException leaves the overlay
 * dirty, so the rebuild is retried on the following draw.
 */
package com.prilero.androidshared.api.mapping;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.prilero.androidshared.utils.MMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class POIOverlay<T extends IPointOfInterest> extends ItemizedOverlay<OverlayItem> {
    private final static String TAG = "POIOverlay";
    /**
     * Holders built from mRawPOI at the last rebuild; position i in this list is item i of the
     * base overlay.
     */
    protected List<Holder<T>> mOverlays = Collections.synchronizedList(new ArrayList<Holder<T>>());
    /**
     * Set edited by callers. As a HashSet it merges points that are equal by equals, and its
     * iteration order, and so the item order, is not fixed.
     */
    protected Set<T> mRawPOI = Collections.synchronizedSet(new HashSet<T>());
    protected IOnTapListener<T> mTapListener = null;
    /**
     * Starts true so that the first draw builds the items.
     */
    private boolean mDirty = true;

    public POIOverlay(Drawable defaultMarker) {
        // boundCenterBottom sets the marker's bounds so that its bottom centre sits on the item's
        // map point.
        super(boundCenterBottom(defaultMarker));
    }

    @Override
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        if (mDirty) {
            try {
                // The new list is filled completely before mOverlays is cleared, so a failure
                // during iteration leaves the previous items in place.
                ArrayList<Holder<T>> overlays = new ArrayList<Holder<T>>();
                for (T i : mRawPOI) {
                    overlays.add(new Holder<T>(i));
                }
                mOverlays.clear();
                mOverlays.addAll(overlays);
                // Clearing the last focused index before populate stops the base overlay from
                // keeping an index that pointed into the old item list.
                setLastFocusedIndex(-1);
                populate();
                mDirty = false;
            } catch (ConcurrentModificationException cme) {
                MMLogger.logError(TAG, "still dirty will catch next time", cme);
            }
        }

        return super.draw(canvas, mapView, shadow, when);
    }

    @Override
    protected OverlayItem createItem(int i) {
        return mOverlays.get(i);
    }

    @Override
    public int size() {
        return mOverlays.size();
    }

    public void setOnTapListener(IOnTapListener<T> l) {
        mTapListener = l;
    }

    @Override
    protected boolean onTap(int i) {
        boolean result = false;
        if (mTapListener != null) {
            try {
                // Index i refers to the items as of the last populate, which match mOverlays at
                // that time.
                result = mTapListener.onTap(mOverlays.get(i).poiItem);
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                MMLogger.logError(TAG, "invalid item", aioobe);
            }
        }

        return result;
    }

    /**
     * Returns the live set itself; changes made to it appear on the map only after dirty() and a
     * redraw.
     */
    public Set<T> getPOIs() {
        return mRawPOI;
    }

    /**
     * Wraps a point as an OverlayItem with null title and snippet. Its position is taken from
     * getLocation() at construction, so after setLocation the drawn position changes only once
     * dirty() causes a rebuild.
     */
    protected static class Holder<T extends IPointOfInterest> extends OverlayItem {
        public T poiItem;

        public Holder(T poi) {
            super(poi.getLocation(), null, null);

            poiItem = poi;

            // this cant be null
            if (mPoint == null)
                throw new NullPointerException();
        }

        @Override
        public Drawable getMarker(int stateBitset) {
            return poiItem.getMarker(stateBitset);
        }
    }

    /**
     * Only sets the flag; the rebuild happens in the next draw, which this method does not itself
     * trigger.
     */
    public void dirty() {
        mDirty = true;
    }
}
