/*
 * Base for background tasks that take MMAbstractDataRequest objects and yield an MMDataResult. On
 * the UI thread, before the work starts, it can warn that the device has no network.
 */
package com.cymelia.courier.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jallalio.courier.root.R;
import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMNetworkConnection;

/**
 * Base of the tasks that run data requests in the background; toasts, when asked to, that no
 * network is present.
 */
public abstract class MMAbstractDataApiAsyncTask extends
		AsyncTask<MMAbstractDataRequest, Void, MMDataResult<?>> {

	protected Context context;
	private boolean shouldToastWhenNoNetworkIsPresent;

	public MMAbstractDataApiAsyncTask(Context context,
			boolean shouldToastWhenNoNetworkIsPresent) {
		this.context = context;
		this.shouldToastWhenNoNetworkIsPresent = shouldToastWhenNoNetworkIsPresent;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// This is only a warning: the task is not cancelled, so doInBackground still runs with no
		// connection.
		if (shouldToastWhenNoNetworkIsPresent
				&& !MMNetworkConnection.isConnected(context)) {
			Toast.makeText(context, R.string.no_network_available_msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected MMDataResult<?> doInBackground(MMAbstractDataRequest... params) {
		// As written this yields null, so onPostExecute gets null unless a subclass overrides
		// doInBackground.
		return null;
	}

	@Override
	protected void onPostExecute(MMDataResult<?> result) {
		super.onPostExecute(result);
	}
}
