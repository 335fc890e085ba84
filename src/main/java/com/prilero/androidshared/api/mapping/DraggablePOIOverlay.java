/*
 * Makes point-of-interest markers draggable. A down event grabs the first marker whose default
 * drawable is hit, and move and up events convert the finger position back to a map location and
 * write it into that item. An up at the exact pixel of the down is also reported to the tap
 * listener. Each location change calls dirty(), so the parent overlay rebuilds its items from the
 * raw set on the next draw. Events not handled here go to the parent's touch handling.
 */
package com.prilero.androidshared.api.mapping;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.prilero.androidshared.utils.MMLogger;

public class DraggablePOIOverlay<T extends IPointOfInterest> extends POIOverlay<T> {
    private final static String TAG = "DraggablePOIOverlay";

    private MapView mMap;
    /**
     * Item grabbed on the last down event, or null if that down hit nothing; only the next down
     * resets it.
     */
    private Holder<T> mInDrag = null;
    /**
     * The two offsets are the distance from the marker's anchor pixel to the touch point at grab
     * time, and later events subtract them so the anchor does not jump under the finger. Example:
     * a touch at (105, 200) on an anchor at (100, 220) gives (5, -20); a move to (150, 260) places
     * the anchor at (145, 280).
     */
    private int mXDragTouchOffset = 0;
    private int mYDragTouchOffset = 0;
    private Drawable mMarker;

    public DraggablePOIOverlay(Drawable defaultMarker, MapView map) {
        super(defaultMarker);
        mMap = map;
        mMarker = defaultMarker;
    }

    private int initialX;
    private int initialY;

    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        final int action = e.getAction();
        final int x = (int) e.getX();
        final int y = (int) e.getY();
        boolean result = false;
        if (action == MotionEvent.ACTION_DOWN) {
            initialX = x;
            initialY = y;
            mInDrag = null;
            // Searches the holders built at the last draw, so points added to the set since then
            // cannot be grabbed until the next draw. The hit test uses the shared default marker,
            // not each item's own drawable.
            for (Holder<T> oi : mOverlays) {
                Point p = new Point(0, 0);

                mMap.getProjection().toPixels(oi.getPoint(), p);
                if (hitTest(oi, mMarker, x - p.x, y - p.y)) {
                    MMLogger.logInfo(TAG, "found on touch");
                    result = true;
                    mInDrag = oi;
                    mXDragTouchOffset = 0;
                    mYDragTouchOffset = 0;

                    mXDragTouchOffset = x - p.x;
                    mYDragTouchOffset = y - p.y;
                    break;
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE && mInDrag != null) {
            GeoPoint pt =
                    mMap.getProjection().fromPixels(x - mXDragTouchOffset, y - mYDragTouchOffset);
            mInDrag.poiItem.setLocation(pt);

            dirty();

            result = true;
        } else if (action == MotionEvent.ACTION_UP && mInDrag != null) {
            MMLogger.logInfo(TAG, "touch finished");
            GeoPoint pt =
                    mMap.getProjection().fromPixels(x - mXDragTouchOffset, y - mYDragTouchOffset);
            mInDrag.poiItem.setLocation(pt);

            dirty();

            result = true;

            // A tap means the up landed on exactly the down pixel; a shift of even one pixel
            // counts as a drag. The listener's return value is not used.
            if (initialX == x && initialY == y) {
                if (mTapListener != null)
                    mTapListener.onTap(mInDrag.poiItem);
            }
        }

        if (!result) {
            result = super.onTouchEvent(e, mapView);
        }

        return result;
    }

}
