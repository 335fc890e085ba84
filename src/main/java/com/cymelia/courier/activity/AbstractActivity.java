/*
 * Base activity for the app's screens: it wires an action bar helper into the lifecycle, marks the
 * window secure, reads the save-as-draft preference, and offers shared dialogs, storage checks and
 * job requests. Job work builds an MMRequestJob or MMRequestSaveJob with a JobBuilder delegate and
 * runs it through MMDataApiAsyncTask, which hands an MMDataResult to the given Handler as msg.obj.
 * Deleting chains two requests: deleteJobHandler dismisses the stored deleteJobDialog and fetches
 * the job again, then navAfterDeleteJobHandler picks the next screen from whether the job still
 * exists. Subclasses must set currentJob before calling the delete, save or get methods, since
 * they read its id.
 */
package com.cymelia.courier.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;
import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelper;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.builder.JobBuilder.MMRequestJobType;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.service.UploadService;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.view.CustomDialog;
import com.cymelia.courier.view.CustomToast;
import com.cymelia.whitelabel.framework.StyleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * This base class is used to handle some of the basic activity functionality
 * and can further be extended as per the need of this application
 */
public abstract class AbstractActivity extends Activity {
	
	//Variables Declaration
	
	protected Job currentJob;
	/**
	 * Assigned by each delete click just before its request runs, so deleteJobHandler can dismiss
	 * it when the result arrives.
	 */
	protected DialogInterface deleteJobDialog;
	/**
	 * Mirrors the toggle in the sent dialog; read only when its OK button is pressed.
	 */
	protected boolean deleteToggleBtnStatus;
	/**
	 * Taken from the AUTO_LAUNCH extra in onCreate and forwarded to DocumentsActivity after a
	 * delete when it equals INTENT_FROM_AUTO_ACTIVITY, ignoring case.
	 */
	private String autoLaunchFlag;

	/**
	 * Stored under Favourite_saveAsDraft in ClientSelectedPref, false when absent; decides whether
	 * the up-button dialogs offer save as draft and where navigation goes after a delete.
	 */
	private boolean saveAsDraftStatus;

	/**
	 * Holds the last dialog built by either up-button method.
	 */
	private CustomDialog dialog;

