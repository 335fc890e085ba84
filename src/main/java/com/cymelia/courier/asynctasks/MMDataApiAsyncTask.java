/*
 * Runs a data request on a background thread and hands the result to a Handler, showing an
 * optional progress dialog while it runs. onPreExecute shows the dialog, doInBackground executes
 * the request through its own requestDelegate, and onPostExecute sends the result as Message.obj
 * and then cancels the dialog. Errors from showing or cancelling the dialog are caught so they
 * never stop the result from being delivered.
 */
package com.cymelia.courier.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMLogger;

public class MMDataApiAsyncTask extends MMAbstractDataApiAsyncTask {

	private ProgressDialog _progressDialog;
	private Handler _handle;

	public MMDataApiAsyncTask(boolean shouldToastWhenNoNetworkIsPresent,
            Context context,Handler handle,ProgressDialog dialog) {
		super(context,shouldToastWhenNoNetworkIsPresent);
		this._handle = handle;
		this._progressDialog = dialog;
	}
	
	/**
	 * Before starting background thread Show Progress Dialog
	 * */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
		
		try {
			//show Dialog while the request runs
			if(_progressDialog!=null){
				_progressDialog.show();
			}
		} catch (Exception e) {

		}
	}
	
	@Override
	protected MMDataResult<?> doInBackground(MMAbstractDataRequest... params) {
		super.doInBackground(params);

		// Only the first request is executed; a null array or null first element yields a null
		// result, which is still sent to the handler.
		return (params != null && params[0] != null) ? params[0].requestDelegate
				.execute(params[0]) : null;
	}

	@Override
	protected void onPostExecute(MMDataResult<?> result) {
		super.onPostExecute(result);
	
		// The message goes out before the dialog is cancelled, so a failing cancel cannot block
		// delivery.
		sendMessage(result);
		try {
			//close  Dialog
			if(_progressDialog!=null){
				_progressDialog.cancel();
			}
		} catch (Exception e) {
			MMLogger.logError(MMDataApiAsyncTask.class.getSimpleName(),
					"Attempted to use handler but error occurred.  Will continue.  ",
					e);
		}
	}
	
	 private void sendMessage(MMDataResult<?> result) {

	        if (_handle != null) {
	            Message m = Message.obtain();
	            // obj may be null; the receiving Handler must check for that.
	            m.obj = result;	            		            
	            _handle.sendMessage(m);
	        }
	    }
}
