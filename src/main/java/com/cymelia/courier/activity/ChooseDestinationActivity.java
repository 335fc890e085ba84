/*
 * Lets the user pick a destination for a job and moves the job on to the document-type screen.
 * onCreate starts an asynchronous fetch of the job named by the "job_id" extra, and getJobHandler
 * stores the result in currentJob. The list is filled from the recipient results held by
 * MainMenuActivity. Tapping an entry copies the recipient into the selection fields, then into
 * currentJob; the job is then saved and the flow continues once the save handler fires. Methods
 * that read currentJob depend on that fetch having returned, and the static instance lets other
 * screens reach the live activity.
 */
package com.cymelia.courier.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelperBase;
import com.cymelia.courier.adapter.RecipientListAdapter;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.model.server.SingleSearchResult;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.RecentRecipient;
import com.cymelia.courier.model.xerox.Recipient;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.HockeyAppHelper;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.XeroxConstants;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The handlers below are anonymous inner classes, so each keeps a reference to this activity; the
 * annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class ChooseDestinationActivity extends AbstractActivity {

	private ImageView editBoxBgLine;
	private LinearLayout BackgroundLayout;
	private String unzipingPath;
	/**
	 * Both names, the id, the white-list flag and its email are filled by setSelectedRecipient_New
	 * and read by doNextButtonWork; a non-empty selectedRecipientId counts as "a recipient is
	 * chosen".
	 */
	private String selectedRecipientName1 = null;
	private String selectedRecipientName2 = null;
	private String selectedRecipientType = null;
	private String selectedRecipientId = null;
	private boolean selectedRecipientIsWhiteList = false;
	private String selectedRecipientWhiteListEmail = null;
	private ListView searchResultsListView;
	private TextView noResultsTxt;
	private Recipient selectedRecipient;
	private ArrayAdapter<Recipient> mFindRecipientListAdapter;
	private StyleManager styleManager=StyleManager.getShared();
	/**
	 * Mirrors the chosen recipient's deletesentitem and is copied into the job's recipient and its
	 * deleteJobAfterVerification flag.
	 */
	private boolean deleteSentItemBool;
	/**
	 * A single instance that getRecentRecipient overwrites and returns on every call.
	 */
	protected RecentRecipient recentRecipient;
	/**
	 * Points at the most recently created instance; set in onCreate and cleared in onDestroy only
	 * by the same instance.
	 */
	static ChooseDestinationActivity chooseDestinationActivity;

	/**
	 * Returns null before the first onCreate and after that instance is destroyed.
	 */
	public static ChooseDestinationActivity getInstance() {
		return chooseDestinationActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate runs, so the flag is already in place during the base class's
		// creation.
		styleManager.actionBarCheck=true;
		super.onCreate(savedInstanceState);
		System.out.println("##### JUST INSIDE ONCR#####");
		if (chooseDestinationActivity != null) {
			chooseDestinationActivity = null;
		}
		// A newer instance always replaces an older one here, which is why onDestroy checks
		// identity before clearing.
		chooseDestinationActivity = this;
		System.out.println("##### JUST INSIDE ONCR  ===1 #####");
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setContentView(R.layout.choose_destination_layout);
		System.out.println("##### JUST INSIDE ONCR  ===2 #####");
		setTitle(R.string.find_destination);
		recentRecipient = new RecentRecipient();
		
		this.initUI();
		
		((ActionBarHelperBase) getActionBarHelper()).setHome(true);
		
		// Asynchronous: currentJob is still unset when onCreate returns and is filled in later by
		// getJobHandler.
		getJob();
		System.out.println("##### JUST INSIDE ONCR  ===3 #####");
		// Initialise the style manager if no style has been loaded yet
		
		styleManager.setStyleManagerIfStyleIsNull(getApplicationContext());
		// Dynamically change UI at runtime
		if (MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
			System.out.println("##### JUST INSIDE ONCR  ===4 #####");
			// The image path comes from the loaded style, so styling is applied only after
			// setStyleManagerIfStyleIsNull above.
			unzipingPath = styleManager.imagePath;

			dynamicUI_ChooseDestinationActivity(unzipingPath);
		}
		
		// Runs after initUI because it uses the list view and no-results text that initUI looks
		// up.
		handleDestination();
	}

// Apply style to UI at runtime
	private void dynamicUI_ChooseDestinationActivity(String unzipingPath) {
		
		// Only called for the GENERIC build type, so BackgroundLayout and editBoxBgLine stay null
		// in other builds.
		BackgroundLayout = (LinearLayout) findViewById(R.id.background);
		styleManager.ApplyStyle(BackgroundLayout,"AppBackgroundObject", unzipingPath);
		editBoxBgLine = (ImageView) findViewById(R.id.destination_search_edit_text1);
		styleManager.ApplyStyle(editBoxBgLine,"DestinationEditBoxImageObject", unzipingPath);
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs the crash check on every resume, not only on first creation.
		HockeyAppHelper hockey =  new HockeyAppHelper(this);
		hockey.checkForCrashes();
	}
	
	private void getJob() {
		MMRequestJob jobRequest = new MMRequestJob();
		
		// The job id is taken as passed by the caller; the same id is later sent on to
		// ChooseDocumentTypeActivity.
		jobRequest.jobId = getIntent().getStringExtra("job_id");
		
		jobRequest.requestDelegate = new JobBuilder();
		jobRequest.requestType = JobBuilder.MMRequestJobType.GetJob;
		
		// A progress dialog is shown during the fetch, and the result is delivered to
		// getJobHandler on the main thread.
		new MMDataApiAsyncTask(false, getApplicationContext(), getJobHandler, getProgressDialog()).execute(new MMAbstractDataRequest[]{jobRequest});
	}
	
	// Get Job from AsyncTask and display result
	private Handler getJobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message object is cast unchecked to a job result; any other payload would throw
			// ClassCastException here.
			processGetJob((MMDataResult<Job>) msg.obj);
		}
	};
	
	private void processGetJob(MMDataResult<Job> result) {
		// Replaces currentJob with whatever the result holds, including null if the fetch returned
		// no data.
		currentJob = result.theData;
	}

	private void initUI() {
		searchResultsListView = (ListView) findViewById(R.id.destination_results_list);

		noResultsTxt = (TextView) findViewById(R.id.no_destinations_txt);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back from a new job with no recipient chosen deletes the job and returns home; with a
		// recipient chosen it shows a dialog and consumes the key instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In case of editing an existing job
			if (getIntent().getBooleanExtra(XeroxConstants.RETURN_BACK, false)) {
				// Editing an existing job: the screen just closes and the job is left untouched.
				finish();
				return handled;
			} else {
				if (selectedRecipientId != null && !selectedRecipientId.isEmpty()) {
					showCustomDialog();
					return true;
				} else {
					// Reads currentJob.id, so it depends on the job fetch having already
					// completed.
					deleteJobWithId(currentJob.id);
					startHomeActivity();
				}
			}
		}
		// Reached for every other key, and also for back after the delete branch above.
		handled = super.onKeyDown(keyCode, event);

		return handled;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Plays the reverse slide so that every finish, including the ones in the handlers,
		// animates back the way onCreate slid in.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	private void startChooseDocumentTypeActivity() {
		// Go to next screen documentTypeActivity
		Intent intent = new Intent(getApplicationContext(), ChooseDocumentTypeActivity.class);
		// The next screen starts on document position 0 and is told it came from this screen.
		intent.putExtra("job_id", currentJob.id);
		intent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", 0);
		intent.putExtra("NAVIGATION_FROM", "INTENT_FROM_FIND_DESTINATION_ACTIVITY");

		// In case of editing an existing job
		if (getIntent().getBooleanExtra(XeroxConstants.RETURN_BACK, false)) {
			// In edit mode the new destination travels back as extras rather than being written
			// into the saved job.
			intent.putExtra(XeroxConstants.RETURN_BACK, true);
			intent.putExtra("UPDATED_DESTINATION", selectedRecipientName1);
			intent.putExtra("UPDATED_DESTINATION_TYPE", selectedRecipientType);
			intent.putExtra("UPDATED_DESTINATION_ID", selectedRecipientId);

			// Finishing before startActivity removes this screen from the back stack, so back from
			// the next screen skips it.
			finish();
		}

		startActivity(intent);
	}
	private void saveJob() {
		
		// Stamps lastModified at save time; no progress dialog is passed, so the save runs
		// silently.
		MMRequestSaveJob request = new MMRequestSaveJob();
		
		request.requestDelegate = new JobBuilder();
		request.requestType = JobBuilder.MMRequestJobType.SaveJob;
		currentJob.lastModified = new Date();
		request.job = currentJob;
		
		new MMDataApiAsyncTask(false, getApplicationContext(), saveJobHandler, null).execute(new MMAbstractDataRequest[]{request});
	}
	
	// Save Job from AsyncTask and display result
	private Handler saveJobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			processCheckButtonTapped((MMDataResult<Job>) msg.obj);
		}
	};
	
	/**
	 * Ignores the save result's contents and navigates using currentJob.id, so it runs the same
	 * way whether or not the save produced data.
	 */
	private void processCheckButtonTapped(MMDataResult<Job> result) {
		// Go to next screen documentTypeActivity
				Intent intent = new Intent(getApplicationContext(), ChooseDocumentTypeActivity.class);
				intent.putExtra("job_id", currentJob.id);
				intent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", 0);
				intent.putExtra("NAVIGATION_FROM", "INTENT_FROM_FIND_DESTINATION_ACTIVITY");
				// In case of editing an existing job
				if (getIntent().getBooleanExtra(XeroxConstants.RETURN_BACK, false)) {
					intent.putExtra(XeroxConstants.RETURN_BACK, true);
					finish();
				}
				startActivity(intent);
	}

	/**
	 * Copies the recipient's fields plus the given timestamp into the shared recentRecipient
	 * field, so callers keeping the returned object will see it changed by the next call.
	 */
	protected RecentRecipient getRecentRecipient(Recipient recipient, Date lastModified){
		
		recentRecipient.shortClientName = recipient.shortClientName;
		recentRecipient.friendlyName1 	= recipient.friendlyName1;
		recentRecipient.friendlyName2 	= recipient.friendlyName2;
		recentRecipient.confirmationEmail = recipient.confirmationEmail;
		recentRecipient.confirmationPhone = recipient.confirmationPhone;
		recentRecipient.confirmationSupportText = recipient.confirmationSupportText;
		recentRecipient.confirmationURL = recipient.confirmationURL;
		recentRecipient.id				= recipient.id;
		recentRecipient.deletesentitem  = recipient.deletesentitem;
		recentRecipient.lastAdded=lastModified;
		recentRecipient.isWhiteList =   recipient.isWhiteList;
		recentRecipient.whiteListEmail = recipient.whiteListEmail;
	
		return recentRecipient;
	}
	protected void deleteJobWithId(String jobId) {
		MMRequestJob request = new MMRequestJob();
		
		request.requestDelegate = new JobBuilder();
		request.requestType = JobBuilder.MMRequestJobType.DeleteJobWithID;
		request.jobId = jobId;
		
		// When the delete finishes, jobsDeleteHandler finishes this activity.
		new MMDataApiAsyncTask(false, getApplicationContext(), jobsDeleteHandler, getProgressDialog()).execute(new MMAbstractDataRequest[]{request});
	}
	private Handler jobsDeleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);				
			finish();
		}
	};
	/**
	 * A null recipient, or one without friendlyName1, clears the selection so that
	 * doNextButtonWork shows the "please select" alert.
	 */
	private void setSelectedRecipient_New(Recipient selectedDestination) {
		// selected recipient has been sent in.
		selectedRecipient = selectedDestination;
		if (selectedRecipient != null && selectedRecipient.friendlyName1 != null) {
			selectedRecipientIsWhiteList = selectedRecipient.isWhiteList;
			selectedRecipientName1 = selectedRecipient.friendlyName1;
			selectedRecipientName2 = selectedRecipient.friendlyName2;
			selectedRecipientId = selectedRecipient.id;
			// deleteSentItemBool is not reset in the clearing branch below, so it keeps the last
			// value that was set.
			deleteSentItemBool = selectedRecipient.deletesentitem;

			// An empty or null white-list email leaves any previously stored email in place rather
			// than clearing it.
			if (selectedRecipient.whiteListEmail != null && selectedRecipient.whiteListEmail.length() > 0) {
				selectedRecipientWhiteListEmail = selectedRecipient.whiteListEmail;
			}
			

		} else {
			selectedRecipientIsWhiteList = false;

			selectedRecipientName1 = null;
			selectedRecipientName2 = null;
			selectedRecipientType = null;
			selectedRecipientId = null;
			selectedRecipientWhiteListEmail = null;

		}
	}
	
	private AdapterView.OnItemClickListener searchResultsListViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Entries are read back from whichever adapter is attached, which is the shared
			// recipient results list set in handleDestination.
			Recipient selectedDest = (Recipient) ((Adapter) parent.getAdapter()).getItem(position);

			// Taps on entries without a first name are ignored, so nothing is selected or saved.
			if (selectedDest != null && selectedDest.friendlyName1 != null) {
				setSelectedRecipient_New(selectedDest);
				doNextButtonWork();
			}			
		}
	};
	
	private void handleDestination() {
		// Throws if MainMenuActivity has no live instance, since getInstance is dereferenced
		// directly.
		if(MainMenuActivity.getInstance().recipientResults.size() > 0)
		{
			// The adapter is backed by MainMenuActivity's list itself, which is why onDestroy
			// detaches the adapter instead of clearing it.
			mFindRecipientListAdapter = new RecipientListAdapter(this, R.layout.recent_recipient_list_item, MainMenuActivity.getInstance().recipientResults);
			
			searchResultsListView.setAdapter(mFindRecipientListAdapter);
			searchResultsListView.setVisibility(View.VISIBLE);
	
			searchResultsListView.setOnItemClickListener(searchResultsListViewOnItemClickListener);
		}
		else {
			// An empty result list shows the message and hides the list, and no click listener is
			// attached.
			noResultsTxt.setText(getString(R.string.no_destinations_found_txt));
			noResultsTxt.setVisibility(View.VISIBLE);
			searchResultsListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a new list with one Recipient per search result, in iteration order; an empty input
	 * gives an empty list.
	 */
	private ArrayList<Recipient> getRecipientNames(List<SingleSearchResult> recipientList) {
		ArrayList<Recipient> recipientNamesArr = new ArrayList<Recipient>();
		Iterator<SingleSearchResult> iterator = recipientList.iterator();
		
		while(iterator.hasNext()) {
			SingleSearchResult recipient = iterator.next();
			Recipient destObj = getNewDestination(recipient);
			recipientNamesArr.add(destObj);
		}
		return recipientNamesArr;
	}
	
	/**
	 * Maps the server result's snake_case fields onto a Recipient; shortClientName is not set
	 * here.
	 */
	private Recipient getNewDestination(SingleSearchResult recipientObj) {
		
		Recipient destObj = new Recipient();
		
		destObj.friendlyName1 = recipientObj.friendly_name_1;
		destObj.friendlyName2 = recipientObj.friendly_name_2;
		destObj.confirmationEmail = recipientObj.confirmation_email;
		destObj.confirmationPhone = recipientObj.confirmation_phone_number;
		destObj.confirmationSupportText = recipientObj.support_text;
		destObj.confirmationURL = recipientObj.confirmation_url;
		destObj.id = recipientObj.id;
		destObj.deletesentitem  = recipientObj.deletesentitem;
		destObj.isWhiteList =   recipientObj.is_whitelist;
		
		// The white-list email is copied only for white-listed results, so for others it keeps the
		// Recipient default.
		if(destObj.isWhiteList){
			destObj.whiteListEmail = recipientObj.whitelist_email;
		}
		
		return destObj;
		
	}
	
	public void doNextButtonWork() {
		// A null or empty id means nothing is selected, and only the alert is shown.
		if (selectedRecipientId != null && !selectedRecipientId.isEmpty()) {

			// Makes sure the job has at least one document: a null list becomes a new list with
			// one edited Document, an empty list gets one added, and a non-empty list is left as
			// is without changing isJobEditing.
			if (currentJob.documentList == null) {
				currentJob.isJobEditing = true;
				currentJob.documentList = new ArrayList<Document>();
				Document document = new Document();
				document.isDocEdited = true;
				currentJob.documentList.add(document);
				MMLogger.logInfo(getClass().getSimpleName(), "Added document");
			} else {
				if (currentJob.documentList.isEmpty()) {
					currentJob.isJobEditing = true;
					Document document = new Document();
					document.isDocEdited = true;
					currentJob.documentList.add(document);
					MMLogger.logInfo(getClass().getSimpleName(), "Added document");
				}
			}
			if (currentJob.recipient == null) {
				currentJob.recipient = new Recipient();
			}

			currentJob.recipient.deletesentitem = deleteSentItemBool;

			// deleteJobAfterVerification always ends up equal to deleteSentItemBool.
			if (deleteSentItemBool) {
				currentJob.deleteJobAfterVerification = true;
			} else {
				currentJob.deleteJobAfterVerification =false;
			}
			// Not editing an existing job: copy the selected recipient into the job
			if (!getIntent().hasExtra(XeroxConstants.RETURN_BACK)) {
				// The client name comes from the loaded style, not from the selected recipient.
				currentJob.recipient.shortClientName  = styleManager.clientName;
				currentJob.recipient.friendlyName1    = selectedRecipientName1;
				currentJob.recipient.friendlyName2    = selectedRecipientName2;
				currentJob.recipient.id               = selectedRecipientId;
				currentJob.recipient.isWhiteList =   selectedRecipientIsWhiteList;
				
				if(selectedRecipientWhiteListEmail != null
						&& selectedRecipientWhiteListEmail.length() > 0){
					currentJob.recipient.whiteListEmail = selectedRecipientWhiteListEmail;
				}
				// The confirmation details are taken from the selected Recipient object itself
				// rather than from the copied name fields.
				if (selectedRecipient!= null) {
					currentJob.recipient.confirmationEmail =  selectedRecipient.confirmationEmail;
					currentJob.recipient.confirmationPhone  = selectedRecipient.confirmationPhone;
					currentJob.recipient.confirmationSupportText =  selectedRecipient.confirmationSupportText;
					currentJob.recipient.confirmationURL  = selectedRecipient.confirmationURL;
				}
				MMLogger.logInfo(getClass().getSimpleName(), String.format("%s:%s---%s:%s", "Added address", selectedRecipientName1,
						"Address Type", selectedRecipientType));
			}

			// Edit mode skips the save and hands the new destination to the next screen; otherwise
			// the job is saved first and navigation waits for saveJobHandler.
			if (getIntent().getBooleanExtra(XeroxConstants.RETURN_BACK, false)) {
				startChooseDocumentTypeActivity();
			} else {

				saveJob();
			}

		} else {
			showAlertDialog(getString(R.string.please_select_recipient));
		}
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		
		if(selectedRecipient != null) {
			selectedRecipient = null;
		}
		
		// Clears the static only if it still points here, since a newer instance may already have
		// replaced it in its own onCreate.
		if (chooseDestinationActivity == this) {
			chooseDestinationActivity = null;
		}
		editBoxBgLine = null;
		
		// Detaching the listener and adapter drops the view's references to this activity and to
		// the shared recipient list.
		searchResultsListView.setOnItemClickListener(null);
		
		if(mFindRecipientListAdapter != null) {
			// The adapter is not cleared, since it uses the shared recipient results as its
			// backing store and clearing it would empty that List.
			mFindRecipientListAdapter = null;
			
			searchResultsListView.setAdapter(null);
		}
		// Only set when the styled (GENERIC) layout was applied
		if (BackgroundLayout != null) {
			BackgroundLayout.removeAllViews();
		}
	}
}
