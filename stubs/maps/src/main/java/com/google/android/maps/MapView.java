/*
 * Stands in for Google Maps v1 (com.google.android.maps.MapView), which no registry serves:
 * a view with a centre at a fixed zoom level, a flat projection between points and pixels, overlays
 * that draw over it and see its touches (a drag pans the map, a press released in place is a tap
 * at that point), and children placed at points by MapView.LayoutParams. Written from its callers.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private GeoPoint center = new GeoPoint(0, 0);
    /**
     * Zoom stays at level 1 in this stub, so scale() gives 512 pixels per 360 degrees, about 1.42
     * pixels per degree; the real MapView changes zoom through its controller and gestures.
     */
    private final int zoomLevel = 1;
    private float lastX;
    private float lastY;
    private boolean moved;

    private final Projection projection = new Projection() {
        // pixels per microdegree: the whole world is 256 pixels wide at zoom 0
        private double scale() {
            return 256.0 * (1 << zoomLevel) / 360e6;
        }

        @Override
        public Point toPixels(GeoPoint in, Point out) {
            Point p = out != null ? out : new Point();
            p.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) * scale());
            // In this stub y changes linearly with latitude, a flat projection, where the real
            // MapView uses Mercator, so points far from the equator land on other pixels than on
            // the real map.
            p.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) * scale());
            return p;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) / scale()),
                    (int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / scale()));
        }
    };

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This stub ignores the API key and never loads map tiles, so dispatchDraw draws only the
     * overlays and the children, where the real MapView draws the map beneath them.
     */
    public MapView(Context context, String apiKey) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(ev, this)) {
                return true;
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            moved = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP) {
            int dx = Math.round(ev.getX() - lastX);
            int dy = Math.round(ev.getY() - lastY);
            if (dx != 0 || dy != 0) {
                center = projection.fromPixels(getWidth() / 2 - dx, getHeight() / 2 - dy);
                moved = true;
                requestLayout();
                invalidate();
            }
            if (ev.getAction() == MotionEvent.ACTION_UP && !moved) {
                GeoPoint p = projection.fromPixels((int) ev.getX(), (int) ev.getY());
                for (int i = overlays.size() - 1; i >= 0 && !overlays.get(i).onTap(p, this); i--) {
                }
            }
        }
        lastX = ev.getX();
        lastY = ev.getY();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        long when = SystemClock.uptimeMillis();
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, true, when);
            overlay.draw(canvas, this, false, when);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /** Places each child so that its alignment edge sits on its point (MODE_MAP) or its pixel offset (MODE_VIEW). */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Point p = lp.mode == LayoutParams.MODE_MAP ? projection.toPixels(lp.point, null) : new Point();
            Rect at = new Rect(p.x + lp.x, p.y + lp.y, p.x + lp.x, p.y + lp.y);
            Rect out = new Rect();
            Gravity.apply(lp.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(), at, out);
            child.layout(out.left, out.top, out.right, out.bottom);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return generateLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        LayoutParams lp = new LayoutParams(p.width, p.height, null, 0, 0, Gravity.TOP | Gravity.LEFT);
        lp.mode = LayoutParams.MODE_VIEW;
        return lp;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int MODE_MAP = 0;
        public static final int MODE_VIEW = 1;

        public int mode = MODE_MAP;
        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}
