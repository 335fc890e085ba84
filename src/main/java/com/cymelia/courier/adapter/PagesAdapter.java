/*
 * Backs a drag-and-drop grid of document pages. getView builds a numbered thumbnail cell for each
 * page and puts an "add page" tile in the last slot when PagesActivity.ADDED_PAGE is set;
 * thumbnails are decoded in the background by CacheImageLoader. The constructor registers the
 * adapter as the grid's drag and drop observer, so drops come back through onDrop. The adapter
 * never edits mPages itself: deletions and reorders are posted as Messages to the caller's
 * Handler, with arg1 set to PAGE_DELETE_INT or PAGE_SEQUENCE_UPDATE_INT.
 */
package com.cymelia.courier.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.courier.activity.PagesActivity;
import com.cymelia.courier.asynctasks.CacheImageLoader;
import com.cymelia.courier.imagemanager.ApplicationManager;
import com.cymelia.courier.listeners.IDragObserver;
import com.cymelia.courier.listeners.IDropObserver;
import com.cymelia.courier.model.xerox.Page;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.ImageReadWriteManager;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.view.PagesDragNDropGridView;
import com.cymelia.courier.view.RoundImageView;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.List;

public final class PagesAdapter extends ArrayAdapter<Page> implements IDragObserver, IDropObserver {
	/**
	 * Two-slot payload for reorder messages, where [0] is the start position and [1] the target.
	 * The same array object is reused for every drag.
	 */
	private int[] dragDropArray;
	private ApplicationManager refApplicationManager;
	private String TAG = "PagesAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	private PagesDragNDropGridView mPagesGridView;
	private int rawCount = 0;
	private List<Page> mPages;
	/**
	 * Page count captured once at construction. getView compares positions against this value, not
	 * against the live list size, to find the add tile slot.
	 */
	private int mSize;
	/**
	 * Receives delete and reorder messages. It stays null when the constructor gets a null
	 * handler, and then delete clicks and drags send nothing.
	 */
	private Handler mPageItemHandler;

	/**
	 * Values of Message.arg1 that tell the handler which action is meant: a delete carries the
	 * position in obj, and a sequence update carries dragDropArray.
	 */
	public static final int PAGE_DELETE_INT = 0;
	public static final int PAGE_SEQUENCE_UPDATE_INT = 1;

	// Bundle key to pass the thumbnail path to handler
	public static String DELETE_THUMBNAIL_KEY = "DELETE_THUMBNAIL";

	View backupView;
	View reView;
	private int Count = 0;
	private ImageReadWriteManager mImgReadWiteManager;
	private StyleManager styleManager = StyleManager.getShared();
	
	public PagesAdapter(PagesDragNDropGridView gridView, Context context, List<Page> pages, String jobId, Handler deleteHandler) {
		// The -1 resource is never inflated because getView is overridden. The same list is handed
		// to ArrayAdapter, so both read one list.
		super(context, -1, pages);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		refApplicationManager = (ApplicationManager) mContext.getApplicationContext();
		mPages = pages;
		mSize = pages.size();
		
		if (deleteHandler != null) {
			mPageItemHandler = deleteHandler;
		}
		dragDropArray = new int[2];
		mPagesGridView = gridView;
		// After this, the grid calls onStartDrag, onStopDrag and onDrop on this adapter.
		mPagesGridView.setDragObserver(this);
		mPagesGridView.setDropObserver(this);
	}

	/**
	 * Live size of the list, unlike mSize.
	 */
	public int getCount() {
		return mPages.size();
	}

