/*
 * An AsyncTask that forwards its UI-thread callbacks for pre-execute, progress, completion and
 * cancellation to an AsyncTaskDelegate. With no delegate set, each callback does nothing.
 */
package com.cymelia.courier.imageprocess;

import android.os.AsyncTask;

public abstract class DelegatingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	
	private AsyncTaskDelegate<Params, Progress, Result> delegate;
	
	/**
	 * Set this before execute, or onPreExecute finds no delegate to call.
	 */
	public void setDelegate(final AsyncTaskDelegate<Params, Progress, Result> summaryActivity) {
		this.delegate = summaryActivity;
	}
	
	@Override
	protected void onPostExecute(final Result result) {
		if (delegate != null)
			delegate.onPostExecute(result);
	}
	
	@Override
	protected void onCancelled(final Result result) {
		if (delegate != null)
			delegate.onCancelled(result);
	}
	
	@Override
	protected void onPreExecute() {
		if (delegate != null)
			delegate.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(final Progress... values) {
		if (delegate != null)
			delegate.onProgressUpdate(values);
	}
}
