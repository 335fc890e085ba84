/*
 * Shows an image with a four-cornered crop frame on top and lets the user drag its corners and
 * edges. The corner positions are static LL/UL/UR/LR x and y fields on ImageEditActivity: the
 * touch listener writes them and onDraw reads them. On ACTION_DOWN the listener hit-tests the
 * handles, records grab offsets and raises a selection flag. ACTION_MOVE then moves the chosen
 * corner, or shifts both ends of an edge along its normal through findDragPoints, and clamps every
 * point into the Rect from getRect. Each event calls invalidate. While a corner is being dragged,
 * onDraw builds a round 2x magnifier and places it in the activity's overlay view through
 * applyPosition.
 */
package com.cymelia.courier.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.courier.activity.ImageEditActivity;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.whitelabel.framework.StyleManager;

/**
 * super.onDraw paints the image first, so the handles and frame lines that follow are drawn over
 * it in view coordinates, the same space the touch events and the stored corner coordinates use.
 */
public class DrawableImageView extends ImageView {
	private String TAG = "DrawableImageView";

    Context contxt;
	
	boolean touching = false;
	String LOG_SIDE_TAG = "Side Handle";
	
	/**
	 * Eight separate decodes of the same corner drawable. coord1 to coord4 are drawn at LL, UL, UR
	 * and LR, and coord5 to coord8 at the midpoints of the four edges. The constructor may swap
	 * all eight for one shared style bitmap, and croppedBitmap is overwritten by each magnifier
	 * crop.
	 */
	Bitmap coord1 = BitmapFactory.decodeResource(getResources(),
			R.drawable.android_crop_bound_corner);
	Bitmap coord2 = BitmapFactory.decodeResource(getResources(),
			R.drawable.android_crop_bound_corner);
	Bitmap coord3 = BitmapFactory.decodeResource(getResources(),
			R.drawable.android_crop_bound_corner);
	Bitmap coord4 = BitmapFactory.decodeResource(getResources(),
			R.drawable.android_crop_bound_corner);
	Bitmap coord5 = BitmapFactory.decodeResource(getResources(),
			R.drawable.android_crop_bound_corner);
	Bitmap coord6 = BitmapFactory.decodeResource(getResources(),
			R.drawable.android_crop_bound_corner);
	Bitmap coord7 = BitmapFactory.decodeResource(getResources(),
			R.drawable.android_crop_bound_corner);
	Bitmap coord8 = BitmapFactory.decodeResource(getResources(),
			R.drawable.android_crop_bound_corner);
	Bitmap croppedBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.android_crop_bound_corner);
	Bitmap circleBitmap;

	/**
	 * Read once at field initialisation from the resource bitmap, before the constructor may swap
	 * in a style bitmap. Hit boxes, clamping bounds and the magnifier offset all use these sizes.
	 */
	int bm_w = coord1.getWidth(), bm_h = coord1.getHeight();

	/**
	 * dm_touched to dm_touched4 select the LL, UL, UR and LR corners. dm_touched5 to dm_touched8
	 * select the edges LL-UL, UL-UR, UR-LR and LR-LL. All are cleared on any action other than
	 * DOWN or MOVE.
	 */
	boolean dm_touched = false, dm_touched2 = false, dm_touched3 = false,
			dm_touched4 = false, dm_touched5 = false, dm_touched6 = false,
			dm_touched7 = false, dm_touched8 = false, move = true;

	/**
	 * bm_offsetx/bm_offsety hold the grab offset for a corner drag. The numbered pairs hold
	 * offsets from the touch to LL (1), UL (2), UR (3) and LR (4), which the edge drags use.
	 */
	int bm_offsetx, bm_offsety, bm_offsetx1, bm_offsety1, bm_offsetx2,
			bm_offsety2, bm_offsetx3, bm_offsety3, bm_offsetx4, bm_offsety4;

	/**
	 * Set on every onDraw that draws the frame: the lower and higher y of the LL/LR pair, and the
	 * same for the UL/UR pair.
	 */
	int lowRange1, highRange1, lowRange2, highRange2;

	Paint mPaint;
    private StyleManager styleManager;
	private Rect rect;
	/**
	 * View position of the corner being dragged. onDraw maps it into bitmap pixels to choose the
	 * magnified area.
	 */
	PointF zoomPos = new PointF(0, 0);
	/**
	 * Reset and set to a 2x scale on each magnified frame, so Bitmap.createBitmap returns a region
	 * twice the cut size.
	 */
	Matrix matrix = new Matrix();
	private float xCoord;
	private float yCoord;
	boolean zooming = false;
	String coordinate_tag = "Coordinate";
	/**
	 * Pixel size of the square cut from the bitmap for the magnifier, before the 2x scale. It is
	 * used as both width and height.
	 */
	int magnifyRadius;
	int density;
	private Paint paint;
    /**
     * Default stroke colour for the frame lines. The constructor replaces it with the style's
     * colour, and onDraw parses it on every frame.
     */
    private String lineColor = "#28F0F4";

    /**
     * Stores the raw touch position in xCoord/yCoord on every event. onDraw reads them later to
     * place the magnifier next to the finger.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			xCoord = event.getX();
			yCoord = event.getY();

            MMLogger.logInfo(TAG, "initial touch  " + xCoord + " ycoord "
					+ yCoord);

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				// Each handle's hit box runs from its stored top-left position to that position
				// plus the handle size, widened by this many pixels on every side.
				int increasedTouchableArea = 15;
			    // The clamping bounds are computed once per gesture here and reused by every
			    // ACTION_MOVE that follows. A MOVE that arrives with no earlier DOWN finds rect
			    // still null.
			    rect = getRect(v);
				MMLogger.logInfo(TAG,
						"LL_x: " + ImageEditActivity.LL_x + " UL_x: "
								+ ImageEditActivity.UL_x + " UR_x: "
								+ ImageEditActivity.UR_x + " LR_x: "
								+ ImageEditActivity.LR_x);

				MMLogger.logInfo(TAG,
						"LL_y: " + ImageEditActivity.LL_y + " UL_y: "
								+ ImageEditActivity.UL_y + " UR_y: "
								+ ImageEditActivity.UR_y + " LR_y: "
								+ ImageEditActivity.LR_y);
				// The edge tests run first. The edge handle is drawn at the integer average of its
				// two corners, and this test mirrors that. Example: LL=(100,400), UL=(100,100)
				// puts the handle at (100,250); with bm_w=40 a hit needs x in (85,155) and y in
				// (235,305).
				if (xCoord > (ImageEditActivity.LL_x + ImageEditActivity.UL_x)
						/ 2 - increasedTouchableArea
						&& xCoord < (ImageEditActivity.LL_x + ImageEditActivity.UL_x)
								/ 2 + bm_w + increasedTouchableArea
						&& yCoord > (ImageEditActivity.LL_y + ImageEditActivity.UL_y)
								/ 2 - increasedTouchableArea
						&& yCoord < (ImageEditActivity.LL_y + ImageEditActivity.UL_y)
								/ 2 + bm_h + increasedTouchableArea) {

					// Offsets from the touch to both corners of this edge. On MOVE, subtracting
					// them gives where each corner would sit if it followed the finger rigidly.
					bm_offsetx1 = (int) xCoord - ImageEditActivity.LL_x;
					bm_offsetx2 = (int) xCoord - ImageEditActivity.UL_x;

					bm_offsety1 = (int) yCoord - ImageEditActivity.LL_y;
					bm_offsety2 = (int) yCoord - ImageEditActivity.UL_y;

					MMLogger.logInfo("handle2",
							"in Down CropImage.LL_x: "
									+ ImageEditActivity.LL_x
									+ "CropImage.UL_x: "
									+ ImageEditActivity.UL_x
									+ " CropImage.UR_x: "
									+ ImageEditActivity.UR_x
									+ "CropImage.LR_x: "
									+ ImageEditActivity.LR_x);

					MMLogger.logInfo("handle2",
							"in Down CropImage.LL_y: "
									+ ImageEditActivity.LL_y
									+ "CropImage.UL_y: "
									+ ImageEditActivity.UL_y
									+ " CropImage.UR_y: "
									+ ImageEditActivity.UR_y
									+ "CropImage.LR_y: "
									+ ImageEditActivity.LR_y);
					MMLogger.logInfo("handle2", "in down touch coords "
							+ xCoord + "," + yCoord);

					MMLogger.logInfo("handle2", "bm_offsetx1 " + bm_offsetx1
							+ " bm_offsetx2  " + bm_offsetx2 + " bm_offsety1 "
							+ bm_offsety1 + " bm_offsety2 " + bm_offsety2);

					dm_touched5 = true;
				}

				// Top-edge test, built like the one above. It overwrites the UL offsets, so when
				// two edge boxes overlap the later test's values win.
				if (yCoord > (ImageEditActivity.UL_y + ImageEditActivity.UR_y)
						/ 2 - increasedTouchableArea
						&& yCoord < (ImageEditActivity.UL_y + ImageEditActivity.UR_y)
								/ 2 + bm_h + increasedTouchableArea
						&& xCoord > (ImageEditActivity.UL_x + ImageEditActivity.UR_x)
								/ 2 - increasedTouchableArea
						&& xCoord < (ImageEditActivity.UL_x + ImageEditActivity.UR_x)
								/ 2 + bm_w + increasedTouchableArea) {

					bm_offsety2 = (int) yCoord - ImageEditActivity.UL_y;
					bm_offsety3 = (int) yCoord - ImageEditActivity.UR_y;
					bm_offsetx3 = (int) xCoord - ImageEditActivity.UR_x;
					bm_offsetx2 = (int) xCoord - ImageEditActivity.UL_x;
					dm_touched6 = true;
				}

				// Right-edge test between UR and LR.
				if (xCoord > (ImageEditActivity.UR_x + ImageEditActivity.LR_x)
						/ 2 - increasedTouchableArea
						&& xCoord < (ImageEditActivity.UR_x + ImageEditActivity.LR_x)
								/ 2 + bm_w + increasedTouchableArea
						&& yCoord > (ImageEditActivity.UR_y + ImageEditActivity.LR_y)
								/ 2 - increasedTouchableArea
						&& yCoord < (ImageEditActivity.UR_y + ImageEditActivity.LR_y)
								/ 2 + bm_h + increasedTouchableArea) {

					bm_offsetx3 = (int) xCoord - ImageEditActivity.UR_x;
					bm_offsetx4 = (int) xCoord - ImageEditActivity.LR_x;
					bm_offsety3 = (int) yCoord - ImageEditActivity.UR_y;
					bm_offsety4 = (int) yCoord - ImageEditActivity.LR_y;

					dm_touched7 = true;
				}

				// Bottom-edge test between LL and LR.
				if (yCoord > (ImageEditActivity.LL_y + ImageEditActivity.LR_y)
						/ 2 - increasedTouchableArea
						&& yCoord < (ImageEditActivity.LL_y + ImageEditActivity.LR_y)
								/ 2 + bm_h + increasedTouchableArea
						&& xCoord > (ImageEditActivity.LL_x + ImageEditActivity.LR_x)
								/ 2 - increasedTouchableArea
						&& xCoord < (ImageEditActivity.LL_x + ImageEditActivity.LR_x)
								/ 2 + bm_w + increasedTouchableArea) {

					bm_offsety1 = (int) yCoord - ImageEditActivity.LL_y;
					bm_offsety4 = (int) yCoord - ImageEditActivity.LR_y;

					bm_offsetx1 = (int) xCoord - ImageEditActivity.LL_x;
					bm_offsetx4 = (int) xCoord - ImageEditActivity.LR_x;
					dm_touched8 = true;
				}
				// The corner tests run after the edge tests and clear every edge flag. A touch
				// inside both a corner box and an edge box therefore picks the corner.
				if ((xCoord > ImageEditActivity.LL_x - increasedTouchableArea)
						&& (xCoord < ImageEditActivity.LL_x + bm_w
								+ increasedTouchableArea)
						&& (yCoord > ImageEditActivity.LL_y - increasedTouchableArea)
						&& (yCoord < ImageEditActivity.LL_y + bm_h
								+ increasedTouchableArea)) {
					// All four corners share bm_offsetx/bm_offsety. If two corner boxes overlap,
					// the last matching test sets the offset, but the if-else chain in ACTION_MOVE
					// checks LL, UL, UR, LR in that order.
					bm_offsetx = (int) xCoord - ImageEditActivity.LL_x;
					bm_offsety = (int) yCoord - ImageEditActivity.LL_y;
					dm_touched = true;
					dm_touched5 = false;
					dm_touched6 = false;
					dm_touched7 = false;
					dm_touched8 = false;
				}

				if ((xCoord > ImageEditActivity.UL_x - increasedTouchableArea)
						&& (xCoord < ImageEditActivity.UL_x + bm_w
								+ increasedTouchableArea)
						&& (yCoord > ImageEditActivity.UL_y - increasedTouchableArea)
						&& (yCoord < ImageEditActivity.UL_y + bm_h
								+ increasedTouchableArea)) {
					bm_offsetx = (int) xCoord - ImageEditActivity.UL_x;
					bm_offsety = (int) yCoord - ImageEditActivity.UL_y;
					dm_touched2 = true;
					dm_touched5 = false;
					dm_touched6 = false;
					dm_touched7 = false;
					dm_touched8 = false;
				}

				if ((xCoord > ImageEditActivity.UR_x - increasedTouchableArea)
						&& (xCoord < ImageEditActivity.UR_x + bm_w
								+ increasedTouchableArea)
						&& (yCoord > ImageEditActivity.UR_y - increasedTouchableArea)
						&& (yCoord < ImageEditActivity.UR_y + bm_h
								+ increasedTouchableArea)) {
					bm_offsetx = (int) xCoord - ImageEditActivity.UR_x;
					bm_offsety = (int) yCoord - ImageEditActivity.UR_y;
					dm_touched3 = true;
					dm_touched5 = false;
					dm_touched6 = false;
					dm_touched7 = false;
					dm_touched8 = false;
				}

				if ((xCoord > ImageEditActivity.LR_x - increasedTouchableArea)
						&& (xCoord < ImageEditActivity.LR_x + bm_w
								+ increasedTouchableArea)
						&& (yCoord > ImageEditActivity.LR_y - increasedTouchableArea)
						&& (yCoord < ImageEditActivity.LR_y + bm_h
								+ increasedTouchableArea)) {
					bm_offsetx = (int) xCoord - ImageEditActivity.LR_x;
					bm_offsety = (int) yCoord - ImageEditActivity.LR_y;
					dm_touched4 = true;
					dm_touched5 = false;
					dm_touched6 = false;
					dm_touched7 = false;
					dm_touched8 = false;
				}

				break;

			case MotionEvent.ACTION_MOVE:

				touching = true;
				// Cleared on every move, and only the corner branches set it again. Edge drags
				// therefore never show the magnifier.
				zooming = false;

				int x = 0;
				int y = 0;

				int x2 = 0;
				int y2 = 0;

				MMLogger.logInfo(TAG, "getRect  event.getX() " + event.getX()
						+ " event.getY() " + event.getY());
				MMLogger.logInfo(TAG, " new corner coordinate RECT : "
						+ rect.left + "," + rect.top + " ------- " + rect.right
						+ "," + rect.bottom);
				MMLogger.logInfo(TAG, "bm_offset " + bm_offsetx + ", "
						+ bm_offsety);
				// Subtracting the grab offset keeps the handle from jumping under the finger.
				// Example: the handle was grabbed 12 px right of its left edge and the finger is
				// now at x=300, so the corner's x becomes 288.
				if (dm_touched) {
					x = (int) xCoord - bm_offsetx;
					y = (int) yCoord - bm_offsety;

					// Clamps each axis on its own into rect. Rect.contains excludes the right and
					// bottom edges, so a point lying exactly on them enters this block but is left
					// unchanged, because neither comparison holds. Example: rect.left=-20 and
					// x=-35 give x=-20.
					if (!rect.contains(x, y)) {
						if (rect.top > y) {
							y = rect.top;
						} else if (rect.bottom < y) {
							y = rect.bottom;
						}
						if (rect.left > x) {
							x = rect.left;
						} else if (rect.right < x) {
							x = rect.right;
						}
					}

					ImageEditActivity.LL_x = x;

					ImageEditActivity.LL_y = y;
					// The magnifier centres on the corner's new position, not on the finger.
					zoomPos.x = ImageEditActivity.LL_x;
					zoomPos.y = ImageEditActivity.LL_y;
					zooming = true;
				} else if (dm_touched2) {
					x = (int) xCoord - bm_offsetx;
					y = (int) yCoord - bm_offsety;

					if (!rect.contains(x, y)) {
						if (rect.top > y) {
							y = rect.top;
						} else if (rect.bottom < y) {
							y = rect.bottom;
						}
						if (rect.left > x) {
							x = rect.left;
						} else if (rect.right < x) {
							x = rect.right;
						}
					}

					ImageEditActivity.UL_x = x;

					ImageEditActivity.UL_y = y;
					zoomPos.x = ImageEditActivity.UL_x;
					zoomPos.y = ImageEditActivity.UL_y;
					zooming = true;
				} else if (dm_touched3) {
					x = (int) xCoord - bm_offsetx;
					y = (int) yCoord - bm_offsety;

					if (!rect.contains(x, y)) {
						if (rect.top > y) {
							y = rect.top;
						} else if (rect.bottom < y) {
							y = rect.bottom;
						}
						if (rect.left > x) {
							x = rect.left;
						} else if (rect.right < x) {
							x = rect.right;
						}
					}
					ImageEditActivity.UR_x = x;

					ImageEditActivity.UR_y = y;

					zoomPos.x = ImageEditActivity.UR_x;
					zoomPos.y = ImageEditActivity.UR_y;
					zooming = true;
				} else if (dm_touched4) {
					x = (int) xCoord - bm_offsetx;
					y = (int) yCoord - bm_offsety;

					if (!rect.contains(x, y)) {
						if (rect.top > y) {
							y = rect.top;
						} else if (rect.bottom < y) {
							y = rect.bottom;
						}
						if (rect.left > x) {
							x = rect.left;
						} else if (rect.right < x) {
							x = rect.right;
						}
					}

					ImageEditActivity.LR_x = x;

					ImageEditActivity.LR_y = y;

					zoomPos.x = ImageEditActivity.LR_x;
					zoomPos.y = ImageEditActivity.LR_y;
					zooming = true;
				} else if (dm_touched5) {

					// Edge drag. findDragPoints keeps only the part of the midpoint's motion that
					// lies along the edge's normal. Both corners then shift by the same
					// whole-pixel diff, so the edge slides sideways and keeps its direction. Each
					// corner is clamped on its own afterwards, so clamping can tilt the edge.
					zooming = false;

					int x_point1 = ImageEditActivity.LL_x;

					int x_point2 = ImageEditActivity.UL_x;

					int y_point1 = ImageEditActivity.LL_y;
					int y_point2 = ImageEditActivity.UL_y;

					// Where each corner would be if it followed the finger, from the offsets
					// recorded on ACTION_DOWN.
					int x_drag_1 = (int) xCoord - bm_offsetx1;
					int x_drag_2 = (int) xCoord - bm_offsetx2;
					int y_drag_1 = (int) yCoord - bm_offsety1;
					int y_drag_2 = (int) yCoord - bm_offsety2;

					Point diff = findDragPoints(x_point1, y_point1, x_point2,
							y_point2, x_drag_1, y_drag_1, x_drag_2, y_drag_2);

					MMLogger.logInfo("Handle", "Drag points " + diff.x + ","
							+ diff.y);

					MMLogger.logInfo("test", " Math.ceil(x_1 + diff.x) "
							+ Math.ceil(x_point1 + diff.x));

					MMLogger.logInfo("test", " Math.round(x_1 + diff.x) "
							+ Math.round(x_point1 + diff.x));

					x = (int) Math.ceil(x_point1 + diff.x);
					y = (int) Math.ceil(y_point1 + diff.y);

					x2 = (int) Math.ceil(x_point2 + diff.x);
					y2 = (int) Math.ceil(y_point2 + diff.y);

					MMLogger.logInfo(TAG, " new corner coordinate : " + x + ","
							+ y + " ------- " + x2 + "," + y2);

					if (!rect.contains(x, y)) {
						if (rect.top > y) {
							y = rect.top;
						} else if (rect.bottom < y) {
							y = rect.bottom;
						}
						if (rect.left > x) {
							x = rect.left;
						} else if (rect.right < x) {
							x = rect.right;
						}
					}
					if (!rect.contains(x2, y2)) {
						if (rect.top > y2) {
							y2 = rect.top;
						} else if (rect.bottom < y2) {
							y2 = rect.bottom;
						}
						if (rect.left > x2) {
							x2 = rect.left;
						} else if (rect.right < x2) {
							x2 = rect.right;
						}
					}
					ImageEditActivity.LL_x = x;
					ImageEditActivity.LL_y = y;

					ImageEditActivity.UL_x = x2;
					ImageEditActivity.UL_y = y2;
				} else if (dm_touched6) {
					zooming = false;
					y = (int) yCoord - bm_offsety;

					y2 = (int) yCoord - bm_offsety;

					MMLogger.logInfo(TAG, ImageEditActivity.LL_y + " y2 :" + y2
							+ " " + ImageEditActivity.LR_y + " y3: " + y2);

					// Top edge: UL is point 1 and UR is point 2. The final positions come from the
					// projected diff, not from the y values computed just above.
					int x_point1 = ImageEditActivity.UL_x;
					int x_point2 = ImageEditActivity.UR_x;

					int y_point1 = ImageEditActivity.UL_y;
					int y_point2 = ImageEditActivity.UR_y;

					int x_drag_1 = (int) xCoord - bm_offsetx2;
					int x_drag_2 = (int) xCoord - bm_offsetx3;
					int y_drag_1 = (int) yCoord - bm_offsety2;
					int y_drag_2 = (int) yCoord - bm_offsety3;

					Point diff = findDragPoints(x_point1, y_point1, x_point2,
							y_point2, x_drag_1, y_drag_1, x_drag_2, y_drag_2);

					MMLogger.logInfo("Handle", "Drag points " + diff.x + ","
							+ diff.y);

					x = x_point1 + diff.x;
					y = y_point1 + diff.y;

					x2 = x_point2 + diff.x;
					y2 = y_point2 + diff.y;

					MMLogger.logInfo(TAG, " new corner coordinate : " + x + ","
							+ y + " ------- " + x2 + "," + y2);

					if (!rect.contains(x, y)) {
						if (rect.top > y) {
							y = rect.top;
						} else if (rect.bottom < y) {
							y = rect.bottom;
						}
						if (rect.left > x) {
							x = rect.left;
						} else if (rect.right < x) {
							x = rect.right;
						}
					}
					if (!rect.contains(x2, y2)) {
						if (rect.top > y2) {
							y2 = rect.top;
						} else if (rect.bottom < y2) {
							y2 = rect.bottom;
						}
						if (rect.left > x2) {
							x2 = rect.left;
						} else if (rect.right < x2) {
							x2 = rect.right;
						}
					}

					ImageEditActivity.UL_x = x;
					ImageEditActivity.UL_y = y;

					ImageEditActivity.UR_x = x2;
					ImageEditActivity.UR_y = y2;
				} else if (dm_touched7) {
					zooming = false;

					// Right edge: UR is point 1 and LR is point 2. diff is already whole pixels,
					// so the rounding leaves the sums unchanged.
					int x_point1 = ImageEditActivity.UR_x;
					int x_point2 = ImageEditActivity.LR_x;

					int y_point1 = ImageEditActivity.UR_y;
					int y_point2 = ImageEditActivity.LR_y;

					int x_drag_1 = (int) xCoord - bm_offsetx3;
					int x_drag_2 = (int) xCoord - bm_offsetx4;
					int y_drag_1 = (int) yCoord - bm_offsety3;
					int y_drag_2 = (int) yCoord - bm_offsety4;

					Point diff = findDragPoints(x_point1, y_point1, x_point2,
							y_point2, x_drag_1, y_drag_1, x_drag_2, y_drag_2);

					MMLogger.logInfo("Handle", "Drag points " + diff.x + ","
							+ diff.y);

					x = Math.round(x_point1 + diff.x);
					y = Math.round(y_point1 + diff.y);

					x2 = Math.round(x_point2 + diff.x);
					y2 = Math.round(y_point2 + diff.y);

					MMLogger.logInfo(TAG, " new corner coordinate : " + x + ","
							+ y + " ------- " + x2 + "," + y2);

					if (!rect.contains(x, y)) {
						if (rect.top > y) {
							y = rect.top;
						} else if (rect.bottom < y) {
							y = rect.bottom;
						}
						if (rect.left > x) {
							x = rect.left;
						} else if (rect.right < x) {
							x = rect.right;
						}
					}
					if (!rect.contains(x2, y2)) {
						if (rect.top > y2) {
							y2 = rect.top;
						} else if (rect.bottom < y2) {
							y2 = rect.bottom;
						}
						if (rect.left > x2) {
							x2 = rect.left;
						} else if (rect.right < x2) {
							x2 = rect.right;
						}
					}
					ImageEditActivity.UR_x = x;
					ImageEditActivity.UR_y = y;

					ImageEditActivity.LR_x = x2;
					ImageEditActivity.LR_y = y2;
				} else if (dm_touched8) {
					zooming = false;

					// Bottom edge, with LR passed first. Swapping the corners flips the normal's
					// sign, but p flips with it, so p*nx and p*ny come out the same either way.
					int x_point1 = ImageEditActivity.LR_x;
					int x_point2 = ImageEditActivity.LL_x;

					int y_point1 = ImageEditActivity.LR_y;
					int y_point2 = ImageEditActivity.LL_y;

					int x_drag_1 = (int) xCoord - bm_offsetx4;
					int x_drag_2 = (int) xCoord - bm_offsetx1;
					int y_drag_1 = (int) yCoord - bm_offsety4;
					int y_drag_2 = (int) yCoord - bm_offsety1;

					Point diff = findDragPoints(x_point1, y_point1, x_point2,
							y_point2, x_drag_1, y_drag_1, x_drag_2, y_drag_2);

					MMLogger.logInfo("Handle", "Drag points " + diff.x + ","
							+ diff.y);

					x = Math.round(x_point1 + diff.x);
					y = Math.round(y_point1 + diff.y);

					x2 = Math.round(x_point2 + diff.x);
					y2 = Math.round(y_point2 + diff.y);

					MMLogger.logInfo(TAG, " new corner coordinate : " + x + ","
							+ y + " ------- " + x2 + "," + y2);

					if (!rect.contains(x, y)) {
						if (rect.top > y) {
							y = rect.top;
						} else if (rect.bottom < y) {
							y = rect.bottom;
						}
						if (rect.left > x) {
							x = rect.left;
						} else if (rect.right < x) {
							x = rect.right;
						}
					}
					if (!rect.contains(x2, y2)) {
						if (rect.top > y2) {
							y2 = rect.top;
						} else if (rect.bottom < y2) {
							y2 = rect.bottom;
						}
						if (rect.left > x2) {
							x2 = rect.left;
						} else if (rect.right < x2) {
							x2 = rect.right;
						}
					}

					ImageEditActivity.LR_x = x;
					ImageEditActivity.LR_y = y;

					ImageEditActivity.LL_x = x2;
					ImageEditActivity.LL_y = y2;
				}
				break;
			// UP, CANCEL and every other action end the gesture. All selections are dropped and
			// the magnifier overlay is hidden.
			default:
				dm_touched = false;
				dm_touched2 = false;
				dm_touched3 = false;
				dm_touched4 = false;

				dm_touched5 = false;
				dm_touched6 = false;
				dm_touched7 = false;
				dm_touched8 = false;
				touching = false;
				zooming = false;

				ImageEditActivity.overlayImageView1.setVisibility(View.GONE);

				break;
			}
			// Redraws after every event so the frame follows the static coordinates. Returning
			// true consumes the gesture, so the later MOVE and UP events keep coming to this
			// listener.
			invalidate();
			return true;
		}
	};

        /**
         * Turns the screen density into the magnifier size. Example: densityDpi 320 gives 70 dp,
         * and at 2 pixels per dp that is 140 px. It then registers the touch listener and applies
         * the style overrides.
         */
        @SuppressWarnings("deprecation")
    public DrawableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		contxt = context;
		density = this.getResources().getDisplayMetrics().densityDpi;
		magnifyRadius = (int) (dipToPixels(contxt,
				getMagnifyRadius(density)));
		this.setOnTouchListener(touchListener);

        styleManager = StyleManager.getShared();
        // In GENERIC builds a style-supplied handle bitmap, when one is found, replaces all eight
        // handles with the same Bitmap object. bm_w/bm_h keep the resource size.
        if (MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
            Bitmap cropObject = styleManager.getBitmap("CropBoundCornerObject" ,styleManager.imagePath);
            if(cropObject != null) {
                coord8 = cropObject;
                coord7 = cropObject;
                coord6 = cropObject;
                coord5 = cropObject;
                coord4 = cropObject;
                coord3 = cropObject;
                coord2 = cropObject;
                coord1 = cropObject;
            }
        }
        lineColor = styleManager.textColorOnAssetColor;
	}
        
    /**
     * Casts the current drawable, so a non-bitmap drawable throws ClassCastException and a missing
     * one throws NullPointerException. getRect and onDraw both catch these.
     */
    public Bitmap getBitmap() {
		BitmapDrawable drawable = (BitmapDrawable) this.getDrawable();
		return drawable.getBitmap();
	}
        
	/**
	 * Everything runs inside a catch-all try. Any exception, including a bad lineColor string in
	 * Color.parseColor, ends the frame after the point of failure with nothing logged.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		MMLogger.logInfo(TAG, "on draw ");

		try {

			super.onDraw(canvas);

			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(Color.parseColor(lineColor));

			Bitmap borderedBitmap = getBitmap();

			// -1 marks an unset coordinate. The frame is drawn as soon as any one of the eight
			// values differs from -1.
			if ((ImageEditActivity.LL_x != -1) || (ImageEditActivity.UL_x != -1)
					|| (ImageEditActivity.LR_x != -1)
					|| (ImageEditActivity.UR_x != -1)
					|| (ImageEditActivity.LL_y != -1)
					|| (ImageEditActivity.UL_y != -1)
					|| (ImageEditActivity.LR_y != -1)
					|| (ImageEditActivity.UR_y != -1)) {
				// Handles are drawn with their top-left corner at the stored coordinate. The
				// stored point is therefore the handle's top-left corner, not its centre.
				canvas.drawBitmap(coord1, ImageEditActivity.LL_x,
						ImageEditActivity.LL_y, null);
				canvas.drawBitmap(coord2, ImageEditActivity.UL_x,
						ImageEditActivity.UL_y, null);
				canvas.drawBitmap(coord3, ImageEditActivity.UR_x,
						ImageEditActivity.UR_y, null);
				canvas.drawBitmap(coord4, ImageEditActivity.LR_x,
						ImageEditActivity.LR_y, null);

				lowRange1 = Math.min(ImageEditActivity.LL_y,
						ImageEditActivity.LR_y);
				highRange1 = Math.max(ImageEditActivity.LL_y,
						ImageEditActivity.LR_y);
				lowRange2 = Math.min(ImageEditActivity.UL_y,
						ImageEditActivity.UR_y);
				highRange2 = Math.max(ImageEditActivity.UL_y,
						ImageEditActivity.UR_y);

				// Edge handles sit at the integer average of their two corners, the same point the
				// ACTION_DOWN hit tests use.
				canvas.drawBitmap(coord5, (ImageEditActivity.LL_x + ImageEditActivity.UL_x) / 2,
						(ImageEditActivity.LL_y + ImageEditActivity.UL_y) / 2, null);
				canvas.drawBitmap(coord6, (ImageEditActivity.UL_x + ImageEditActivity.UR_x) / 2,
						(ImageEditActivity.UL_y + ImageEditActivity.UR_y) / 2, null);
				canvas.drawBitmap(coord7, (ImageEditActivity.UR_x + ImageEditActivity.LR_x) / 2,
						(ImageEditActivity.UR_y + ImageEditActivity.LR_y) / 2, null);
				canvas.drawBitmap(coord8, (ImageEditActivity.LR_x + ImageEditActivity.LL_x) / 2,
						(ImageEditActivity.LR_y + ImageEditActivity.LL_y) / 2, null);

				// Each line joins handle centres by adding half the handle height to both x and y.
				// For a square handle that lands exactly on the centre.
				canvas.drawLine(ImageEditActivity.LL_x + coord1.getHeight() / 2,
						ImageEditActivity.LL_y + coord1.getHeight() / 2,
						ImageEditActivity.UL_x + coord2.getHeight() / 2,
						ImageEditActivity.UL_y + coord2.getHeight() / 2, paint);
				canvas.drawLine(ImageEditActivity.UL_x + coord2.getHeight() / 2,
						ImageEditActivity.UL_y + coord2.getHeight() / 2,
						ImageEditActivity.UR_x + coord3.getHeight() / 2,
						ImageEditActivity.UR_y + coord3.getHeight() / 2, paint);
				canvas.drawLine(ImageEditActivity.UR_x + coord3.getHeight() / 2,
						ImageEditActivity.UR_y + coord3.getHeight() / 2,
						ImageEditActivity.LR_x + coord4.getHeight() / 2,
						ImageEditActivity.LR_y + coord4.getHeight() / 2, paint);
				canvas.drawLine(ImageEditActivity.LR_x + coord4.getHeight() / 2,
						ImageEditActivity.LR_y + coord4.getHeight() / 2,
						ImageEditActivity.LL_x + coord1.getHeight() / 2,
						ImageEditActivity.LL_y + coord1.getHeight() / 2, paint);
			}

			if (zooming) {

				// The scale is reapplied each frame. The inner Paint declared below shadows the
				// field for the rest of this block.
				matrix.reset();
				paint.reset();

				matrix.setScale(2.0f, 2.0f);

				Paint paint = new Paint();
				paint.setAntiAlias(true);

				canvas.drawARGB(0, 0, 0, 0);
                MMLogger.logInfo(TAG,"magnifyRadius "+magnifyRadius);

				Path path = new Path();

				double x = 0.0, y = 0.0;
                MMLogger.logInfo(TAG, "zoom " + zoomPos.x + "," + zoomPos.y);
				// Converts the touch-point position from view coordinates into bitmap pixels by
				// removing the letterbox offset and dividing by the uniform fit scale.
				double fitScale = Math.min((double) getWidth() / borderedBitmap.getWidth(),
						(double) getHeight() / borderedBitmap.getHeight());
				// Example: view 1080x1920 and bitmap 2000x1000 give fitScale = min(0.54, 1.92) =
				// 0.54 and a vertical margin of (1920 - 540) / 2 = 690. zoomPos (540,960) then
				// maps to bitmap pixel (1000,500).
				x = (zoomPos.x - (getWidth() - borderedBitmap.getWidth() * fitScale) / 2) / fitScale;
				y = (zoomPos.y - (getHeight() - borderedBitmap.getHeight() * fitScale) / 2) / fitScale;

				// The start of the cut is nudged by handle size. With a 40 px handle it moves +10
				// on each axis for a bitmap wider than tall, otherwise -30.
				if (borderedBitmap.getWidth() > borderedBitmap.getHeight()) {
					x = Math.round(x) + coord1.getWidth() / 4;
					y = Math.round(y) + coord1.getHeight() / 4;
				} else {
					x = Math.round(x) - coord1.getWidth() * 3 / 4;
					y = Math.round(y) - coord1.getHeight() * 3 / 4;
				}

				MMLogger.logInfo(coordinate_tag,
                        "Zoom " + zoomPos.x + "," + zoomPos.y);
				MMLogger.logInfo(coordinate_tag,
                        "coordinates after calculation x and y " + x + "," + y);
				MMLogger.logInfo(coordinate_tag,
                        "Bitmap " + this.getBitmap().getWidth() + ","
								+ getBitmap().getHeight());
				MMLogger.logInfo(coordinate_tag, "view " + getWidth() + ","
						+ getHeight());

				// The magnifier is skipped whenever the square would reach outside the bitmap.
				// Bitmap.createBitmap throws IllegalArgumentException for such a region.
				if (!((x < 0) || ((magnifyRadius + x) > borderedBitmap.getWidth())
						|| (y < 0) || ((magnifyRadius + y) > borderedBitmap.getHeight()))) {

                    MMLogger.logInfo(TAG, "11111");
					MMLogger.logInfo(coordinate_tag,
                            "coordinates before draw  " + (int) x + ","
									+ (int) y);
					MMLogger.logInfo(coordinate_tag, "borderedBitmap "
							+ borderedBitmap.getWidth() + ","
							+ borderedBitmap.getHeight());
					// The 2x matrix makes the result twice the cut size, for example a 140 px cut
					// becomes 280x280. Passing true turns on bilinear filtering.
					croppedBitmap = Bitmap.createBitmap(borderedBitmap,
							(int) x, (int) y, magnifyRadius, magnifyRadius,
							matrix, true);

					// A transparent ARGB_8888 canvas. Filling a circle with a CLAMP BitmapShader
					// leaves only the round part of the crop visible. The 4 px ring is drawn 2 px
					// inside the edge so the whole stroke stays on the bitmap.
					circleBitmap = Bitmap.createBitmap(croppedBitmap.getWidth(),
							croppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Shader shader = new BitmapShader(croppedBitmap,
							Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					paint.setShader(shader);
					Canvas c = new Canvas(circleBitmap);
					c.drawCircle(croppedBitmap.getWidth() / 2,
							croppedBitmap.getHeight() / 2,
							croppedBitmap.getWidth() / 2, paint);

					paint.reset();

					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(4);
					paint.setColor(Color.DKGRAY);

					c.drawCircle(croppedBitmap.getWidth() / 2,
							croppedBitmap.getHeight() / 2,
							croppedBitmap.getWidth() / 2 - 2, paint);
					// crosshair in the middle of the magnifier
					path.moveTo(circleBitmap.getWidth() / 2 - 10,
							circleBitmap.getHeight() / 2);
					path.lineTo(circleBitmap.getWidth() / 2 + 10,
							circleBitmap.getHeight() / 2);

					paint.reset();
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(2);
					paint.setColor(Color.GRAY);
					c.drawPath(path, paint);

					path.reset();

					// Vertical stroke of the crosshair, reusing the grey 2 px paint set for the
					// horizontal one.
					path.moveTo(croppedBitmap.getWidth() / 2,
							croppedBitmap.getHeight() / 2 - 10);
					path.lineTo(croppedBitmap.getWidth() / 2,
							croppedBitmap.getHeight() / 2 + 10);

					c.drawPath(path, paint);

					// zooming is only set by corner drags, and this check repeats that before the
					// overlay is shown.
					if (dm_touched || dm_touched2 || dm_touched3 || dm_touched4) {

						ImageEditActivity.overlayImageView1
								.setImageBitmap(circleBitmap);
                        ImageEditActivity.overlayImageView1.setVisibility(View.VISIBLE);
						// The overlay is placed from the last raw touch point, not from zoomPos,
						// so it stays next to the finger.
						applyPosition(ImageEditActivity.overlayImageView1,
								xCoord, yCoord);
					}
				}
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Finds the area the bitmap covers when scaled to fit and centred, then shifts it by half a
	 * handle so a handle's centre can reach the image edge. Example: view 1080x1920, bitmap aspect
	 * 2.0 and 40 px handles give an image height of 540 at start_y 690, which yields rect (-20,
	 * 670, 1060, 1210).
	 */
	public Rect getRect(View v) {
                // If the bitmap can't be read, the aspect falls back to 1, which treats the image
                // as square.
                double bitmap_aspect_ratio = 1;
                try{
                bitmap_aspect_ratio = (double) getBitmap().getWidth()
                                / getBitmap().getHeight();
                }catch(Exception e){

                }
		// This is floating-point division, so a view that has not been laid out gives Infinity or
		// NaN here rather than throwing.
		double image_view_aspect_ratio = (double) getWidth() / getHeight();
		double bitmap_relative_width, bitmap_relative_height;
		int bitmap_width, bitmap_height, bitmap_start_x, bitmap_start_y;

		// An image wider than the view fills the full width with margins above and below.
		// Otherwise it fills the full height with margins on the sides.
		if (bitmap_aspect_ratio > image_view_aspect_ratio) {
			bitmap_relative_height = (image_view_aspect_ratio / bitmap_aspect_ratio);
			bitmap_height = (int) (bitmap_relative_height * getHeight());
			bitmap_start_x = 0;
			bitmap_start_y = (getHeight() - bitmap_height) / 2;
		} else {
			bitmap_relative_width = (bitmap_aspect_ratio / image_view_aspect_ratio);
			bitmap_width = (int) (bitmap_relative_width * getWidth());
			bitmap_start_x = (getWidth() - bitmap_width) / 2;
			bitmap_start_y = 0;
		}

		// bounds in which the corner handles may be placed
		Rect rect = new Rect();
		rect.left = bitmap_start_x - bm_w / 2;
		rect.top = bitmap_start_y - bm_h / 2;
		rect.bottom = getHeight() - bitmap_start_y - bm_h / 2;
		rect.right = getWidth() - bitmap_start_x - bm_w / 2;

		return rect;
	}

	/**
	 * Puts the overlay beside the finger without covering it. Example: imgW 1080, circle 280 and
	 * bm_w 40 give a cut-off of 760, so x=900 puts the overlay at 580, left of the finger, and
	 * x=500 puts it at 540, to the right. Vertically it sits one circle height above the finger.
	 */
	@SuppressLint("NewApi")
    private void applyPosition(ImageView taggetView, float x, float y) {
        MMLogger.logInfo(TAG, "applyPosition 1 x : " + x + " y : " + y);

		int imgW = getWidth();
		int imgH = getHeight();

        MMLogger.logInfo(TAG, "applyPosition  imgW : " + imgW + " imgH : "
				+ imgH);

		float xFinal = x, yFinal = y;

		if (x > imgW - circleBitmap.getWidth() - bm_w) {

			xFinal = x - circleBitmap.getWidth() - bm_w;
            MMLogger.logInfo(TAG, "applyPosition in maxima -x");
		} else {

			xFinal = x + bm_w;
            MMLogger.logInfo(TAG, "applyPosition x is greter");
		}

		// This check runs after the one above and overrides it. Below x=320 in the example the
		// overlay always goes to the right of the finger.
		if (x < circleBitmap.getWidth() + bm_w) {

			xFinal = x + bm_w;
            MMLogger.logInfo(TAG, "applyPosition in minima -x");
		}

		if (y > imgH - circleBitmap.getHeight()) {

			yFinal = y - circleBitmap.getHeight();
		} else {

			yFinal = y - circleBitmap.getHeight();
		}

		// Near the top the overlay is pushed down until its top equals the circle height. Example:
		// y=100 with a 280 px circle gives yFinal=280.
		if (y < circleBitmap.getHeight()) {

			yFinal = y + (circleBitmap.getHeight() - y);
		}

        MMLogger.logInfo(TAG, "applyPosition 2  xFinal : " + xFinal + " y : "
				+ y);

		// View.setX/setY only exist from API 11. Older versions move the overlay through
		// RelativeLayout margins, which requires the overlay to sit in a RelativeLayout.
		if (Build.VERSION.SDK_INT < 11) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) taggetView.getLayoutParams();
			params.leftMargin = (int) (xFinal);
			params.topMargin = (int) (yFinal);

			taggetView.setLayoutParams(params);
		} else {
			taggetView.setX(xFinal);
			taggetView.setY(yFinal);
		}
	}

	// Projects the movement of the edge midpoint onto the edge's normal and
	// returns that offset.
	public Point findDragPoints(int x_point1, int y_point1, int x_point2,
			int y_point2, int x_drag_1, int y_drag_1, int x_drag_2, int y_drag_2) {

		// Example: the edge runs from (100,400) to (100,100), so initial=(0,-300), the normal is
		// (-1,0) and the midpoint is (100,250). The finger moves 30 right and 10 down, so the drag
		// midpoint is (130,260) and d=(30,10). Then p=-30 and diff=(30,0): the motion along the
		// edge is dropped.
		int initial_x = x_point2 - x_point1;
		int initial_y = y_point2 - y_point1;

		// Integer midpoints truncate toward zero, matching the integer midpoints used to draw the
		// edge handles.
		int hx = (x_point2 + x_point1) / 2;
		int hy = (y_point2 + y_point1) / 2;
		MMLogger.logInfo("handle", "H " + hx + "," + hy);

		// When both corners coincide, 0/0 gives NaN. Math.round(NaN) is 0, so the diff is (0,0)
		// and the edge does not move.
		float nx = (float) (initial_y / (Math.sqrt(initial_x * initial_x
				+ initial_y * initial_y)));
		float ny = (float) (-initial_x / (Math.sqrt(initial_x * initial_x
				+ initial_y * initial_y)));

		int h2x = (x_drag_1 + x_drag_2) / 2;
		int h2y = (y_drag_1 + y_drag_2) / 2;
		MMLogger.logInfo("handle", "H1  " + h2x + "," + h2y);

		float dx = h2x - hx;
		float dy = h2y - hy;

		float p = dx * nx + dy * ny;

		MMLogger.logInfo("handle", "p*nx :: " + p * nx);
		MMLogger.logInfo("handle", "p*ny :: " + p * ny);

		MMLogger.logInfo("handle", "abs x :: " + Math.abs(p * nx));
		MMLogger.logInfo("handle", "abs y :: " + Math.abs(p * ny));

		// Rounded to whole pixels because the corner coordinates are ints.
		float diffX = Math.round(p * nx);
		float diffY = Math.round(p * ny);

		int newhx = (int) (hx + diffX);
		int newhy = (int) (hy + diffY);
		MMLogger.logInfo("handle", "H2  " + newhx + "," + newhy);

		Point diff = new Point();
		diff.x = (int) diffX;
		diff.y = (int) diffY;

		MMLogger.logInfo("handle", "diff " + diffX + "," + diffY);

		return diff;

	}

	/**
	 * TypedValue.applyDimension multiplies by the display's density factor. Example: 55 dp at 1.5
	 * is 82.5 px, which the constructor truncates to 82.
	 */
	public float dipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				metrics);
	}

	/**
	 * Maps the densityDpi buckets to a size in dp. Any other density, such as 420 or 640, keeps
	 * the default of 40.
	 */
	public int getMagnifyRadius(int density)

	{
		int result = 40;
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			result = 40;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			result = 40;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			result = 55;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			result = 70;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			result = 75;
			break;
		}
        MMLogger.logInfo(TAG, "getMagnifyRadius " + result);
		return result;
	}
}
