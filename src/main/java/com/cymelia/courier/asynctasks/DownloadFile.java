/*
 * Downloads either a style sheet JSON or a zipped language pack into app storage on a background
 * thread, then parses the style sheet and reports the outcome to a Handler. onPreExecute shows the
 * dialog and sets the static StyleManager.chkDownloadStarted flag; doInBackground fetches the
 * first URL argument and records any failure in chkDownloadxception; onPostExecute reads that
 * flag, unzips the language pack if needed, calls StyleManager.parsingJsonobject and clears
 * chkDownloadStarted. The _chkStyleSheet flag chosen at construction decides the target file and
 * whether unzipping runs. The result reaches the caller only through the Handler message's arg1
 * and arg2.
 */
package com.cymelia.courier.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.prilero.androidshared.api.http.PubKeyManager;
import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.courier.imagemanager.ApplicationManager;
import com.cymelia.whitelabel.framework.StyleManager;
import com.cymelia.whitelabel.framework.UnzipingManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class DownloadFile extends AsyncTask<String, Integer, String> {
	private static final String TAG = "DownloadFile";
	private ProgressDialog _progressDialog;
	private Handler _handle;
	private Context applicationContext;
	/**
	 * Set by every catch branch except a retried timeout; onPostExecute treats true as a failed
	 * download.
	 */
	private boolean chkDownloadxception;
	private String _clientName;
	/**
	 * True downloads the style sheet, false downloads the language pack zip.
	 */
	private boolean _chkStyleSheet;
	
	private StyleManager styleManager = StyleManager.getShared();

	/**
	 * Counts timeout retries; its value carries over between the recursive doInBackground calls of
	 * one task.
	 */
	private Integer attemptCounter = 0;
	
	/**
	 * Kept so the timeout handler can call doInBackground again with the same arguments.
	 */
	private String[] passingURL;
	public DownloadFile(boolean shouldToastWhenNoNetworkIsPresent, Context context,Handler handle,ProgressDialog dialog,boolean chkStyleSheet,String clientName) {		

		this._handle = handle;
		this._progressDialog = dialog;
		this.applicationContext = context;
		_chkStyleSheet = chkStyleSheet;
		this._clientName = clientName;
	
	}
	
	/**
	 * Before starting background thread Show Progress Dialog
	 * */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		MMLogger.logInfo(TAG, "Status onPreExecute-- Start Downloading...");
			
		// Static flag, so other code can see a download is running; onPostExecute resets it.
		StyleManager.chkDownloadStarted = true;
		//show Dialog while downloading
		if(_progressDialog!=null){
			_progressDialog.show();
		}
		
		
	}
	
	/**
	 * Downloading file in background thread
	 * */
	@Override
	protected String doInBackground(String... sUrl) {
		MMLogger.logInfo(TAG, "doInBackground -- called");
		// Only sUrl[0] is downloaded; any further URLs are ignored.
		passingURL = sUrl; 
		try {
			
			//get path of the application(Application context Alias)
			File appRoot = applicationContext.getFilesDir();
			// For client "abc" this gives <filesDir>/abc/en-US/, where the style sheet is written.
			String downloadPath = appRoot.toString() + "/" + _clientName + "/en-US/";
			MMLogger.logInfo(TAG, "downloadPath:::" + downloadPath);

		   
			// A failure while setting up the pinned TLS context is only printed, and the download
			// still goes ahead.
			try{
				//code to authenticate the handshake with the server
				   // pin the admin portal's public key
				   TrustManager[] tm = new TrustManager[1];
				   tm[0] = new PubKeyManager(ApplicationManager.getAppContext().getResources().getString(R.string.url_adminportal));
				   SSLContext ctx = SSLContext.getInstance("TLS");
				   ctx.init(null, tm, null);
				   // Replaces the process-wide default factory, so later HttpsURLConnections are
				   // affected too, not only this one.
				   HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
				
			}catch (Exception e) {
					e.printStackTrace();
			}	
					
			URL url = new URL(sUrl[0]);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Connect and read timeouts raise SocketTimeoutException, which the retry branch below
			// handles.
			connection.setConnectTimeout(20000);     // 20 Seconds
			connection.setReadTimeout(15000);        // 15 Seconds
			connection.connect();
			
			MMLogger.logInfo(TAG,"doInBAckground connection.getResponse::"+connection.getResponseCode());

			// this will be useful so that you can show a typical 0-100% progress bar
			int fileLength = connection.getContentLength();

			File file= null;

			
			// The style sheet goes straight into the client's en-US folder, which FileOutputStream
			// needs to exist already; otherwise the general catch flags failure.
			if(_chkStyleSheet==true)	{// if style sheet
				 file = new File(downloadPath,"android_safecourier_stylesheet.json");

			}else{ //Language Pack

				 // The zip lands at the storage root, where initiateUnzipping expects it as
				 // en-US.zip.
				 file = new File(appRoot,"en-US.zip");

			}
			// download the file
			OutputStream output = null;
			InputStream input = null;
			try {
			output = new FileOutputStream(file);
			
			input = new BufferedInputStream(connection.getInputStream());
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			// Reads up to 1024 bytes per pass until read returns -1 at end of stream.
			while ((count = input.read(data)) != -1) {
				total += count;
				// publishing the progress....
				publishProgress((int) (total * 100 / fileLength));
				output.write(data, 0, count);
			}
			
			output.flush();
			} finally {
				// Streams and connection are closed on success and on failure alike.
				try {
					if(output!=null){
						output.close();
					}
				} finally {
					try {
						if(input!=null){
							input.close();
						}
					} finally {
						// Nested finally blocks make sure a failing close of one stream still
						// closes the other and disconnects.
						connection.disconnect();
					}
				}
			}
			
		} catch (MalformedURLException e) {
			chkDownloadxception = true;
			MMLogger.logError(TAG, "Download File--do in background-- MalformedURLException");
			e.printStackTrace();
		} catch (ConnectException e) {
			// Connection-level failures also set the shared StyleManager flag so other code can
			// tell a network problem from other errors.
			styleManager.connectionException = true;
			chkDownloadxception = true;
			MMLogger.logError(TAG, "Download File--do in background-- ConnectException");
			e.printStackTrace();
			
		} catch (SocketException e) {
			chkDownloadxception = true;
			styleManager.connectionException = true;
			MMLogger.logError(TAG, "Download File--do in background-- SocketException");
			e.printStackTrace();
		
		}catch (SocketTimeoutException e) {

			// retry a few times before giving up
			if(attemptCounter<=2){
				MMLogger.logInfo(TAG,"Download File--attemptCounter:"+attemptCounter);
				attemptCounter++;
				MMLogger.logInfo(TAG,"Download File--sUrl:"+passingURL[0]);
				// Retries while the counter is 0, 1 or 2 before incrementing, so up to three
				// retries follow the first attempt; a fourth timeout sets chkDownloadxception.
				doInBackground(passingURL);
			}else{
				
				chkDownloadxception = true;
			}
			
			MMLogger.logError(TAG, "Download File--do in background-- SocketTimeoutException --attemptCounter::"+attemptCounter+"checkDownloadxception:"+chkDownloadxception);
			e.printStackTrace();
		
		}catch (Exception e) {
			chkDownloadxception = true;
			MMLogger.logError(TAG, "Download File--do in background-- General Exception");
			e.printStackTrace();
		}
		// The result string is unused; the outcome travels through chkDownloadxception instead.
		return null;
	}
	
	/**
	 * Updating progress bar
	 * */
	@Override
	protected void onProgressUpdate(Integer... progress) {
        	MMLogger.logInfo(TAG, " Download in Progress::"+progress[0]);
        
	}
	
	/**
	 * After completing background task Dismiss the progress dialog
	 * **/
	@Override
	protected void onPostExecute(String file_url) {
		
		boolean chkDownloadCmpt = false;
		// Starts true so the style sheet path, which never unzips, counts as complete.
		boolean unzipped = true;

 		if (chkDownloadxception == false) { //Successfully downloaded 
 			
 			if(_chkStyleSheet==false){

 				MMLogger.logInfo(TAG, "onPostExecute-- Initiate Unzip..._clientName:"+_clientName);
				// Initiate the unzipping. A package that cannot be fully unpacked fails the download.
				unzipped = initiateUnzipping(_clientName);
				
			}
 			UnzipingManager unzipingManager = new UnzipingManager();

			String destinationFilePath = applicationContext.getFilesDir().toString()+"/"+_clientName;
			// The style sheet is read and parsed after both kinds of successful download, not only
			// after a style sheet download.
			String jsonString = unzipingManager.readFromSD(destinationFilePath);
			styleManager.parsingJsonobject(jsonString);
			chkDownloadCmpt = unzipped;
		}else{
			chkDownloadCmpt = false;		
		}

 		// Cleared before the message is sent so a receiving handler sees no download in progress.
 		StyleManager.chkDownloadStarted = false;
		// arg1 holds 1 for success or 0 for failure, and arg2 holds 1 for a style sheet or 0 for a
		// language pack.
		sendMessage(chkDownloadCmpt,_chkStyleSheet);//tells the handler whether loading completed or failed

		try {
			//close  Dialog
			if(_progressDialog!=null){
				_progressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MMLogger.logError(DownloadFile.class.getSimpleName(),
					"Attempted to use handler but error occurred.  Will continue.  ",
					e);
		}
		
	
	}	
	 /**
	  * Does nothing when no Handler was supplied.
	  */
	 private void sendMessage(Boolean result,Boolean _chkStyleSheet) {

	        if (_handle != null) {
	            Message m = Message.obtain();
	            if(result==true){
	            	m.arg1=1;			
	            }else{
	            	m.arg1=0;
	            }
	           if(_chkStyleSheet==true){
	        	   m.arg2=1;
	           }else{
	        	   m.arg2=0;
	           }		            
	            _handle.sendMessage(m);
	        }
	    }
	 
	 //Method initiates Unzip Process
		public  boolean initiateUnzipping(String clientName){
			
			MMLogger.logInfo(TAG, "Download file-- initiateUnzipping process...clientName"+clientName);
			// Paths mirror those in doInBackground: <filesDir>/en-US.zip unpacks into
			// <filesDir>/<clientName>/en-US.
			String sandBoxPath = applicationContext.getFilesDir().toString();
			String sourceFilePath = sandBoxPath+"/en-US.zip";
			String destinationFilePath = sandBoxPath+"/"+clientName;
			UnzipingManager unzipingManager = new UnzipingManager();
			File path = new File(destinationFilePath+"/en-US");
			// Removes the previous pack so no stale files remain beside the new ones.
			unzipingManager.deleteDirectory(path);
			// The parent must be created first because createDirectory makes only one level.
			createDirectory(destinationFilePath);
			createDirectory(destinationFilePath+"/en-US");
			boolean unzipped = unzipingManager.unzipContent(sourceFilePath, destinationFilePath+"/en-US");
			File fileZrip = new File(applicationContext.getFilesDir().toString() +"/en-US.zip");
			// The zip is deleted whether or not unzipping succeeded, so a failed pack must be
			// downloaded again.
			boolean result = fileZrip.delete(); 
			MMLogger.logInfo(TAG, "Unziping Complete--Download Zip file deleted::"+result);
			return unzipped;

		} 
		
		//creates the directory if it does not exist yet

		public void createDirectory(String directoryPathName) {
			File theDirectory = new File(directoryPathName);
			boolean result;

			if (!theDirectory.exists()) { //if directory not present
				MMLogger.logInfo(TAG, "Download File - Directory does not Exists Create it!");
				// mkdir creates only the last path element and returns false if the parent is
				// absent.
				result = theDirectory.mkdir();
				if (result) { // if directory is created
						MMLogger.logInfo(TAG, "Download File- Directory Created! So,Start unzip!");
					}
				 
			} else {
				MMLogger.logInfo(TAG, "Download File - Directory Exists No need to create!");
			}
		}		
}
