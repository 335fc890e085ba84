/*
 * Adds press-and-drag reordering to a grid. The gesture detector's show-press callback records the
 * touched item and opens a floating bitmap copy of it in a WindowManager overlay. Move events then
 * reposition that overlay and scroll the grid near its top and bottom edges, and any other action
 * except ACTION_POINTER_UP ends the drag and reports the start and end positions to the drop
 * observer. The touch handler and the gesture listener share their state (start position, offsets,
 * scroll bounds) through fields. setCurrentActivityRef must be called before any drag starts,
 * because the overlay is built through that activity.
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
import com.cymelia.courier.activity.DocumentsActivity;
import com.cymelia.courier.listeners.IDragObserver;
import com.cymelia.courier.listeners.IDropObserver;

public class DocumentsDragNDropGridView extends GridView {

	/**
	 * Adapter position where the drag began, or INVALID_POSITION when the press hit no item; a
	 * child index is this value minus getFirstVisiblePosition().
	 */
	private int mStartPosition;
	private int mEndPosition;
	/**
	 * Distance from the touch point to the dragged item's top-left corner, which keeps the same
	 * grab point under the finger; the Y offset also absorbs the gap between view and screen
	 * coordinates.
	 */
	private int mDragOffset_X;
	private int mDragOffset_Y;
	private boolean mIsDragable;
	private View mSelectedView;
	private ImageView mDragView;
	private int mTouchSlop;
	/**
	 * Y thresholds in view coordinates: a finger above mUpperBound scrolls up and a finger below
	 * mLowerBound scrolls down.
	 */
	private int mLowerBound;
	private int mUpperBound;
	private int mWindowHeight;
	private final int SCROLL_INTERVAL = 500;
	/**
	 * Serves only as a multiplier that builds the scroll levels ±4 and ±16: the sign picks the
	 * direction and the size picks fast or slow.
	 */
	private final int ELEMENTS_EACHROW = 2;
	/**
	 * While true, move events still move the overlay but skip edge scrolling; it is cleared by
	 * scrollIntervalRunnable or when the drag ends.
	 */
	private boolean mIsScrollWait;

	/** Need reference to context activity in order to heavy lifting. */
	private Activity mControlActivity = null;

	private GestureDetector mGestureDetector;
	private OnFavListener mGestureListener;

	private IDragObserver mIDragObserver;
	private IDropObserver mIDropObserver;

	public DocumentsDragNDropGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mGestureListener = new OnFavListener();
		mGestureDetector = new GestureDetector(context, mGestureListener);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDragObserver(IDragObserver dragObserver) {
		mIDragObserver = dragObserver;
	}

	public void setDropObserver(IDropObserver dropObserver) {
		mIDropObserver = dropObserver;
	}

	/* (non-Java docs)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean isProcessed = false;
		// The gesture detector sees every event first; when it reports an event as consumed, drag
		// handling is skipped for that event.
		boolean isGesture = mGestureDetector.onTouchEvent(ev);

		if (isGesture) {

			isProcessed = true;
		} else {
			final int action = ev.getAction() & MotionEvent.ACTION_MASK;

			// Every action here except MOVE goes to the default branch and ends the drag, and that
			// includes ACTION_UP, ACTION_CANCEL and ACTION_DOWN.
			if (mIsDragable && action != MotionEvent.ACTION_POINTER_UP && action != MotionEvent.ACTION_POINTER_DOWN) {
				final int X = (int) ev.getX();
				final int Y = (int) ev.getY();

				switch (action) {
				case MotionEvent.ACTION_MOVE:

					drag(X, Y);

					// Edge scrolling runs only while the finger is over an item; between or
					// outside items, pointToPosition returns INVALID_POSITION, which is -1.
					final int itemnum = pointToPosition(X, Y);
					if (itemnum >= 0 && !mIsScrollWait) {
						int scrollValue = 0;
						adjustScrollBounds(Y);
						// With a height of 900, the bounds become 300 and 600: Y=800 is past
						// (900+600)/2=750, so scrollValue is 16 (fast), while Y=650 gives 4; Y=100
						// is below 300/2=150, giving -16, while Y=200 gives -4.
						if (Y > mLowerBound) {

							// near the bottom edge: scroll down
							scrollValue = (Y > (mWindowHeight + mLowerBound) / 2) ? ELEMENTS_EACHROW * 8
									: ELEMENTS_EACHROW * 2;
						} else if (Y < mUpperBound) {

							// near the top edge: scroll up
							scrollValue = (Y < mUpperBound / 2) ? -ELEMENTS_EACHROW * 8
									: -ELEMENTS_EACHROW * 2;
						}

						if (scrollValue != 0) {
							final int referredPos = pointToPosition(X, Y);
							View elementView = getChildAt(referredPos - getFirstVisiblePosition());
							// Up-scrolling jumps the selection two positions back, and
							// down-scrolling smooth-scrolls by half the overlay height over 300
							// ms; in both directions only the slow level (±4) sets mIsScrollWait,
							// so the fast level scrolls on every move.
							if (elementView != null) {

								// to scroll up the list
								if (scrollValue < 0) {
									setSelection(getFirstVisiblePosition() - 2);
									if (scrollValue == -ELEMENTS_EACHROW * 2) {

										mIsScrollWait = true;
										// getHandler() returns a handler only while the view is
										// attached to a window.
										getHandler().postDelayed(scrollIntervalRunnable, SCROLL_INTERVAL);
									}
								} else {

									// to scroll down the list
									smoothScrollBy(mDragView.getHeight() / 2,
											300);

									if (scrollValue == ELEMENTS_EACHROW * 2) {

										// set not scroll until SCROLL_INTERVAL
										// msec
										mIsScrollWait = true;
										getHandler().postDelayed(scrollIntervalRunnable, SCROLL_INTERVAL);
									}
								}
							}
						}
					}
					break;

				default:
					// Every ending event clears the drag and scroll-wait flags first, so a pending
					// scrollIntervalRunnable only clears a flag that is already false.
					mIsDragable = false;
					mIsScrollWait = false;

					// For example, dragging item 3 onto item 7 ends with onDrop(3, 7), while a
					// drop outside every item gives INVALID_POSITION and only stops the drag, with
					// no onDrop.
					mEndPosition = pointToPosition(X, Y);

					// view dropped out of list

					// reset the source view
					if (mEndPosition == GridView.INVALID_POSITION) {

						// reset the drag source view
						if (mStartPosition != GridView.INVALID_POSITION) {

							// reset the current grid view
							invalidateGridView();

							// stop the dragging
							stopDrag(mStartPosition - getFirstVisiblePosition());
						}

					} else {

						// stop the dragging
						stopDrag(mStartPosition - getFirstVisiblePosition());

						if(action != MotionEvent.ACTION_CANCEL && mEndPosition != GridView.INVALID_POSITION && mIDropObserver!=null && mStartPosition!=GridView.INVALID_POSITION)
							mIDropObserver.onDrop(mStartPosition, mEndPosition);
					}

					break;
				}

				// Every event reaching this point while dragging is consumed, so GridView's own
				// scrolling never sees it.
				isProcessed = true;
			}
		}

		// GridView gets the event only when neither the gesture detector nor the drag handling
		// took it.
		if (!isProcessed)
			isProcessed = super.onTouchEvent(ev);

		return isProcessed;
	}

	/**
	 * A press inside an edge zone pushes a bound past the press point. For example, height 900,
	 * slop 16 and a press at y=100 give mUpperBound 84, and once the finger reaches y>=300 the
	 * bound returns to 300, so scrolling up becomes reachable again.
	 */
	private void adjustScrollBounds(final int y) {

		if (y >= mWindowHeight / 3)
			mUpperBound = mWindowHeight / 3;

		if (y <= mWindowHeight * 2 / 3)
			mLowerBound = mWindowHeight * 2 / 3;
	}

	/**
	 * Moves the overlay so the grab point stays under the finger, using the offsets from the
	 * press; it does nothing until startDrag has created mDragView.
	 */
	private void drag(final int xPos, final int yPos) {

		if (mDragView != null) {

			mDragView.setColorFilter(new PorterDuffColorFilter(
					0,
					PorterDuff.Mode.DARKEN));

			WindowManager.LayoutParams wmL = (WindowManager.LayoutParams) mDragView
					.getLayoutParams();

			wmL.x = xPos - mDragOffset_X;
			wmL.y = yPos - mDragOffset_Y;

			WindowManager wm = (WindowManager) mControlActivity
					.getSystemService(Context.WINDOW_SERVICE);

			wm.updateViewLayout(mDragView, wmL);
		}
	}

	/**
	 * Shows a floating copy of the selected item that follows the finger.
	 * 
	 * @param selectedItemIndex
	 * @param xPos
	 * @param yPos
	 */
	private void startDrag(final int selectedItemIndex, final int xPos, final int yPos) {

		// Any overlay left from an earlier drag is removed first, and because stopDrag gets the
		// new index, onStopDrag receives the newly pressed child.
		if (mDragView != null)
			stopDrag(selectedItemIndex);

		mSelectedView = getChildAt(selectedItemIndex);
		mSelectedView.setBackgroundResource(0);

		if (mSelectedView != null) {

			// The drawing cache is enabled so getDrawingCache can provide the bitmap that becomes
			// the floating copy.
			mSelectedView.setDrawingCacheEnabled(true);

			// Occur the event
			if(mIDragObserver != null)
				mIDragObserver.onStartDrag(mSelectedView);

			Bitmap b = Bitmap.createBitmap(mSelectedView.getDrawingCache());
			mSelectedView.destroyDrawingCache();
			mSelectedView.setDrawingCacheEnabled(false);

			WindowManager.LayoutParams wmL = new WindowManager.LayoutParams();

			// With TOP|LEFT gravity, x and y are offsets from the top-left corner, and the offsets
			// place the copy exactly over the original item.
			wmL.gravity = Gravity.TOP | Gravity.LEFT;
			wmL.x = xPos - mDragOffset_X;
			wmL.y = yPos - mDragOffset_Y;

			// Sized to the snapshot; the flags below stop the overlay from taking focus or
			// touches, so move and up events keep reaching this grid.
			wmL.width = b.getWidth();
			wmL.height = b.getHeight();

			// Setting the parameter of the Layout.
			wmL.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

			wmL.format = PixelFormat.TRANSLUCENT;

			// Init ImageView
			ImageView iv = new ImageView(mControlActivity);
			iv.setImageBitmap(b);

			mDragView = iv;

			// Get Window Manager
			WindowManager wm = (WindowManager) mControlActivity
					.getSystemService(Context.WINDOW_SERVICE);

			// The view is added to the window.
			wm.addView(mDragView, wmL);
		}
	}

	private void stopDrag(final int itemIndex) {

		if (mDragView != null) {

			if(mIDragObserver != null)
				mIDragObserver.onStopDrag(mSelectedView);

			WindowManager wm = (WindowManager) mControlActivity
					.getSystemService(Context.WINDOW_SERVICE);
			// Removes the overlay window and drops its image; the null mDragView is what drag()
			// and later stopDrag calls check.
			wm.removeView(mDragView);
			mDragView.setImageDrawable(null);
			mDragView = null;
		}
	}

	/**
	 * Re-enables edge scrolling once SCROLL_INTERVAL has passed after a slow scroll step.
	 */
	private Runnable scrollIntervalRunnable = new Runnable() {

		@Override
		public void run() {
			mIsScrollWait = false;
		}
	};

	public void invalidateGridView() {

		invalidateViews();
	}

	/**
	 * Drags start from onShowPress, which GestureDetector calls when a press is held briefly
	 * without moving.
	 */
	private class OnFavListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			switch (e2.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setVerticalScrollBarEnabled(true);
				break;
		
			case MotionEvent.ACTION_UP:
				setVerticalScrollBarEnabled(false);
				break;
		
			default:
				break;
			}
			
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			MMLogger.logInfo(getClass().getSimpleName(),
					"########### onShowPress()");
			super.onShowPress(e);
			
			final int x = (int) e.getX();
			final int y = (int) e.getY();

			// A press on empty space leaves mStartPosition at INVALID_POSITION, and no drag
			// starts.
			mStartPosition = pointToPosition(x, y);
			if (mStartPosition != INVALID_POSITION) {
				
				final int selectedItemIndex = mStartPosition - getFirstVisiblePosition();

				mWindowHeight = getHeight();
				// The bounds start at the thirds of the height but the touch slop pushes them past
				// the press point; for example, height 900, slop 16 and a press at y=700 give
				// mUpperBound 300 and mLowerBound 716.
				mUpperBound = Math.min(y - mTouchSlop, mWindowHeight / 3);
				mLowerBound = Math.max(y + mTouchSlop, mWindowHeight * 2 / 3);

				// Set the relative location from the top-left corner of the
				// selected view
				mDragOffset_Y = y
						- getChildAt(selectedItemIndex).getTop();

				// After this subtraction, y minus the offset equals the item's top on screen: with
				// top 200, y 230 and rawY 430, the offset is 30-200 = -170, so the overlay y is
				// 230+170 = 400, which is 200 plus the 200-pixel view-to-screen gap.
				mDragOffset_Y -= ((int) e.getRawY() - y);
				mDragOffset_X = x
						- getChildAt(selectedItemIndex).getLeft();

				// Don't drag the Add File button
				int draggingViewPosition = getPositionForView(getChildAt(selectedItemIndex));
				// The last adapter item cannot be dragged while DocumentsActivity.ADDED_DOC is
				// true; otherwise every item can be.
				if (!(draggingViewPosition == (getCount() - 1) && DocumentsActivity.ADDED_DOC)) {

					mIsDragable = true;

					startDrag(selectedItemIndex, x, y);
				}
			}
		}
	}

	/**
	 * True from the press that starts a drag until the event that ends it.
	 */
	public boolean isItemDragging() {

		return mIsDragable;
	}

	/**
	 * @return mStartPosition, the starting index during drag-n-drop
	 */
	public int getStartPosition() {

		return mStartPosition;
	}

	/*
	 * @see android.view.View#isInEditMode()
	 */
	@Override
	public boolean isInEditMode() {
		return true;
	}

	/**
	 * Must be set before a drag starts, because startDrag, drag and stopDrag all take the
	 * overlay's ImageView context and WindowManager from this activity.
	 */
	public void setCurrentActivityRef(Activity controlActivity) {
		mControlActivity = controlActivity;
	}
}
