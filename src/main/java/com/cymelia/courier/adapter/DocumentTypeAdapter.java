/*
 * Lists document types by name in a picker, inflating the given layout for each row and putting
 * each SingleDocumentTypeResult's name into R.id.doc_type_view. Count, items and ids all come from
 * the list passed to the constructor, and ids are plain positions. For generic builds each row's
 * arrow image is also restyled through the shared StyleManager every time the row is bound.
 */
package com.cymelia.courier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalio.courier.root.R;
import com.cymelia.courier.model.server.SingleDocumentTypeResult;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.List;

public class DocumentTypeAdapter extends ArrayAdapter<SingleDocumentTypeResult> 
{
	private List<SingleDocumentTypeResult> documentResultList;
	private int viewResourceId;
	private LayoutInflater inflater;

	public DocumentTypeAdapter(Context context, int textViewResourceId,List<SingleDocumentTypeResult> documentList) 
	{
		super(context, textViewResourceId, documentList);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		documentResultList = documentList;
		viewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		// Only fresh rows are inflated; a recycled convertView keeps its widgets and has its
		// values rewritten below.
		if (view == null) 
		{
			view = inflater.inflate(viewResourceId, null);
		}
		TextView documentName = (TextView) view.findViewById(R.id.doc_type_view);
		SingleDocumentTypeResult document = this.documentResultList.get(position);
		if (document != null) 
		{
			documentName.setText(document.name);
		}

		//Apply the white-label style to the arrow image
		if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
			// Style is applied on every bind, recycled rows included, under the
			// "DocumentArrowImageObject" key with the manager's image path.
			StyleManager styleManager = StyleManager.getShared();	
			ImageView imageView1=(ImageView) view.findViewById(R.id.brand_item_arrow);
			// The tag is set just before ApplyStyle and replaces any tag the arrow view carried.
			imageView1.setTag("src");
			styleManager.ApplyStyle(imageView1,"DocumentArrowImageObject",styleManager.imagePath); 
		}

		return view;
	}

	@Override
	public int getCount() {
		return documentResultList.size();
	}

	@Override
	public SingleDocumentTypeResult getItem(int position) {
		return documentResultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change whenever the list order changes.
		return position;
	}

}
