/*
 * Robolectric tests of the map overlays and views on a 400 x 400 MapView. They cover markers that
 * are drawn and tapped, a draggable overlay that moves a point or lets the map pan, a Balloon laid
 * out above a point, a pan listener reporting the new centre, and a location overlay passing fixes
 * through a listener. Touches go through dispatchTouchEvent as down, move and up events. Positions
 * are read from the map's projection, so most expected pixels follow whatever the projection
 * gives.
 */
package com.prilero.androidshared.api.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapOverlaysTest {

    /**
     * A minimal point of interest that holds only its position. getMarker gives null for every
     * state, and the tests draw with the marker passed to the overlay.
     */
    static class Poi implements IPointOfInterest {
        GeoPoint location;

        /**
         * GeoPoint takes coordinates in microdegrees, so 10000000 is 10 degrees.
         */
        Poi(int latE6, int lonE6) {
            location = new GeoPoint(latE6, lonE6);
        }

        public GeoPoint getLocation() {
            return location;
        }

        public void setLocation(GeoPoint point) {
            location = point;
        }

        public Drawable getMarker(int stateBitset) {
            return null;
        }
    }

    /** A 20 x 30 marker that records where it is drawn. */
    static class Marker extends ShapeDrawable {
        /**
         * This list records the bounds in force at each draw call. copyBounds returns a new Rect
         * each time, so later setBounds calls cannot change what was recorded.
         */
        final List<Rect> drawnAt = new ArrayList<Rect>();

        Marker() {
            // The expected rectangles below centre these 20 pixels of width on the point's x and
            // place these 30 pixels of height above its y.
            setIntrinsicWidth(20);
            setIntrinsicHeight(30);
        }

        @Override
        public void draw(Canvas canvas) {
            // The marker records its bounds instead of painting, so the tests can check where each
            // marker was placed.
            drawnAt.add(copyBounds());
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a fresh map that is already measured and laid out, so projections and touches
     * have a size to work with.
     */
    private final MapView map = laidOut(new MapView(app, "key"));

    /**
     * The method is generic so that a MapViewWithPanListener comes back as its own type after
     * layout.
     */
    private static <M extends MapView> M laidOut(M map) {
        // EXACTLY specs force 400 by 400 whatever the view asks for. layout then places the map at
        // the origin, so view coordinates and pixel coordinates coincide.
        map.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        map.layout(0, 0, 400, 400);
        return map;
    }

    private static void touch(MapView map, int action, int x, int y) {
        // Both the down time and the event time are 0, so no time passes between down and up.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A move to the same spot as the down makes a tap, and a move to another spot makes a drag by
     * that offset.
     */
    private static void drag(MapView map, int x0, int y0, int x1, int y1) {
        touch(map, MotionEvent.ACTION_DOWN, x0, y0);
        touch(map, MotionEvent.ACTION_MOVE, x1, y1);
        touch(map, MotionEvent.ACTION_UP, x1, y1);
    }

    private void draw() {
        // The map is drawn onto a throwaway 400 x 400 bitmap. Drawing is what makes the overlays
        // call the marker's draw.
        map.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    private Point at(Poi poi) {
        // Passing null as the output point leaves toPixels to create the Point it returns.
        return map.getProjection().toPixels(poi.getLocation(), null);
    }

    @Test
    public void poiOverlayShowsItsPointsAndReportsATapOnOne() {
        Marker marker = new Marker();
        POIOverlay<Poi> overlay = new POIOverlay<Poi>(marker);
        final List<Poi> tapped = new ArrayList<Poi>();
        overlay.setOnTapListener(new IOnTapListener<Poi>() {
            public boolean onTap(Poi item) {
                // List.add returns true, so the listener reports every tap as handled.
                return tapped.add(item);
            }
        });
        Poi a = new Poi(10000000, 20000000);
        Poi b = new Poi(-30000000, -40000000);
        overlay.getPOIs().add(a);
        overlay.getPOIs().add(b);
        map.getOverlays().add(overlay);
        draw();

        Point pa = at(a);
        Point pb = at(b);
        assertEquals(2, marker.drawnAt.size());
        // A marker's bounds have its bottom centre on the point, running 10 to each side and 30
        // upward. For example, a point at (250, 120) gives Rect(240, 90, 260, 120).
        assertTrue(marker.drawnAt.contains(new Rect(pa.x - 10, pa.y - 30, pa.x + 10, pa.y)));
        assertTrue(marker.drawnAt.contains(new Rect(pb.x - 10, pb.y - 30, pb.x + 10, pb.y)));

        // The tap lands 5 pixels above a's point, inside its marker's 30-pixel height, so it hits
        // a.
        drag(map, pa.x, pa.y - 5, pa.x, pa.y - 5);
        assertEquals(Collections.singletonList(a), tapped);
        // a tap where no point is reports nothing
        drag(map, pa.x + 50, pa.y, pa.x + 50, pa.y);
        // Still only the first tap is recorded, because 50 pixels to the right lies outside a's
        // 20-pixel-wide marker.
        assertEquals(1, tapped.size());
    }

    @Test
    public void draggablePoiOverlayMovesAPointByDragging() {
        // Unlike POIOverlay, the draggable overlay is also given the map.
        DraggablePOIOverlay<Poi> overlay = new DraggablePOIOverlay<Poi>(new Marker(), map);
        // The point is at latitude 0, longitude 0, which the test expects to be the map centre,
        // pixel (200, 200).
        Poi a = new Poi(0, 0);
        overlay.getPOIs().add(a);
        map.getOverlays().add(overlay);
        draw();

        // The drag grabs 5 pixels above the point at (200, 195) and ends 40 right and 30 down at
        // (240, 225).
        drag(map, 200, 195, 240, 225);
        // The point lands at (240, 230), not (240, 225), because the 5-pixel offset between grab
        // and point is kept through the drag.
        assertEquals(map.getProjection().fromPixels(240, 230), a.getLocation());
        // The map does not pan while the point is being dragged.
        assertEquals(new GeoPoint(0, 0), map.getMapCenter());
        // a drag that starts on no point pans the map and leaves the point where it is
        GeoPoint moved = a.getLocation();
        // This drag starts at (50, 50), far from the point at (240, 230).
        drag(map, 50, 50, 80, 50);
        assertSame(moved, a.getLocation());
        // A 30-pixel drag to the right moves the centre 30 pixels west. At the 703125 microdegrees
        // per pixel the test expects, the longitude becomes -21093750 while the latitude stays 0.
        assertEquals(new GeoPoint(0, -30 * 703125), map.getMapCenter());
    }

    @Test
    public void balloonShowsAboveAPointAndFollowsItWhenTheMapPans() {
        Balloon balloon = new Balloon(app);
        // A child 40 wide and 20 high gives the balloon its size.
        balloon.addView(new View(app), new FrameLayout.LayoutParams(40, 20));
        Poi a = new Poi(10000000, 20000000);
        // The balloon is anchored to a, and given the marker so it can clear the marker's 30-pixel
        // height.
        balloon.moveAbove(a, new Marker());
        map.addView(balloon);
        // The balloon is a child of the map, so the map is laid out again to place it.
        laidOut(map);

        Point p = at(a);
        // The balloon is centred on the point, so its 40-pixel width spans p.x - 20 to p.x + 20.
        // Its bottom sits 30 above the point, clearing the marker, and its top 20 higher still, at
        // p.y - 50.
        assertEquals(new Rect(p.x - 20, p.y - 50, p.x + 20, p.y - 30),
                new Rect(balloon.getLeft(), balloon.getTop(), balloon.getRight(), balloon.getBottom()));
        // The drag pans the map 30 right and 10 up, and the balloon must move with its point. Its
        // left goes from p.x - 20 to p.x + 10, and its top from p.y - 50 to p.y - 60.
        drag(map, 100, 100, 130, 90);
        laidOut(map);
        assertEquals(p.x + 10, balloon.getLeft());
        assertEquals(p.y - 60, balloon.getTop());
    }

    @Test
    public void mapViewWithPanListenerReportsTheEndOfAPanWithTheNewCentre() {
        MapViewWithPanListener panMap = laidOut(new MapViewWithPanListener(app, "key"));
        final List<GeoPoint> ends = new ArrayList<GeoPoint>();
        panMap.setOnPanEndListener(new OnPanEndListener() {
            public void onPanEnd(GeoPoint mapCenter) {
                ends.add(mapCenter);
            }
        });
        // a tap is no pan
        drag(panMap, 200, 200, 200, 200);
        assertTrue(ends.isEmpty());

        // At 703125 microdegrees per pixel, a new centre 50 pixels east and 20 south of the old
        // one at latitude 0, longitude 0 is latitude -14062500, longitude 35156250.
        drag(panMap, 200, 200, 150, 180);
        // the map moved 50 pixels left and 20 up: the centre is now where (250, 220) was
        assertEquals(Collections.singletonList(new GeoPoint(-20 * 703125, 50 * 703125)), ends);
        // The reported centre is also the one the map now holds.
        assertEquals(panMap.getMapCenter(), ends.get(0));
    }

    @Test
    public void myLocationOverlayForwardsLocationChangesThroughItsListener() {
        MyLocationOverlayWithLocationListener overlay = new MyLocationOverlayWithLocationListener(app, map);
        final Location fix = new Location("gps");
        final Location corrected = new Location("gps");
        overlay.setOnLocationChangedListener(new OnLocationChangedListener() {
            public Location onLocationChanged(Location location) {
                // The listener returns the corrected fix only for fix and null for any other
                // location. This lets the test cover both a replaced location and a dropped one.
                return location == fix ? corrected : null;
            }
        });
        // The overlay keeps what the listener returned, not the location it was handed.
        overlay.onLocationChanged(fix);
        assertSame(corrected, overlay.getLastFix());
        // a location the listener drops is not applied
        overlay.onLocationChanged(new Location("network"));
        assertSame(corrected, overlay.getLastFix());
    }
}
