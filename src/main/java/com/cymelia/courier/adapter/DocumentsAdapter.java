/*
 * Fills a drag-and-drop grid with one cell per Document, showing the first page's thumbnail, the
 * page count, the type name and a delete button. When DocumentsActivity.ADDED_DOC is set, an
 * add-document cell takes the last slot. The adapter registers itself with the grid as both drag
 * and drop observer and never changes the list itself. Deletes and reorders are sent as Messages
 * to the handler passed in, with arg1 set to DOCUMENT_DELETE_INT or DOCUMENT_SEQUENCE_UPDATE_INT,
 * for the owner to apply. Thumbnails are decoded off the main thread by CacheImageLoader tasks.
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
import com.cymelia.courier.activity.DocumentsActivity;
import com.cymelia.courier.asynctasks.CacheImageLoader;
import com.cymelia.courier.imagemanager.ApplicationManager;
import com.cymelia.courier.listeners.IDragObserver;
import com.cymelia.courier.listeners.IDropObserver;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Page;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.ImageReadWriteManager;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.XeroxConstants;
import com.cymelia.courier.view.DocumentsDragNDropGridView;
import com.cymelia.courier.view.RoundImageView;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.List;

public final class DocumentsAdapter extends ArrayAdapter<Document>
implements IDragObserver, IDropObserver {

	private String TAG = "PagesAdapter";
	private Handler mDocumentItemHandler;
	/**
	 * List size captured once in the constructor. getView compares positions with it to find the
	 * add-document cell, while getCount reads the live list size.
	 */
	private int mSize;
	private StyleManager styleManager = StyleManager.getShared();

	private Context mContext;
	private ApplicationManager refApplicationManager;
	private LayoutInflater mInflater;
	private List<Document> mdocumentList;
	private ImageReadWriteManager mImgReadWiteManager;
	public static String DELETE_THUMBNAIL_KEY = "DELETE_THUMBNAIL";
	public static final int DOCUMENT_DELETE_INT=0;
	public static final int DOCUMENT_SEQUENCE_UPDATE_INT=1;

	private DocumentsDragNDropGridView mGridView;
	//used for dragging images in grid.
	private int dragDropArray[];

	public DocumentsAdapter(DocumentsDragNDropGridView gridView,Context context,
			List<Document> documentList,
			Handler docuentItemHndler) {
		super(context, -1, documentList);

		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		refApplicationManager = (ApplicationManager)mContext.getApplicationContext();
		mdocumentList=documentList;
		mSize=documentList.size();

		//Document item handler and other used for communication to the controller class.
		if(docuentItemHndler!=null){
			// With a null handler, mDocumentItemHandler stays null, and delete taps and drops send
			// nothing.
			mDocumentItemHandler = docuentItemHndler;
		}

		// One two-slot array, [from, to], reused as the payload of every reorder message.
		dragDropArray=new int[2];
		//GridView related.
		mGridView=gridView;
		mGridView.setDragObserver(this);
		mGridView.setDropObserver(this);

	}

	@Override
	public int getCount() {
		return mdocumentList.size();
	}

	@Override
	public Document getItem(int position) {
		return mdocumentList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View returnedView;
		if (convertView == null) {
			// Example: with ADDED_DOC set and three entries, positions 0 and 1 are document cells
			// and position 2 is the add-document cell, whatever entry sits there.
			if (position == (mSize - 1) && (DocumentsActivity.ADDED_DOC) ) {
				returnedView = mInflater.inflate(R.layout.add_documents,
						parent, false);
				ImageView addDocumentFrame = ((ImageView) returnedView
						.findViewById(R.id.add_document_frame));
				if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
					styleManager.ApplyStyle(addDocumentFrame,"AddDocumentIconSelectorObject",styleManager.imagePath);
				}

			} else {
				returnedView = mInflater.inflate(
						R.layout.documents_gridview_item, parent, false);
				TextView documentNoTextView = (TextView) returnedView
						.findViewById(R.id.document_number);
				RoundImageView imageView = (RoundImageView) returnedView
						.findViewById(R.id.document_thumbnail);
				ImageView frameImageView = (ImageView) returnedView
						.findViewById(R.id.document_frame);
				ImageView delete_page= (ImageView) returnedView
						.findViewById(R.id.document_delete);
				TextView documentType = (TextView) returnedView
						.findViewById(R.id.document_type_name);
				if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
					styleManager.ApplyStyle(frameImageView,"DocumentFrameLayoutObject",styleManager.imagePath);
					delete_page.setTag("src");
					styleManager.ApplyStyle(delete_page,"RemoveDocumentPagesIconSelectorObject",styleManager.imagePath);
					styleManager.ApplyStyle(documentNoTextView,"PagesDocumentsNumberImageObject",styleManager.imagePath);
				}

				// The position is stored on the delete button so the shared click listener knows
				// which document to report.
				delete_page.setTag(position);
				delete_page.
				setOnClickListener(deletePageListener);
				Document doc = mdocumentList.get(position);
				if (doc != null) {
					documentType.setText(doc.typeName);
				}

				// Cells whose document has no pages keep the layout's default thumbnail and count.
				if (doc != null && doc.pages != null && doc.pages.size() > 0) {

					//Set the Total Pages available in the document
					documentNoTextView.setText(Integer.toString(doc.pages.size()));
					//Page used as the document thumbnail.
					Page page=doc.pages.get(XeroxConstants.DOCUMENT_THUMBAIL_PAGE_POSITION_INT);
					// Converts the thumbnail dimension from pixels back to density-independent
					// units. For example, 160 px on a density-2.0 screen gives 80, which is used
					// as both the required width and height.
					int requiredwidth=(int) (mContext.getResources()
							.getDimension(R.dimen.document_thumbnail_width) / mContext
							.getResources().getDisplayMetrics().density);
					loadBitmap(ImageReadWriteManager.getFilePath(page.fileName,"thumbnail"), imageView,requiredwidth,requiredwidth);
				}
			}
		}//Complete the convertvew==null
		else{
			// Recycled views are rebuilt for the current position, so a reused cell never keeps
			// the thumbnail, count or delete position of another document.
			returnedView = getView(position, null, parent);
		}
		return returnedView;
	}

	/**
	 * Loads the image file into the image view on a background thread.
	 * @param filpath path of the image file.
	 * @param imageView image view of the adapter.
	 */
	@TargetApi(11)
	public synchronized  void loadBitmap(String filpath, ImageView imageView,int requiredWidth,int requiredHeight) {
		MMLogger.logInfo(TAG, "Creating Bitmap " + filpath);

		CacheImageLoader task = new CacheImageLoader(mContext, imageView,requiredWidth,requiredHeight);

		// From API 11 a plain execute runs tasks one after another, so the thread pool executor is
		// chosen to load several thumbnails in parallel; older versions run execute in parallel
		// anyway.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,filpath);
		}
		else
		{
			task.execute(filpath);
		}
	}

	public void dragTo(int from , int to)
	{
		MMLogger.logInfo(TAG, "dragTo");
		if(mDocumentItemHandler!=null)
		{
			dragDropArray[0]=from;
			dragDropArray[1]=to;
			// Message.obtain takes a pooled message, and obj carries the shared array itself
			// rather than a copy.
			Message m = Message.obtain();
			m.arg1 = DOCUMENT_SEQUENCE_UPDATE_INT;
			m.obj = dragDropArray;
			mDocumentItemHandler.sendMessage(m);
		}
	}

	/**
	 * Moves the dragged document unless it was dropped on the trailing add-document item.
	 */
	@Override
	public void onDrop(int from, int to) {
		// Example: with ADDED_DOC set and four cells, a drop on position 3, the add-document cell,
		// is ignored, while a drop on 0 to 2 sends the reorder and selects the target.
		if((to != getCount()-1) || !(DocumentsActivity.ADDED_DOC)){
			dragTo(from, to);
			mGridView.setSelection(to);
		}

	}

	@Override
	public void onStartDrag(View v) {
		// The original cell is hidden and loses its background during the drag; onStopDrag
		// restores its visibility but not its background.
		v.setVisibility(View.INVISIBLE);
		v.setBackgroundResource(0);
	}

	@Override
	public void onStopDrag(View v) {
		if(v != null)v.setVisibility(View.VISIBLE);

	}

	//Click listener for the delete document
	private View.OnClickListener deletePageListener= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mDocumentItemHandler!=null)
			{
				Bundle imageData = new Bundle();
				Message m = Message.obtain();
				m.arg1 = DOCUMENT_DELETE_INT;
				// The tag holds the position set in getView. It is sent as obj and also used to
				// find the document whose thumbnail path goes into the data bundle under
				// DELETE_THUMBNAIL_KEY.
				int positionInt = ((Integer) v.getTag()).intValue();
				m.obj=positionInt;

				Document doc = mdocumentList.get(positionInt);
				String documentThumbNail = null;
				if (doc.pages != null && doc.pages.size() > 0) {
					Page page=doc.pages.get(XeroxConstants.DOCUMENT_THUMBAIL_PAGE_POSITION_INT);
					documentThumbNail=ImageReadWriteManager.getFilePath(page.fileName,"thumbnail");
				}
				// A document with no pages puts a null path under the key.
				imageData.putString(DELETE_THUMBNAIL_KEY, documentThumbNail);
				m.setData(imageData);
				mDocumentItemHandler.sendMessage(m);
			}
		}
	};
}
