/*
 * Turns a grid into a drag-and-drop surface where pressing an item lifts a bitmap copy of it into
 * a floating overlay window that follows the finger, and releasing over another item reports both
 * positions to the drop observer. The gesture detector's show-press callback records the start
 * position, offsets and scroll bounds, then calls startDrag. onTouchEvent then moves the overlay
 * on each move, autoscrolls near the top or bottom edge, and ends the drag on any other action.
 * setCurrentActivityRef must be called before any drag, because the overlay is added, moved and
 * removed through that activity's WindowManager.
 */
package com.cymelia.courier.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.activity.PagesActivity;
import com.cymelia.courier.listeners.IDragObserver;
import com.cymelia.courier.listeners.IDropObserver;

public class PagesDragNDropGridView extends GridView {

    // drag n drop common implementations
    private final int SCROLL_INTERVAL = 500;
    /**
     * SCROLL_INTERVAL is the pause in milliseconds after a slow autoscroll step; ELEMENTS_EACHROW
     * is how many positions setSelection steps back per upward scroll, which is one row when the
     * grid shows two items per row.
     */
    private final int ELEMENTS_EACHROW = 2;

    /**
     * mStartPosition is the adapter position under the press, or -1 (INVALID_POSITION) when the
     * press hit no item; mEndPosition is the position under the finger when the gesture ends.
     */
    private int mStartPosition;
    private int mEndPosition;
    /**
     * Set only when a drag has actually started; while false, onTouchEvent hands every event to
     * the plain GridView behaviour.
     */
    private boolean mIsDragable;
    private ImageView mDragView;
    /**
     * Distance from the touch point to the pressed item's top-left corner, so the overlay keeps
     * the same grip point as it moves.
     */
    private int mDragOffset_X, mDragOffset_Y;
    private int mWindowHeight;
    /**
     * Y limits of the autoscroll zones: above mUpperBound the grid scrolls up, and below
     * mLowerBound it scrolls down.
     */
    private int mUpperBound, mLowerBound;
    private int mTouchSlop;
    
    private View mSelectedView;
    private Activity mControlActivity = null;

    /**
     * Blocks further autoscroll steps until scrollIntervalRunnable clears it SCROLL_INTERVAL ms
     * later.
     */
    private boolean mIsScrollWait;

    private OnFavListener mGestureListener;
    private GestureDetector mGestureDetector;

    private Runnable scrollIntervalRunnable = new Runnable() {
        @Override
        public void run() {
            mIsScrollWait = false;
        }
    };

    // call back for item drag
    private IDragObserver mIDragObserver = null;

    private IDropObserver mIDropObserver = null;

