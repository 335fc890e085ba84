/*
 * Callbacks that a DelegatingAsyncTask forwards to, one for each AsyncTask lifecycle method of the
 * same name.
 */
package com.cymelia.courier.imageprocess;

public interface AsyncTaskDelegate<Params, Progress, Result> {

	public void onPostExecute(Result result);

	public void onCancelled(Result result);

	public void onProgressUpdate(Progress... values);
	
	public void onPreExecute();

}
