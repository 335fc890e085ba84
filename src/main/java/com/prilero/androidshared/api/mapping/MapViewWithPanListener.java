/*
 * Map view that tells a listener the new map centre when a touch gesture ends somewhere other than
 * where it began. The centre is sampled before each event reaches the base map view. Exceptions
 * thrown by the base view's own touch handling are swallowed, and the event then counts as
 * handled.
 */
package com.prilero.androidshared.api.mapping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * Class used to notify listener after map Panning is done
 *
 */
public class MapViewWithPanListener extends MapView {
    private OnPanEndListener mOnPanEndListener;
    /**
     * Centre recorded at the last down event, compared with equals on the next up.
     */
    private Object mOldMapCenter;

    public MapViewWithPanListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapViewWithPanListener(Context context, String apiKey) {
        super(context, apiKey);
    }

    public MapViewWithPanListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOnPanEndListener != null) {
            GeoPoint currentMapCenterPoint = getMapCenter();

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mOldMapCenter = currentMapCenterPoint;
            }

            if (ev.getAction() == MotionEvent.ACTION_UP) {
                // If no down was ever recorded, any up fires the listener. The centre is read
                // before the base view handles the up, so it reflects the moves that came before
                // it.
                if (mOldMapCenter == null || !mOldMapCenter.equals(currentMapCenterPoint)) {
                    mOnPanEndListener.onPanEnd(currentMapCenterPoint);
                }
            }
        }

        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {

        }

        // Reached only when the base handler threw; returning true consumes the event.
        return true;
    }

    public void setOnPanEndListener(OnPanEndListener panEndListener) {
        mOnPanEndListener = panEndListener;
    }
}