	public Page getItem(int position) {
		return mPages.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// A recycled convertView is not reused; a fresh cell is built for the position so its page
		// number, thumbnail and delete tag always match that position.
		View view = null;
		if (convertView == null) {
			// The last cell is the "add page" tile when a page was added
			if(position == (mSize - 1) && PagesActivity.ADDED_PAGE){
				view = mInflater.inflate(R.layout.add_pages, parent, false);
				ImageView addPages = (ImageView)view.findViewById(R.id.add_page_frame);

				if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
					styleManager.ApplyStyle(addPages, "addPagesIconSelectorObject", styleManager.imagePath);


				rawCount++;
			}else{

				view = mInflater.inflate(R.layout.pages_gridview_item, parent, false);
				TextView numberOfDocuments = (TextView) view.findViewById(R.id.page_number);
				RoundImageView thumbnailImage = (RoundImageView) view.findViewById(R.id.page_thumbnail);
				ImageView frameImage = (ImageView) view.findViewById(R.id.page_frame);
				ImageView delete_page = (ImageView) view.findViewById(R.id.page_delete);

				if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
					styleManager.ApplyStyle(frameImage, "PagesFrameLayoutObject", styleManager.imagePath);
					// The "src" tag is set only for the style calls that follow. setTag(position)
					// below replaces it, and the delete listener casts that tag to Integer.
					delete_page.setTag("src");
					styleManager.ApplyStyle(delete_page, "RemoveDocumentPagesIconSelectorObject", styleManager.imagePath);
					styleManager.ApplyStyle(numberOfDocuments, "PagesDocumentsNumberImageObject", styleManager.imagePath);
				}

				delete_page.setTag(position);
				delete_page.setOnClickListener(deletePageListener);
				Page p = mPages.get(position);
				numberOfDocuments.setText(String.valueOf(position + 1));
				// Converts the frame width from pixels to dp; for example, 150 px at density 1.5
				// gives 100. The result is used as both the requested width and height.
				int requiredwidth = (int) (mContext.getResources().getDimension(R.dimen.page_frame_width) / mContext.getResources().getDisplayMetrics().density);

				loadBitmap(ImageReadWriteManager.getFilePath(p.fileName, "thumbnail"),
						thumbnailImage, requiredwidth, requiredwidth);
				rawCount++;
			}
		} else {
			view = getView(position, null, parent);
		}
		return view;
	}
	
	/**
	 * Sends a delete request for the tapped cell: its position goes in obj and the page's
	 * thumbnail path goes in the data bundle. Nothing is removed here.
	 */
	private View.OnClickListener deletePageListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mPageItemHandler != null) {
				Bundle imageData = new Bundle();
				Message m = Message.obtain();
				m.arg1 = PAGE_DELETE_INT;
				// The position stored in the tag is the one that applied when the cell was built
				// in getView.
				int positionInt = (Integer) v.getTag();
				m.obj = positionInt;
				Page p = mPages.get(positionInt);
				String thumbnailFilePath = ImageReadWriteManager.getFilePath(p.fileName, "thumbnail");
				//Add the thumbnail file path to bundle and send it to handler
				imageData.putString(DELETE_THUMBNAIL_KEY, thumbnailFilePath);
				m.setData(imageData);
				mPageItemHandler.sendMessage(m);
			}
		}
	};

	@TargetApi(11)
	public void loadBitmap(String filpath, ImageView imageView, int requiredWidth, int requiredHeight) {
		MMLogger.logInfo("" + TAG, "Creating Bitmap " + filpath);
		CacheImageLoader imageLoader = new CacheImageLoader(mContext, imageView, requiredWidth, requiredHeight);
		if (Build.VERSION.SDK_INT >= 11)
			imageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filpath);
		else
			imageLoader.execute(filpath);
	}

	/**
	 * Posts the start and target positions with PAGE_SEQUENCE_UPDATE_INT, and does nothing if
	 * there is no handler.
	 */
	public void dragTo(int oPos, int aPos) {
		MMLogger.logInfo("PagesAdapter", "dragTo");
		if (mPageItemHandler != null) {
			dragDropArray[0] = oPos;
			dragDropArray[1] = aPos;
			Message m = Message.obtain();
			m.arg1 = PAGE_SEQUENCE_UPDATE_INT;
			m.obj = dragDropArray;
			mPageItemHandler.sendMessage(m);
		}
	}

	@Override
	public void onDrop(int from, int to) {
		// Drops onto the last slot are ignored while the add tile exists. For example, with 5
		// entries and ADDED_PAGE set, a drop to 4 is ignored and a drop to 3 is forwarded.
		if(to != getCount()-1 || !PagesActivity.ADDED_PAGE){
			dragTo(from, to);
			// Scrolls the grid to the drop target.
			mPagesGridView.setSelection(to);
		}
	}

	@Override
	public void onStartDrag(View itemView) {
		// Hides the cell and clears its background for the length of the drag.
		itemView.setVisibility(View.INVISIBLE);
		itemView.setBackgroundResource(0);
	}

	@Override
	public void onStopDrag(View itemView) {
		// Restores visibility only; the background cleared in onStartDrag is not put back.
		if (itemView != null) {
			itemView.setVisibility(View.VISIBLE);
		}
	}
}
