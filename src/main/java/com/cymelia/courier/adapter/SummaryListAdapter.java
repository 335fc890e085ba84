/*
 * Lists a job's documents. Each row shows the document type, its page count and a thumbnail from
 * one of its pages, and the first row also shows a submission ID. A fresh row is inflated on every
 * getView call. Thumbnails are loaded only while the status given to the constructor equals
 * Job.DRAFT: the adapter first checks the application's memory cache and otherwise starts a
 * CacheImageLoader in the background. The row type comes from the static mSeparatorsSet, which all
 * instances share.
 */
package com.cymelia.courier.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.courier.asynctasks.CacheImageLoader;
import com.cymelia.courier.imagemanager.ApplicationManager;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.Page;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.ImageReadWriteManager;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.XeroxConstants;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class SummaryListAdapter extends ArrayAdapter<Document> {

	private List<Document> mdocumentList;
	private int viewResourceId;
	boolean checkAll_flag = false;
	boolean checkItem_flag = false;
	private LayoutInflater inflater;
	private int jobStatus;
	private List<Job> jobs;

	/**
	 * Points to the page-count view of the most recently built row, because getView reassigns it
	 * on each call. dynamicHistoryAdapter styles only that one view.
	 */
	private TextView numberOfPages;
	private TextView numberOfContent;


	private Context mcontext;
	private ApplicationManager refApplicationManager;
	private final String TAG = "ContentTypeAdapter";
	private List<String> transmission_Ids;
	private ImageReadWriteManager mImgReadWiteManager;
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_SEPARATOR = 1;
	/**
	 * There are two view types, 0 and 1, and getItemViewType must return a value below this count.
	 */
	public static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	private StyleManager styleManager = StyleManager.getShared();
	/**
	 * Static, so the positions stored here apply to every SummaryListAdapter instance.
	 */
	public static TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	public SummaryListAdapter(Context context, int textViewResourceId,
                              List<Document> documents, List<String> transission_Ids, int status) {
		// No list is given to ArrayAdapter; the count and items come from mdocumentList.
		super(context, textViewResourceId);
		mdocumentList = documents;
		jobStatus = status;
		this.viewResourceId = textViewResourceId;
		jobs = new ArrayList<Job>();
		jobs.addAll(jobs);
		refApplicationManager = (ApplicationManager) context.getApplicationContext();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mcontext = context;
		transmission_Ids = transission_Ids;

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
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Applies two named styles from the given path to numberOfPages. That field is null until some
	 * row has been built.
	 */
	public void dynamicHistoryAdapter(String unzipingPath){
		styleManager.ApplyStyle(numberOfPages, "jobDetailsNumberOfDocumentsTxtObject", unzipingPath);
		styleManager.ApplyStyle(numberOfPages, "textColorOnAssetColorObject", unzipingPath);

	}

	@Override
	public View getView(final int position, View convertV, ViewGroup parent) {
        int  ItemType = getItemViewType(position);
		View view = null;
		// A new holder is made on every call and convertV is never reused, so each call inflates a
		// new row.
		ViewHolder viewHolder = new ViewHolder();

		switch (ItemType) {

			case TYPE_SEPARATOR:
				break;

			case TYPE_ITEM:
				view = inflater.inflate(viewResourceId, null, false);

				viewHolder.documentType = (TextView) view.findViewById(R.id.summary_content_details);
				viewHolder.thumbnail = (ImageView) view.findViewById(R.id.summary_thumbnail);
				viewHolder.prevTypeImg = (ImageView) view.findViewById(R.id.summary_content_type_img);
				viewHolder.transmissionIds = (TextView) view.findViewById(R.id.summary_transimission_number);
				numberOfPages = (TextView) view.findViewById(R.id.summary_no_of_pages);

				if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
					viewHolder.thumbnail.setTag("src");
					styleManager.ApplyStyle(viewHolder.thumbnail, "DocumentIconObject", styleManager.imagePath);
					styleManager.ApplyStyle(numberOfPages, "DocContentItemNumberTextObject", styleManager.imagePath);
					styleManager.ApplyStyle(viewHolder.prevTypeImg, "SummaryFrameLayoutObject", styleManager.imagePath);

				}

				Document doc = mdocumentList.get(position);
				// A row whose document is null or has no pages keeps the layout's default text and
				// thumbnail.
				if (doc != null && doc.pages != null && !doc.pages.isEmpty()) {
					numberOfPages.setText(String.valueOf(doc.pages.size()));
					viewHolder.documentType.setText(doc.typeName);
					// The ID appears only on the first row, taken from transmission_Ids.get(0). An
					// empty ID list shows no ID.
					if(transmission_Ids.size() != 0 && position == 0) {
						viewHolder.transmissionIds.setVisibility(View.VISIBLE);
						viewHolder.transmissionIds.setText("Submission ID: " + transmission_Ids.get(position));
					}
                    // The page at the fixed index
                    // XeroxConstants.DOCUMENT_THUMBAIL_PAGE_POSITION_INT supplies the thumbnail,
                    // so the document needs more pages than that index.
                    Page p = doc.pages.get(XeroxConstants.DOCUMENT_THUMBAIL_PAGE_POSITION_INT);

					// Thumbnails are only loaded for jobs in status 7
					if (jobStatus == Job.DRAFT) {
						// Layout dimensions are converted from pixels to dp; for example, 120 px
						// at density 2.0 gives 60.
						int requiredWidth = (int) ( mcontext.getResources().getDimension(R.dimen.summary_thumbnail_layout_width) / mcontext.getResources().getDisplayMetrics().density);
						int  requiredHeight = (int) ( mcontext.getResources().getDimension(R.dimen.summary_thumbnail_layout_height) / mcontext.getResources().getDisplayMetrics().density);
						loadBitmap(ImageReadWriteManager.getFilePath(p.fileName, "thumbnail"),
								viewHolder.thumbnail, requiredWidth, requiredHeight);
					}
				}
                // Raises the page count above its sibling views in the parent's drawing order.
                numberOfPages.bringToFront();
				break;

		}
		// The holder is attached to the row as its tag.
		view.setTag(viewHolder);
		return view;
	}



	@TargetApi(11)
	public void loadBitmap(String filpath, ImageView imageView, int requiredWidth, int requiredHeight) {
		
		// The memory cache is keyed by file path. A hit sets the bitmap at once, with no
		// background task.
		Bitmap bitmap = refApplicationManager.getBitmapFromMemCache(filpath);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			MMLogger.logInfo(TAG, "Loading from cache" + filpath);
		} else {

			MMLogger.logInfo(TAG, "Creating Bitmap " + filpath);
			CacheImageLoader imageLoader = new CacheImageLoader(mcontext, imageView, requiredWidth, requiredHeight);
			// Uses the parallel executor on API 11 and later and plain execute below that, the
			// same choice as PagesAdapter.loadBitmap.
			if (Build.VERSION.SDK_INT >= 11)
				imageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filpath);
			else
				imageLoader.execute(filpath);
		}

	}

	static class ViewHolder{
		private TextView documentType;
		protected TextView separatorTitle_txt;
		protected TextView text;
		private TextView transmissionIds;
		private ImageView prevTypeImg;
		private ImageView thumbnail;
	}

	/**
	 * Replaces the job list, and notifyDataSetChanged makes the list rebuild its rows.
	 */
	public void updateJobs(List<Job> jobs) {
		this.jobs = jobs;
		notifyDataSetChanged();
	}

}
