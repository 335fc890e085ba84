/*
 * Shows job history as a list that mixes job rows and title rows. Positions in the static
 * mSeparatorsSet become separator rows showing the job's history title, and all others become job
 * rows. A job row shows the first document's name or type, the recipient, a status-prefixed date,
 * a status icon, the document count, and a delete button shown when the job asks for it. Tapping
 * delete sends the row position to the handler given to the constructor, which leaves removal to
 * its owner; the owner can later pass a new list to updateJobs. Every getView inflates a fresh
 * view and ignores the recycled one.
 */
package com.cymelia.courier.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalio.courier.root.R;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.XeroxConstants;
import com.cymelia.courier.utils.XeroxDateTimeUtils;
import com.cymelia.courier.view.RoundImageView;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * {@link HistoryAdapter} is adapter for History List
 */
public class HistoryAdapter extends ArrayAdapter<Job> {

	private int viewResourceId;
	private LayoutInflater inflater;
	private List<Job> jobs;
	boolean checkAll_flag=false;
	boolean checkItem_flag=false;
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_SEPARATOR = 1;
	/**
	 * Evaluates to 2: one view type for job rows and one for separators.
	 */
	public static final int TYPE_MAX_COUNT = TYPE_ITEM + TYPE_SEPARATOR + 1;

	private Document document;

	/**
	 * Static, so separator positions are shared by every HistoryAdapter instance and outlive any
	 * one adapter. They must be kept in step with the jobs list, because a position listed here
	 * renders as a title row whatever job sits there.
	 */
	public static TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	private Handler deleteHistoryItemHandler;
	private StyleManager styleManager = StyleManager.getShared();
	/**
	 * Initialize {@link HistoryAdapter} Object
	 */
	public HistoryAdapter(Context context, int textViewResourceId, List<Job> jobs, Handler historyDeleteHndler) {
		super(context, textViewResourceId, jobs);
		this.viewResourceId = textViewResourceId;
		// The constructor copies the caller's list, so later edits to that list do not show;
		// updateJobs instead stores the list it is given as it is.
		this.jobs = new ArrayList<Job>();
		this.jobs.addAll(jobs);
		if(historyDeleteHndler!=null){
			deleteHistoryItemHandler=historyDeleteHndler;
		}
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return mSeparatorsSet.contains(Integer.valueOf(position))?TYPE_SEPARATOR:TYPE_ITEM;
	}