    public PagesDragNDropGridView(Context context, AttributeSet attrs) {
	super(context, attrs);
	// The detector sees every touch first in onTouchEvent, which is how a press turns into a drag.
	mGestureListener = new OnFavListener();
	mGestureDetector = new GestureDetector(context, mGestureListener);
	// The touch slop keeps the initial scroll bounds at least this far from the press point, so a
	// small wobble does not start scrolling at once.
	mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // manually registerd call back
    public void setDragObserver(IDragObserver dragObserver) {
	mIDragObserver = dragObserver;
    }

    // manually registerd call back
    public void setDropObserver(IDropObserver dropObserver) {
	mIDropObserver = dropObserver;
    }

    /**
     * Gesture callbacks that start drags on show-press and show or hide the vertical scrollbar on
     * fling.
     */
    private class OnFavListener extends GestureDetector.SimpleOnGestureListener {
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    // Shows the scrollbar when the second event is a down and hides it when it is an up, then
	    // returns the default fling result.
	    switch (e2.getAction()) {
	    case MotionEvent.ACTION_DOWN:
		setVerticalScrollBarEnabled(true);
		break;
	    case MotionEvent.ACTION_UP:
		setVerticalScrollBarEnabled(false);
		break;
	    }
	    return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onShowPress(MotionEvent e) {
	    MMLogger.logInfo(getClass().getSimpleName(), "########### onShowPress()");
	    super.onShowPress(e);
	    int x = (int) e.getX();
	    int y = (int) e.getY();

	    // pointToPosition gives -1 when the press is between or outside items, and in that case no
	    // drag starts.
	    mStartPosition = pointToPosition(x, y);

	    if (mStartPosition != -1) {
		// getChildAt indexes only the children on screen, so the adapter position is shifted by
		// the first visible position; position 7 with first visible 4 is child 3.
		int itemPosition = mStartPosition - getFirstVisiblePosition();
		mWindowHeight = getHeight();

		// A press low in the view keeps the upper zone at a third of the height. A press high up
		// shrinks it to just above the finger: with height 900, slop 16 and y 100, min(84, 300)
		// gives 84.
		mUpperBound = Math.min(y - mTouchSlop, mWindowHeight / 3);
		// Mirror of the upper bound: with height 900 and y 800, max(816, 600) gives 816, so a
		// press already near the bottom does not trigger a downward scroll immediately.
		mLowerBound = Math.max(y + mTouchSlop, mWindowHeight * 2 / 3);

		mDragOffset_Y = y - getChildAt(itemPosition).getTop();
		// Adds the view-to-screen shift (rawY minus y) into the offset, so y - mDragOffset_Y later
		// equals the item top plus that shift. With top 200, y 230 and rawY 330, the offset is 30
		// - 100 = -70, and 230 + 70 puts the overlay at screen y 300.
		mDragOffset_Y -= ((int) e.getRawY() - y);

		mDragOffset_X = x - getChildAt(itemPosition).getLeft();
		int gridPosition = getPositionForView(getChildAt(itemPosition));
		// The last grid position can be dragged only when PagesActivity.ADDED_PAGE is false; every
		// other position always can.
		if ((gridPosition != (getCount() - 1)) || (!PagesActivity.ADDED_PAGE)) {
		    mIsDragable = true;
		    startDrag(itemPosition, x, y);
		}
	    }
	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	boolean result = false;
	// When the detector reports the event handled, it stops here and does not reach the drag logic
	// below.
	if (mGestureDetector.onTouchEvent(event)) {
	    return true;
	}
	int action = event.getActionMasked();
	// While no item is being dragged, or when a secondary pointer touches down or lifts, the event
	// gets the normal GridView handling.
	if (!mIsDragable || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_DOWN) {
	    result = super.onTouchEvent(event);
	    return result;
	}

	int x = (int) event.getX();
	int y = (int) event.getY();
	switch (action) {
	case MotionEvent.ACTION_MOVE: {
	    // The overlay follows the finger even off the items, but autoscroll is skipped below when
	    // the finger is not over an item.
	    drag(x, y);
	    int itemnum = pointToPosition(x, y);
	    if (itemnum < 0) {
		break;
	    }
	    if (!mIsScrollWait) {
		int speed = 0;
		// Restores the one-third bounds once the finger has moved past them, undoing any narrowing
		// done at press time.
		adjustScrollBounds(y);
		if (y > mLowerBound) {
		    // The speed doubles as a zone flag: fast (±16) beyond the midpoint between a bound and
		    // the edge, slow (±4) otherwise. With height 900 and lower bound 600, y 800 gives 16
		    // and y 700 gives 4; with upper bound 300, y 100 gives -16.
		    speed = y > (mWindowHeight + mLowerBound) / 2 ? 16 : 4;
		} else if (y < mUpperBound) {
		    speed = y < mUpperBound / 2 ? -16 : -4;
		}
		if (speed != 0) {
		    int ref = pointToPosition(x, y);
		    View v = getChildAt(ref - getFirstVisiblePosition());
		    if (v != null) {

			if (speed < 0) {
			    // Scrolling up jumps the selection back one row instead of smooth-scrolling.
			    setSelection(getFirstVisiblePosition() - ELEMENTS_EACHROW);
			    // Only slow scrolling sets the wait, so in the outer zones every move event
			    // scrolls again, which makes scrolling faster there.
			    if (speed == -4) {
				mIsScrollWait = true;
				this.getHandler().postDelayed(scrollIntervalRunnable, SCROLL_INTERVAL);
			    }
			} else {
			    // Scrolling down moves by half the overlay's height over 300 ms; mDragView is
			    // non-null here because a drag is in progress.
			    smoothScrollBy(mDragView.getHeight() / 2, 300);
			    if (speed == 4) {
				mIsScrollWait = true;
				this.getHandler().postDelayed(scrollIntervalRunnable, SCROLL_INTERVAL);
			    }
			}
		    }
		}
	    }
	    break;
	}
	// Any action other than a move (up, cancel and so on) ends the drag and clears the scroll
	// wait.
	default:
	    mIsDragable = false;
	    mIsScrollWait = false;
	    mEndPosition = pointToPosition(x, y);
	    // Dropping outside every item redraws the grid and removes the overlay without calling the
	    // drop observer.
	    if (mEndPosition == INVALID_POSITION) {
		if (mStartPosition != INVALID_POSITION) {
		    invalidateGridView();
		    stopDrag(mStartPosition - getFirstVisiblePosition());
		}
		return true;
	    }
	    // The child index is computed against the current first visible position, which
	    // autoscrolling may have changed since the drag began.
	    stopDrag(mStartPosition - getFirstVisiblePosition());
	    if (action != MotionEvent.ACTION_CANCEL && mEndPosition != INVALID_POSITION && mIDropObserver != null && mStartPosition != INVALID_POSITION) {
		mIDropObserver.onDrop(mStartPosition, mEndPosition);
	    }
	    break;
	}
	// During a drag every event is consumed, so the grid never sees it as a click or a scroll.
	result = true;
	return result;
    }

    /**
     * For a 900-pixel view, once y reaches 300 the upper bound resets to 300, and once y is at or
     * below 600 the lower bound resets to 600.
     */
    private void adjustScrollBounds(int y) {
	if (y >= mWindowHeight / 3) {
	    mUpperBound = mWindowHeight / 3;
	}
	if (y <= mWindowHeight * 2 / 3) {
	    mLowerBound = mWindowHeight * 2 / 3;
	}
    }

    // move the drag bmp
    private void drag(int x, int y) {
	if (mDragView != null) {
	    // The overlay is re-darkened on every move; the colour value 0 is passed to a DARKEN
	    // filter.
	    mDragView.setColorFilter(new PorterDuffColorFilter(0, PorterDuff.Mode.DARKEN));

	    WindowManager.LayoutParams wmL = (WindowManager.LayoutParams) mDragView.getLayoutParams();
	    wmL.x = x - mDragOffset_X;
	    wmL.y = y - mDragOffset_Y;

	    // Repositions the existing overlay window instead of recreating it, which relies on
	    // mControlActivity having been set.
	    WindowManager wm = (WindowManager) mControlActivity.getSystemService(Context.WINDOW_SERVICE);
	    wm.updateViewLayout(mDragView, wmL);
	}
    }

    // do Bmp
    private void startDrag(int itemIndex, int x, int y) {
	// Removes any overlay left from an earlier drag first, so at most one floating view exists at
	// a time.
	if (mDragView != null) {
	    stopDrag(itemIndex);
	}
	mSelectedView = getChildAt(itemIndex);	
	mSelectedView.setBackgroundResource(0);
	if (mSelectedView != null) {
	    // The drawing cache supplies the pixels for the snapshot, and the drag observer is
	    // notified before the snapshot is taken.
	    mSelectedView.setDrawingCacheEnabled(true);
	    if (mIDragObserver != null) {
		mIDragObserver.onStartDrag(mSelectedView);
	    }
	    // Copies the cached drawing into a new bitmap that the overlay shows.
	    Bitmap b = Bitmap.createBitmap(mSelectedView.getDrawingCache());
	    WindowManager.LayoutParams wmL = new WindowManager.LayoutParams();
	    wmL.gravity = Gravity.TOP | Gravity.LEFT;
	    wmL.x = x - mDragOffset_X;
	    wmL.y = y - mDragOffset_Y;
	    wmL.width = b.getWidth();
	    wmL.height = b.getHeight();
	    // The overlay can neither take focus nor receive touches, so the finger's events keep
	    // arriving at this grid. The layout flags let it sit anywhere on screen, including outside
	    // the grid's bounds.
	    wmL.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
		    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
		    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

	    wmL.format = PixelFormat.TRANSLUCENT;
	    ImageView iv = new ImageView(mControlActivity);
	    iv.setImageBitmap(b);
	    mDragView = iv;
	    WindowManager wm = (WindowManager) mControlActivity.getSystemService(Context.WINDOW_SERVICE);
	    // Adds the overlay as its own window; stopDrag must remove it through the same
	    // WindowManager.
	    wm.addView(mDragView, wmL);
	}
    }

    private void stopDrag(int position) {
	// Does nothing when no overlay exists, so calling it twice is harmless. Otherwise it tells the
	// observer which child stopped, then removes the window and drops the overlay's image.
	if (mDragView != null) {
	    if (mIDragObserver != null) {
		mIDragObserver.onStopDrag(mSelectedView);
	    }
	    WindowManager wm = (WindowManager) mControlActivity.getSystemService(Context.WINDOW_SERVICE);
	    wm.removeView(mDragView);
	    mDragView.setImageDrawable(null);
	    mDragView = null;
	}

    }

    public void invalidateGridView() {
	invalidateViews();
    }

    public boolean isItemDragging() {
	// True only between a started drag and the next non-move touch event.
	return mIsDragable;
    }

    public int getStartPosition() {
	return mStartPosition;
    }

    @Override
    public boolean isInEditMode() {
	return true;
    }

    // set reference of controlling activity
    public void setCurrentActivityRef(Activity controlActivity) {
	// The activity whose WindowManager hosts the drag overlay.
	mControlActivity = controlActivity;
    }
}
