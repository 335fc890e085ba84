/*
 * Lists recent recipients in a ListView. A whitelisted recipient's row shows the email in blue;
 * any other row shows the two friendly names, trimmed, in the normal list text color. The adapter
 * reads from its own list rather than ArrayAdapter's storage, so getCount, getItem and getItemId
 * are overridden to use it. Rows are recycled through convertView.
 */
package com.cymelia.courier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.courier.model.xerox.RecentRecipient;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.List;

public class RecentRecipientListAdapter extends ArrayAdapter<RecentRecipient> {

	private List<RecentRecipient> recentRecipientResultsList;
	private int viewResourceId;
	private LayoutInflater inflater = null;
	private Context context;
	
	public RecentRecipientListAdapter(Context context, int textViewResourceId, List<RecentRecipient> recentRecipientResultsList) {
		// No list is passed to ArrayAdapter, so its internal list stays empty. The count and item
		// methods are overridden to read recentRecipientResultsList instead.
		super(context, textViewResourceId);
		this.context = context;
		// Calling size() here means a null list fails at construction, so callers must pass a
		// list.
		MMLogger.logInfo("RecentRecipientResultsList: Size", String.valueOf(recentRecipientResultsList.size()));
		this.recentRecipientResultsList = recentRecipientResultsList; 
		this.viewResourceId = textViewResourceId;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return recentRecipientResultsList.size();
	}

	@Override
	public RecentRecipient getItem(int position) {
		return recentRecipientResultsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row;
		row = convertView;
		if (row == null) {
			// Inflated without a parent, so the row gets no layout params from the list at
			// inflation.
			row = inflater.inflate(viewResourceId, null);
		}
		TextView recipientNameTV = (TextView) row.findViewById(R.id.brand_list_item_txt);
		TextView recipientFriendlyName2TV = (TextView) row.findViewById(R.id.recent_recipient_list_item_friendly_name_2_txt);
		ImageView arrow = (ImageView) row.findViewById(R.id.brand_item_arrow);
		ImageView separateLine = (ImageView) row.findViewById(R.id.history_line);
		RecentRecipient recipient = recentRecipientResultsList.get(position);

		// For GENERIC builds the style is reapplied on every call, recycled rows included.
		StyleManager styleManager = StyleManager.getShared();
		if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC){
			styleManager.ApplyStyle(separateLine, "DestinationSeparateLineObject", styleManager.imagePath);
			styleManager.ApplyStyle(arrow, "ArrowImageObject", styleManager.imagePath);
		}

		if (recipient != null) {

			// For whitelisted recipients the second name is cleared. The email replaces the name
			// only when it is not empty.
			if (recipient.isWhiteList) {

				recipientFriendlyName2TV.setText("");

				if (recipient.whiteListEmail.length() > 0) {

					recipientNameTV.setText(recipient.whiteListEmail);
					recipientNameTV.setTextColor(context.getResources().getColor(R.color.blue));

				}

			}else {

				if (recipient.friendlyName1 != null) {
					recipientNameTV.setText(recipient.friendlyName1.trim());
					// In this branch isWhiteList is false, so both color ternaries resolve to
					// list_item_text_color.
					recipientNameTV.setTextColor(recipient.isWhiteList ? context.getResources().getColor(R.color.blue) : context.getResources().getColor(R.color.list_item_text_color));
				}

				if (recipient.friendlyName2 != null) {
					recipientFriendlyName2TV.setText(recipient.friendlyName2.trim());
					recipientFriendlyName2TV.setTextColor(recipient.isWhiteList ? context.getResources().getColor(R.color.blue)
							: context.getResources().getColor(R.color.list_item_text_color));
				}
			}
		}
		return row;
	}
}