	private StyleManager styleManager = StyleManager.getShared();
	  /**
	   * Built in the field initializer from this activity; onCreate, onPostCreate, the menu
	   * inflater, options menu and title callbacks all forward to it.
	   */
	  final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);
	/**
	 * Handler which deletes the current job
	 */
	private Handler deleteJobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The confirm dialog stays open while the delete request runs and is closed only here,
			// once the result is back.
			deleteJobDialog.dismiss();

			// The job is fetched again after the delete to learn whether it survived; a
			// DeleteDocument request removes one document and leaves the job in place.
			String jobId = ((MMDataResult)msg.obj).jobId;
			
			MMRequestJob jobRequest = new MMRequestJob();
			jobRequest.jobId = jobId;
			jobRequest.requestDelegate = new JobBuilder();
			jobRequest.requestType = MMRequestJobType.GetJob;

			// No progress dialog for this follow-up fetch; its result goes to
			// navAfterDeleteJobHandler.
			new MMDataApiAsyncTask(false, getApplicationContext(),
					navAfterDeleteJobHandler, null)
					.execute(jobRequest);
		}
	};

	/**
	 * Handler which handles the navigation flow after job deletion
	 */
	private Handler navAfterDeleteJobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Null data means the job no longer exists.
			Job cJob = (Job)((MMDataResult)msg.obj).theData;
			
			SharedPreferences sharedPreferences = getSharedPreferences("ClientSelectedPref", Context.MODE_PRIVATE);
			// The preference is read again here, so the value stored now decides the route rather
			// than the one read in onCreate.
			saveAsDraftStatus = sharedPreferences.getBoolean("Favourite_saveAsDraft", false);
			
			// Job still present and drafts off leads to the documents screen; job present with
			// drafts on, or job gone, leads home and finishes this screen.
			if(cJob!=null){
				if(!saveAsDraftStatus){
					// Finishes the tracked screens first, so the documents screen starts without
					// old ones behind it.
					clearingActivityStack();
					Intent intent = new Intent(getApplicationContext(),
							DocumentsActivity.class);
				intent.putExtra("NAVIGATION_FROM", "INTENT_FROM_PAGES_ACTIVITY");
				
				if(autoLaunchFlag!=null && autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY"))
					intent.putExtra("AUTO_LAUNCH", "INTENT_FROM_AUTO_ACTIVITY");

					// The job id comes from this activity's own intent extras, not from the
					// fetched job.
					intent.putExtra("job_id", getIntent().getStringExtra("job_id"));
				// CLEAR_TOP reuses an existing DocumentsActivity in the task and drops anything
				// above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				
				}
				else{
					startHomeActivity();
					finish();
				}
			}else{
				startHomeActivity();
				finish();
				
			}
		}
	};

	/**
	 * Handler which is used to access data api for deleting job
	 */
	private Handler deleteFromPageJobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Handler which is used to handle the Job data
	 */
	private Handler getJobsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			ArrayList<Job> jobs = new ArrayList<Job>();
			ArrayList<Job> updatejobs = new ArrayList<Job>();
			
			// Unchecked cast: the all-jobs request delivers a list of jobs in theData.
			MMDataResult<ArrayList<Job>> jobResult = (MMDataResult<ArrayList<Job>>) msg.obj; //get data from all jobs request

			jobs.clear();
			// Null data leaves the list empty, so the loop below does nothing.
			if(jobResult.theData != null) jobs.addAll(jobResult.theData);
			
			updatejobs.clear();
			for (int i = 0; i < jobs.size(); i++) {
				Job localJob = jobs.get(i);
				
				// GENERIC builds keep jobs whose recipient shortClientName matches the style
				// manager's client name ignoring case; BRANDED builds keep jobs whose recipient id
				// is non-empty; null jobs or recipients are skipped in both.
				if(MMPrefs.BUILD_TYPE==ApplicationType.GENERIC && localJob != null && localJob.recipient != null && styleManager.clientName.equalsIgnoreCase(localJob.recipient.shortClientName))
					updatejobs.add(localJob);
				else if(MMPrefs.BUILD_TYPE==ApplicationType.BRANDED && localJob != null && localJob.recipient != null && localJob.recipient.id != null && !localJob.recipient.id.equals(""))
					updatejobs.add(localJob);
				
			}

			// The handler ends by going home and finishing, whatever the list held.
			startHomeActivity();
			finish();

		}
	};
	
	/**
	 * Handles events when job is saved as a draft
	 */
	protected Handler saveJobDraftHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs once saveJob completes for a job marked DRAFT.
			showDraftDialog();
		}
	};
	
	
	/**
	 * This method is responsible for iniating custom toast.
	 * 
	 * @param toastMessage
	 *            toast message to show.
	 */
	public void showToast(String toastMessage) {

		// Uses the short toast duration.
		CustomToast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
	}

	
	//Overridden Methods
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		// Forwarded right after super.onCreate, matching onPostCreate, so the helper follows the
		// activity lifecycle step by step.
		mActionBarHelper.onCreate(savedInstanceState);
		// Setting application context into the shared app adapter
		setContextIntoAppAdapter(getApplicationContext());
		// Read the auto-launch flag when the intent carries extras
				if(getIntent().getExtras()!=null)
					autoLaunchFlag = getIntent().getStringExtra("AUTO_LAUNCH");
		// Either branch sets FLAG_SECURE, so on every API level the window content is kept out of
		// screenshots and non-secure displays.
		if (Build.VERSION.SDK_INT >=11)
			getWindow().setFlags(LayoutParams.FLAG_SECURE,LayoutParams.FLAG_SECURE );
		else
			getWindow().setFlags(LayoutParams.FLAG_SECURE,LayoutParams.FLAG_SECURE );

		
		SharedPreferences sharedPreferences = getSharedPreferences("ClientSelectedPref", Context.MODE_PRIVATE);
		// Defaults to false when the key has never been written.
		saveAsDraftStatus = sharedPreferences.getBoolean("Favourite_saveAsDraft", false);
		
		MMLogger.logInfo(getClass().getSimpleName(), "saveAsDraftStatus is "+saveAsDraftStatus);
	}
	
	/**
	 * Sets the application context into the shared app adapter
	 * @param applicationContext
	 */
	private void setContextIntoAppAdapter(Context applicationContext) {
		// A static field, so the application context set here is seen by every user of the adapter
		// in the process.
		MMAbstractApplicationAdapter.context = applicationContext;
	}

	
	/**
	 * Method to show progress dialog before data api request
	 * @return custom progress dialog
	 */
	protected ProgressDialog getProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.spinner_wait));
		// Not cancelable: back cannot dismiss the spinner while a request runs; the message
		// overload below keeps the default instead.
		progressDialog.setCancelable(false);
		return progressDialog;
	}
	
	/**
	 * Creates a progress dialog with the passed message 
	 * @param message to be displayed
	 * @return custom progress dialog
	 */
	
	protected ProgressDialog getProgressDialog(String message) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		// Unlike the no-argument version, this leaves the dialog cancelable by default.
		return progressDialog;
	}
	
	/**
	 * transforms a view into a widgetless and borderless dialog
	 * @param view to be cast as a dialog
	 * @return widgetless, borderless dialog containing the view
	 */
	protected Dialog getDialogContainingView(View view) {
		Dialog dlg = new Dialog(this);
		// requestFeature must come before setContentView, or Android throws.
		dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(view);
		// ColorDrawable(0) is fully transparent, so only the view's own background shows.
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return dlg;

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The hardware menu key is consumed here, so it never opens the options menu.
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	        return true;
	    }	 
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * @return true if sdcard is available
	 */

	public boolean isSDCardAvailable() {
		String ext_storage_state = Environment.getExternalStorageState();
		// True only when storage is mounted and writable; read-only media returns false.
		return Environment.MEDIA_MOUNTED.equals(ext_storage_state)
				&& !Environment.MEDIA_MOUNTED_READ_ONLY
						.equals(ext_storage_state);
	}
	protected ActionBarHelper getActionBarHelper() {
	return mActionBarHelper;
	}

	@Override
	public MenuInflater getMenuInflater() {
	// Allow ActionBarHelper to return a wrapped menu inflater if necessary.
	return mActionBarHelper.getMenuInflater(super.getMenuInflater());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	    mActionBarHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retValue = false;
		// The non-short-circuit |= makes sure super runs even when the helper already returned
		// true; the menu shows if either says so.
		retValue |= mActionBarHelper.onCreateOptionsMenu(menu);
		retValue |= super.onCreateOptionsMenu(menu);
		return retValue;
		}

		@Override
		protected void onTitleChanged(CharSequence title, int color) {
			 // The helper updates its own title first, then the platform handles the change.
			 mActionBarHelper.onTitleChanged(title, color);
			 super.onTitleChanged(title, color);
			}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return super.onOptionsItemSelected(item);
			}

	/**
	 * Asks the user to confirm cancelling the scan
	 * and deletes the current job on confirmation.
	 */
	protected void showCustomDialog() {
		//Show confirm delete dialog
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		// The "No" label sits on the positive button and just closes; the "Yes" label sits on the
		// negative button and starts the delete.
		builder.setTitle(R.string.cancel_scan);
		builder.setMessage(R.string.are_you_sure);

		//Closes confirm delete dialog
		builder.setPositiveButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {	

						dialog.dismiss();

					}
				});

		//Deletes the job
		builder.setNegativeButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {

						//delete the job
						MMRequestJob request = new MMRequestJob();
						request.requestDelegate = new JobBuilder();
						request.requestType = MMRequestJobType.DeleteJobWithID;
						// currentJob must be non-null here, or the click throws.
						request.jobId = currentJob.id;

						// Stored so deleteJobHandler dismisses this dialog once the delete
						// returns.
						deleteJobDialog = dialog;
						new MMDataApiAsyncTask(false, getApplicationContext(), deleteJobHandler, getProgressDialog())
						.execute(request);
					}
				});

		CustomDialog d = builder.create();
		d.setCancelable(false);
		d.show();
	}
	/**
	 *  Shows the confirmation that the job has been sent,
	 *  optionally with a toggle to delete the job after verification.
	 */
	protected void showSentDialog(final boolean showCheckBoxVisible) {
		//Show sent user dialog
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.doc_sent);
		builder.setMessage(R.string.sent_confirmation);

		//Ok Button
		builder.setNegativeButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog,
							int which) {
						// When showCheckBoxVisible is true no toggle is attached, and OK just
						// closes and goes home.
						if(!showCheckBoxVisible)
						{
							MMLogger.logInfo(getClass().getSimpleName(),"########## deleteToggleBtnStatus : "+deleteToggleBtnStatus);
							// With the toggle on, the job is flagged and fetched again; it is
							// deleted only if its status is VERIFIED, otherwise saved with the
							// flag and the user sent home.
							if(deleteToggleBtnStatus)
							{
								currentJob.deleteJobAfterVerification = true;
							
								getJob(new Handler(){
									public void handleMessage(
										Message msg) {
									super.handleMessage(msg);
										MMDataResult<Job> jobResult = (MMDataResult<Job>) msg.obj;
										
										// theData must be non-null here; the job is expected to
										// still exist.
										if(jobResult.theData.status==Job.VERIFIED)
										{
											// delete the job
											MMRequestJob request = new MMRequestJob();
											request.requestDelegate = new JobBuilder();
											request.requestType = MMRequestJobType.DeleteJobWithID;
											request.jobId = currentJob.id;
								
											deleteJobDialog = dialog;
											new MMDataApiAsyncTask(false, getApplicationContext(), deleteJobHandler, getProgressDialog())
											.execute(request);
										}
										else{
											// Saves through UploadService with
											// deleteJobAfterVerification set, then closes the
											// dialog before going home.
											UploadService.saveJob(currentJob); 
											dialog.dismiss();
											startHomeActivity();
										}
									}
								});
							}
							else
							{
								currentJob.deleteJobAfterVerification = false;
					
								// Toggle off: the flag is cleared and saved the same way before
								// going home.
								UploadService.saveJob(currentJob); 
								dialog.dismiss();
								startHomeActivity();
							}
						}
						else
						{
							dialog.dismiss();
							startHomeActivity();
						}
					}
				});
				// The toggle is attached only when showCheckBoxVisible is false; each change lands
				// in deleteToggleBtnStatus for the OK handler.
				if(!showCheckBoxVisible)
					builder.setToggleButton(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							deleteToggleBtnStatus = isChecked;
						}
					});
			

		CustomDialog d = builder.create();
		d.setCancelable(false);
		d.show();
	}

	
	/**
	 * This method responsible to get the current job with job Id
	 */
	protected void getJob(Handler getJobHandler) {
		MMRequestJob jobRequest = new MMRequestJob();
		// Reads currentJob.id, so currentJob must be set; no progress dialog is shown.
		jobRequest.jobId = currentJob.id;
		jobRequest.requestDelegate = new JobBuilder();
		jobRequest.requestType = MMRequestJobType.GetJob;

		new MMDataApiAsyncTask(false, getApplicationContext(),
				getJobHandler, null)
				.execute(jobRequest);
	}
	
	/**
	 * Shows a dialog which tells user that his job has been saved as a draft
	 */
	protected void showDraftDialog() {
		// Show draft saved dialog
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.doc_draft);
		builder.setMessage(R.string.draft_confirmation);

		// Ok Button
		builder.setNegativeButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						// finish after starting home so this screen leaves the back stack.
						startHomeActivity();
						finish();

					}
				});

		CustomDialog d = builder.create();
		d.setCancelable(false);
		d.show();
	}
	
	/**
	 * Clears the activity stack and starts the main menu screen
	 */
	protected void startHomeActivity() {
		// Finishes every tracked screen, then starts the main menu with CLEAR_TOP.
		clearingActivityStack();
		
		Intent intent = new Intent(this, MainMenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	

	protected void startBrandSelection() {
		// Unlike startHomeActivity, no tracked screens are finished first.
		Intent intent = new Intent(this, BrandSelectionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * This methods responsible to show custom alert dialog with "ok" button
	 * @param message for custom dialog
	 */
	protected void showAlertDialog(String message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.dialog_alert);
		builder.setMessage(message);
		builder.setNegativeButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});

		CustomDialog d = builder.create();
		// The only dialog here that back can close.
		d.setCancelable(true);
		d.show();
	}

	
	
	/**
	 * This method is responsible to show custom dialog
	 * with a provided title and message
	 * @param title of the dialog
	 * @param message in the dialog
	 */
	protected void showCustomAlertDialog(String title, String message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
		});

		CustomDialog d = builder.create();
		d.setCancelable(false);
		d.show();
	}
	
	/**
	 * @return true if sd card space is less than 10MB
	 */

	public boolean isSdCardOnLowDiskSpace() {

		StatFs stat;
		long availableSpace = -1L;
		long blockSize = -1L;

		// Finding the available space on sd card
		stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		
		// The int block count is widened to long before the multiply, so large cards do not
		// overflow int.
		int pathNumber = stat.getAvailableBlocks();
		
		long bigValue = (long)pathNumber;
		
		blockSize = stat.getBlockSize();
		availableSpace = bigValue * blockSize;

		// Integer division gives whole megabytes: 2,000 free blocks of 4,096 bytes is 8,192,000
		// bytes, which divides to 7, below 10, so the method returns true.
		long sdCardSpaceAvailable = ((availableSpace / (1024 * 1024)));

		if (sdCardSpaceAvailable < 10) {
			return true;
		} else {
			return false;
		}

	}

	
	/**
	 * Method to get all the jobs present
	 */
	protected void getAllExistingJobs() {
		MMRequestJob request = new MMRequestJob();
		request.requestDelegate = new JobBuilder();
		request.requestType = MMRequestJobType.GetAllJobs;

		// Shows the spinner; the result goes to getJobsHandler.
		new MMDataApiAsyncTask(false, getApplicationContext(),
				getJobsHandler, getProgressDialog())
				.execute(request);
	}
	
	/**
	 * Saves the current job
	 * @param handler
	 */
	protected void saveJob(Handler handler) {
		MMRequestSaveJob request = new MMRequestSaveJob();
		request.requestDelegate = new JobBuilder();
		request.requestType = MMRequestJobType.SaveJob;
		// Stamps the modification time on currentJob before it is sent to be saved.
		currentJob.lastModified = new Date();
		request.job = currentJob;

		new MMDataApiAsyncTask(false, getApplicationContext(),
				handler, null)
				.execute(request);

	}

	/**
	 * Offers delete, plus save as draft when the job is not VERIFIED and the draft preference is
	 * on; shows nothing when currentJob is null.
	 */
	protected void showUpBtnJobDoneAlertDialogForDocuments() {
		if(currentJob!=null){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setListButton1(getString(R.string.delete_job),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Closed at once here; deleteJobHandler calls dismiss again on the
							// stored reference later.
							dialog.dismiss();
							MMRequestJob request = new MMRequestJob();
							request.requestDelegate = new JobBuilder();
							request.requestType = MMRequestJobType.DeleteJobWithID;
							request.jobId = currentJob.id;

							deleteJobDialog = dialog;
							new MMDataApiAsyncTask(false,
									getApplicationContext(),
									deleteJobHandler, getProgressDialog())
									.execute(request);
						}
					});
			if(currentJob.status!=Job.VERIFIED){
				if(saveAsDraftStatus){
			builder.setListButton2(getString(R.string.save_job_as_draft),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Status is set before saveJob so the saved record carries DRAFT;
							// saveJobDraftHandler then shows the draft dialog.
							currentJob.status = Job.DRAFT;
							saveJob(saveJobDraftHandler);
						}
					});

			}
		}
			// Kept in the field rather than a local, unlike the other dialogs.
			dialog = builder.create();
			dialog.setCancelable(true);
		dialog.show();
	}
	}
	/**
	 * Same as the documents version, but delete removes only the document at pos when the job has
	 * several: with three documents it sends DeleteDocument with documentPosition pos, with one it
	 * deletes the whole job.
	 */
	protected void showUpBtnDoneAlertDialogForPages(final int pos) {
		if(currentJob!=null){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setListButton1(getString(R.string.delete_job),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// documentList must be non-null; its size picks the request type
							// below.
							int docCount = currentJob.documentList.size();
							MMRequestJob request = new MMRequestJob();
							request.requestDelegate = new JobBuilder();
							if (docCount == 1)
								request.requestType = MMRequestJobType.DeleteJobWithID;
							else {
								request.requestType = MMRequestJobType.DeleteDocument;

								request.documentPosition = pos;

							}
							// The job id is sent for both request types.
							request.jobId = currentJob.id;

							deleteJobDialog = dialog;
							new MMDataApiAsyncTask(false,
									getApplicationContext(),
									deleteJobHandler, getProgressDialog())
									.execute(request);
						}
					});
			if(currentJob.status!=Job.VERIFIED){
				if(saveAsDraftStatus){
					builder.setListButton2(getString(R.string.save_job_as_draft),
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							currentJob.status = Job.DRAFT;
							saveJob(saveJobDraftHandler);
						}
					});

			}
		}
			dialog = builder.create();
			dialog.setCancelable(true);
			dialog.show();
	}
	}



	/**
	 * Finishes each listed screen whose getInstance returns a live instance; null means that
	 * screen is not open and it is skipped.
	 */
	protected void clearingActivityStack() {
		if(MainMenuActivity.getInstance()!=null)
			MainMenuActivity.getInstance().finish();
		if(FindDestinationActivity.getInstance()!=null)
			FindDestinationActivity.getInstance().finish();
		if(ChooseDestinationActivity.getInstance()!=null)
			ChooseDestinationActivity.getInstance().finish();
		if(DocumentAdditionalInfoActivity.getInstance()!=null)
			DocumentAdditionalInfoActivity.getInstance().finish();
		if(CameraActivity.getInstance()!=null)
			CameraActivity.getInstance().finish();
		if(ChooseDocumentTypeActivity.getInstance()!=null)
			ChooseDocumentTypeActivity.getInstance().finish();
		if(PagesActivity.getInstance()!=null)
			PagesActivity.getInstance().finish();
		if(DocumentsActivity.getInstance()!=null)
			DocumentsActivity.getInstance().finish();
		if(FAQActivity.getInstance()!=null)
			FAQActivity.getInstance().finish();
		if(SummaryActivity.getInstance()!=null)
			SummaryActivity.getInstance().finish();
		if(FromActivity.getInstance()!=null)
			FromActivity.getInstance().finish();
		if(ImageEditActivity.getInstance()!=null)
			ImageEditActivity.getInstance().finish();
		if(InfoActivity.getInstance()!=null)
			InfoActivity.getInstance().finish();
		if(TermsAndConditionsActivity.getInstance()!=null)
			TermsAndConditionsActivity.getInstance().finish();
		if(BrandSelectionActivity.getInstance()!=null)
			BrandSelectionActivity.getInstance().finish();
		if(DocumentAdditionalInfoActivity.getInstance()!=null)
			DocumentAdditionalInfoActivity.getInstance().finish();
	}

	/**
	 * Shows alert dialog with no network available
	 */
	protected void showAlertIfNoNetworkAvailable() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		// Not cancelable; only OK closes it.
		builder.setTitle(R.string.no_network_available_msg);
		builder.setMessage(R.string.no_network_available_detailed_msg);
		builder.setNegativeButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});

		CustomDialog d = builder.create();
		d.setCancelable(false);
		d.show();
	}
	
	/**
	 * Clears the cache Directory
	 */
	public void clearCacheDirectory() {
		if (isSDCardAvailable()) {
			// Only runs when storage is mounted and writable.
			File dir = getBaseContext().getExternalCacheDir();
			
				if (dir.exists()) {
					String[] children = dir.list();
					// Deletes the direct children only; File.delete fails on non-empty
					// subdirectories, so their contents stay.
					for (int i = 0; i < children.length; i++) {
						new File(dir, children[i]).delete();
					}
				}
			
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only shows a toast; nothing else happens on low memory.
		Toast.makeText(this, "Memory Low Please Perform GC", Toast.LENGTH_SHORT).show();
	}

	}
