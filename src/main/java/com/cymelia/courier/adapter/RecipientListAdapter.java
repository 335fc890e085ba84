/*
 * Shows Recipient items in the same row layout as the recent-recipient list. Whitelisted entries
 * show their email, colored according to the build type; all other entries show the two trimmed
 * friendly names. The list is passed to ArrayAdapter and also kept in a field, so the overridden
 * count and item methods read the same list that ArrayAdapter holds.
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
import com.cymelia.courier.model.xerox.Recipient;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.List;

public class RecipientListAdapter extends ArrayAdapter<Recipient> {

	private List<Recipient> recentRecipientResultsList;
	private int viewResourceId;
	private LayoutInflater inflater = null;
	private Context context;

	public RecipientListAdapter(Context context, int textViewResourceId, List<Recipient> recentRecipientResultsList) {
		// Unlike RecentRecipientListAdapter, the list also goes to ArrayAdapter. ArrayAdapter's
		// add or remove therefore change the same list that getCount reads.
		super(context, textViewResourceId, recentRecipientResultsList);
		MMLogger.logInfo("RecentRecipientResultsList: Size", String.valueOf(recentRecipientResultsList.size()));
		this.context = context;
		this.recentRecipientResultsList = recentRecipientResultsList; 
		this.viewResourceId = textViewResourceId;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return recentRecipientResultsList.size();
	}

	@Override
	public Recipient getItem(int position) {
		return recentRecipientResultsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Inflated without a parent, so no list layout params are applied at inflation.
			row = inflater.inflate(viewResourceId, null);
		}
		TextView recipientNameTV = (TextView) row.findViewById(R.id.brand_list_item_txt);
		TextView recipientFriendlyName2TV = (TextView) row.findViewById(R.id.recent_recipient_list_item_friendly_name_2_txt);
		Recipient recipient = recentRecipientResultsList.get(position);
		ImageView arrow = (ImageView) row.findViewById(R.id.brand_item_arrow);
		ImageView separateLine = (ImageView) row.findViewById(R.id.history_line);

		StyleManager styleManager = StyleManager.getShared();

		if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
		{
			styleManager.ApplyStyle(separateLine, "DestinationSeparateLineObject", styleManager.imagePath);
			styleManager.ApplyStyle(arrow, "ArrowImageObject", styleManager.imagePath);
		}	

		if (recipient != null) {

			if (recipient.isWhiteList) {
				recipientFriendlyName2TV.setText("");
				// Both null and empty emails skip the name update.
				if (recipient.whiteListEmail != null && recipient.whiteListEmail.length() > 0) {

					recipientNameTV.setText(recipient.whiteListEmail);

					// The email color depends on the build type. GENERIC styles it with assetColor
					// and imagePath, BRANDED uses assetColor with no path, and all other builds
					// use R.color.blue.
					if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
					{
						styleManager.ApplyStyle(recipientNameTV, styleManager.assetColor, styleManager.imagePath);
					}
					else if (MMPrefs.BUILD_TYPE == ApplicationType.BRANDED) 
					{
						styleManager.ApplyStyle(recipientNameTV, styleManager.assetColor, null);
					} 
					else 
					{
						recipientNameTV.setTextColor(context.getResources().getColor(R.color.blue));
					}
				} 

			}else {
				// Friendly names are trimmed and shown in list_item_text_color; a null name leaves
				// its view unchanged.
				if (recipient.friendlyName1 != null) {
					recipientNameTV.setText(recipient.friendlyName1.trim());
					recipientNameTV.setTextColor(context.getResources().getColor(R.color.list_item_text_color));
				}

				if (recipient.friendlyName2 != null) {
					recipientFriendlyName2TV.setText(recipient.friendlyName2.trim());
					recipientFriendlyName2TV.setTextColor(context.getResources().getColor(R.color.list_item_text_color));
				}
			}	
		}
		return row;
	}
}
