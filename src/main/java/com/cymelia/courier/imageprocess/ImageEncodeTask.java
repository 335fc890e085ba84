package com.cymelia.courier.imageprocess;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * The class has no public constructor, and its background work returns null.
 */
public class ImageEncodeTask extends AsyncTask<String, Void, Boolean> {

	private static final Context Context = null;
	/**
	 * The ProgressDialog is created with a context that is always null.
	 */
	private ProgressDialog prograssDialog = new ProgressDialog(Context);

	private ImageEncodeTask() {

	}

	@Override
	protected Boolean doInBackground(final String... params) {

		return null;
	}

}
