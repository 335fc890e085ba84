/*
 * Shows a list of Brand objects, one text row each, by inflating the layout passed as
 * textViewResourceId and writing each brand's client_name into R.id.brand_list_item_txt. getCount,
 * getItem and getView all read the list given to the constructor. Changes made to that list
 * therefore show after notifyDataSetChanged.
 */
package com.cymelia.courier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.courier.model.xerox.Brand;

import java.util.List;

public class BrandListAdapter extends ArrayAdapter<Brand> 
{
	private List<Brand> brandResultsList;
	private int viewResourceId;
	private LayoutInflater inflater = null;;
	private Context context;
	
	public BrandListAdapter(Context context,int textViewResourceId,List<Brand> brandResults)
	{
		super(context,textViewResourceId, brandResults);
		// Reads brandResults.size() before anything else, so a null list throws here.
		MMLogger.logInfo("brandResultsList: Size", String.valueOf(brandResults.size()));
		this.context=context;
		brandResultsList=brandResults;
		this.viewResourceId=textViewResourceId;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() 
	{
		return this.brandResultsList.size();
	}
	@Override
	public Brand getItem(int position) 
	{
		return this.brandResultsList.get(position);
	}
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view=convertView;
		if(view==null)
		{
			// A recycled row is reused as it is; only fresh rows are inflated, and they get no
			// parent.
			view=inflater.inflate(viewResourceId, null);
		}
		TextView recipientName=(TextView)view.findViewById(R.id.brand_list_item_txt);
		Brand brand=this.brandResultsList.get(position);
		if(brand.client_name!=null)
		{
			recipientName.setText(brand.client_name);
		}
		else
		{
			// Rows whose client_name is null show this fixed text instead of an empty line.
			recipientName.setText("Respone not found");
		}
		recipientName.setTextColor(context.getResources().getColor(
				R.color.list_item_text_color));
		return view;
	}
}