	/**
	 * Title rows (separators) open nothing when tapped.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}

	public int getCount() {
		return this.jobs.size();
	}

	public Job getItem(int position) {
		return this.jobs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		private TextView documentType;
		private TextView dateTimeStamp;
		private TextView transmissionId;
		private TextView destination;
		private RoundImageView thumbnail;
		private ImageView prevTypeImg;
		private ImageView deleteHistoryBtn;
		private TextView numberOfDocuments;
		private ImageView separatorLine;
		private ImageView arrowIcon;
		protected TextView separatorTitle_txt;
		protected TextView text;
	}

	public void dynamicHistoryAdapter(String unzipingPath,
			ViewHolder viewHolder) {
	}

	public View getView(int position, View convertV, ViewGroup parent) {

		int ItemType = getItemViewType(position);

		View returnedView = null;
		// A new holder is made on every call and only attached as the view's tag; nothing here
		// reads it back.
		ViewHolder viewHolder = new ViewHolder();

		document = null;
		switch (ItemType) {
		case TYPE_ITEM:
			// Inflated with a null root, so the row layout's own layout parameters are not
			// resolved against the list.
			returnedView = inflater.inflate(viewResourceId, null,false);

			viewHolder.arrowIcon=(ImageView) returnedView.findViewById(R.id.brand_item_arrow);
			viewHolder.documentType = (TextView) returnedView.findViewById(R.id.history_item_document_type);
			viewHolder.dateTimeStamp = (TextView) returnedView.findViewById(R.id.history_item_date_time);
			viewHolder.transmissionId = (TextView) returnedView.findViewById(R.id.history_item_transimission_number);
			viewHolder.destination = (TextView) returnedView.findViewById(R.id.history_item_destination);
			viewHolder.thumbnail = (RoundImageView) returnedView.findViewById(R.id.history_thumbnail);
			viewHolder.prevTypeImg = (ImageView) returnedView.findViewById(R.id.job_preview_type_img);
			viewHolder.deleteHistoryBtn = (ImageView) returnedView.findViewById(R.id.history_remove_item_delete_icon);
			viewHolder.numberOfDocuments=(TextView) returnedView.findViewById(R.id.history_list_item_number_of_documents_txt);
			viewHolder.separatorLine = (ImageView) returnedView.findViewById(R.id.history_line);

			// Style the row from the style objects for generic builds.
			if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
				dynamicHistoryAdapter(styleManager.imagePath, viewHolder);
			} else {
				viewHolder.deleteHistoryBtn.setImageResource(R.drawable.android_landing_delete_icon);
			}

			Job job = this.jobs.get(position);
			// A null job returns the bare inflated row, without a holder tag.
			if (job == null) {
				return returnedView;
			}

			// The document shown is taken from a fixed index in documentList; a null or empty list
			// leaves it null and the type text blank.
			if (job.documentList != null && job.documentList.size() != 0) {
				document = job.documentList
						.get(XeroxConstants.DOCUMENT_FROM_DOCLIST_FOR_LANDING_SCREEN_POSITION_INT);
			}

			if (document != null && document.name != null) {
				viewHolder.documentType.setText(document.name);
			} else if (document != null && document.typeName != null) {
				viewHolder.documentType.setText(document.typeName);
			} else {
				viewHolder.documentType.setText("");
			}

			if (job != null && job.recipient != null) {

				// A whitelist email takes precedence over friendlyName1 as the destination.
				if (job.recipient.whiteListEmail != null) {
					viewHolder.destination
					.setText(job.recipient.whiteListEmail);
				} else {
					viewHolder.destination
					.setText(job.recipient.friendlyName1);
				}
			} else {
				viewHolder.destination.setText("");
			}

			XeroxDateTimeUtils dateUtil = new XeroxDateTimeUtils();

			if (job != null && job.lastModified != null) {

				String tempStr = "";

				// Example: a VERIFIED job shows "Sent: " before the date, a DRAFT one "Last
				// Updated: ", a FAILURE one "Failed: ", and any other status shows the date alone.
				switch (job.status) {
				case Job.VERIFIED:
					tempStr = "Sent: ";
					break;

				case Job.PENDING:
				case Job.SENT:
				case Job.DRAFT:
					tempStr = "Last Updated: ";
					break;

				case Job.FAILURE:
					tempStr = "Failed: ";
					break;

				default:
					break;
				}

				viewHolder.dateTimeStamp
				.setText((tempStr + dateUtil.getObsoluteDateTime(job.lastModified)));
			} else {
				viewHolder.dateTimeStamp.setText("");
			}
			if (job.status == Job.VERIFIED && job.transmissionID != null) {
				job.transmissionID.equals("");
			}

			System.out.println("Transmission ID : "+ job.transmissionID);

			setImageForType(job, viewHolder.prevTypeImg,viewHolder.numberOfDocuments);
			viewHolder.numberOfDocuments.setText(getDocumentCount(job));
			viewHolder.numberOfDocuments.bringToFront();
			// Position tag, read by deleteBtnListener and sent to the handler as it is.
			viewHolder.deleteHistoryBtn.setTag(position);
			viewHolder.deleteHistoryBtn.setOnClickListener(deleteBtnListener);
			// When the flag is false, the button keeps the visibility from the layout. Since every
			// row is freshly inflated, no earlier row's state can carry over.
			if(jobs.get(position).getHistoryDeleteBtnVisibleStatus()){
				viewHolder.deleteHistoryBtn.setVisibility(View.VISIBLE);
				viewHolder.arrowIcon.setVisibility(View.GONE);
			}
			break;
		case TYPE_SEPARATOR:
			// Separator rows only set the title taken from the job at this position.
			returnedView = inflater.inflate(R.layout.dummyrow, null);
			viewHolder.separatorTitle_txt = (TextView)returnedView.findViewById(R.id.separatorTitle_txt);
			viewHolder.separatorTitle_txt.setText(this.jobs.get(position).getHistoryTitle());
			break;
		default:
			break;
		}

		returnedView.setTag(viewHolder);

		return returnedView;
	}

	private String getDocumentCount(Job job) {
		String tempDocCount = "0";
		// Null and empty document lists both count as "0".
		if (job.documentList != null && job.documentList.size() != 0) {
			tempDocCount = Integer.toString(job.documentList.size());
		}
		return tempDocCount;
	}

	private void setImageForType(Job job, ImageView type, TextView numberOfPages) {
		// Each known status sets a drawable background, then generic builds apply the matching
		// style object over it; unknown statuses leave the image as inflated.
		switch (job.status) {
		case Job.VERIFIED:
			type.setBackgroundResource(R.drawable.android_landing_sent);
			if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
				styleManager.ApplyStyle(type,"HistoryListSentIconObject",styleManager.imagePath); 
			}
			type.bringToFront();
			break;

		case Job.PENDING:
		case Job.SENT:
			type.setBackgroundResource(R.drawable.android_landing_sending);
			if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
				styleManager.ApplyStyle(type,"HistoryListSendingIconObject",styleManager.imagePath); 
			}
			type.bringToFront();
			break;

		case Job.FAILURE:
			type.setBackgroundResource(R.drawable.android_landing_failed);
			if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
				styleManager.ApplyStyle(type,"HistoryListFailedIconObject",styleManager.imagePath); 
			}
			type.bringToFront();
			break;

		case Job.DRAFT:
			type.setBackgroundResource(R.drawable.android_landing_draft);
			if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
				styleManager.ApplyStyle(type,"HistoryListDraftIconObject",styleManager.imagePath); 
			}
			type.bringToFront();
			break;

		default:
			break;

		}

	}

	/**
	 * Redraws the list through notifyDataSetChanged, after which each row reads its delete-button
	 * status from its job again.
	 */
	public void toggleHistoryMode(boolean mode){
		notifyDataSetChanged();
	}

	public void updateJobs(List<Job> listofJobs) {
		jobs = listofJobs;
		notifyDataSetChanged();
	}

	private View.OnClickListener deleteBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(deleteHistoryItemHandler!=null){
				Message m = Message.obtain();
				// obj is the Integer position tag; arg1 is left at zero.
				m.obj =v.getTag();
				deleteHistoryItemHandler.sendMessage(m);
			}
		}
	};

}
