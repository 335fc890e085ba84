/*
 * Lets the user choose the destination recipient for a job, either by typing a search term (three
 * or more characters start a server search) or by tapping an entry in a locally stored list of
 * recent recipients. onCreate loads the job named by the "job_id" extra, wires the search adapter
 * and requests the recent list; each request runs on MMDataApiAsyncTask and its result comes back
 * on one of the Handler fields, which update the shared view and selection state. A chosen
 * recipient is copied into the selectedRecipient* fields, and doNextButtonWork then writes them
 * onto currentJob and either saves the job, which also refreshes the recent-recipient store, or,
 * when opened with RETURN_BACK, goes straight to the document type screen. A static reference to
 * the latest instance is kept for getInstance.
 */
package com.cymelia.courier.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;
import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelperBase;
import com.cymelia.courier.adapter.RecentRecipientListAdapter;
import com.cymelia.courier.adapter.RecipientListAdapter;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.api.data.request.xerox.RecentRecipientRequest;
import com.cymelia.courier.api.data.request.xerox.RecipientRequest;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.builder.JobBuilder.MMRequestJobType;
import com.cymelia.courier.builder.RecipientBuilder;
import com.cymelia.courier.builder.RecipientBuilder.WebRequestTypeRecipient;
import com.cymelia.courier.model.server.GenericServerResonse;
import com.cymelia.courier.model.server.SingleSearchResult;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.RecentRecipient;
import com.cymelia.courier.model.xerox.Recipient;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.HockeyAppHelper;
import com.cymelia.courier.utils.IObserver;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.XeroxConstants;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The class holds many anonymous Handler fields bound to this activity; this annotation silences
 * the lint warning about them.
 */
@SuppressLint("HandlerLeak")
public class FindDestinationActivity extends AbstractActivity {

	
	// INSTANCE
	static FindDestinationActivity findDestinationActivity;
	
	/**
	 * Heading above whichever list is showing; its text switches between the recent title and the
	 * results title.
	 */
	private TextView mListLabelName_txt;
	private ListView searchResultsListView;
	private ProgressBar progressBar;
	private EditText findRecipientSearchText;
	private TextView enterInsText;
	private ImageButton clearTextBtn;
	private TextView noResultsTxt;
	private ListView lastRecipientsListView;
	/**
	 * Latest server search results, stored by recipientRequestHandler and read by
	 * handleRecipientSuggestions.
	 */
	private List<SingleSearchResult> suggestions;
	/**
	 * Raw recent list from the local store; it stays null until recentRecipientRequestHandler
	 * runs, and onTextChanged uses that null to reset the selection.
	 */
	private List<RecentRecipient> recentRecipientsList;
	/**
	 * Filtered recent entries that back the recent list view; its size decides between showing
	 * that list and the "no recent recipients" text, and click positions index into it.
	 */
	private List<RecentRecipient> updatedRecentRecipientsList = new ArrayList<RecentRecipient>();
	/**
	 * Backing list of the search adapter; it is created in initUI so setFindRecipientAutoTv can
	 * wrap it, and it is cleared and refilled on every search.
	 */
	private ArrayList<Recipient> recipientResults;

	private IObserver mObserver;
	
	/**
	 * Last non-blank text typed, kept for the three-character check in onTextChanged.
	 */
	private CharSequence currentSearchKey;
	
	private ArrayAdapter<Recipient> mFindRecipientListAdapter;
	private RecentRecipientListAdapter mRecentRecipientListAdapter;
	/**
	 * The one tracked server task (search, refetch or local save); each new one cancels the
	 * previous, and onDestroy cancels whatever is left.
	 */
	private AsyncTask<MMAbstractDataRequest, Void, MMDataResult<?>> recipientAsyncTask;
	

	/**
	 * A single reused instance that getRecentRecipient fills and that both save handlers write to
	 * the store, so each fill overwrites the values from the previous one.
	 */
	protected RecentRecipient recentRecipient;

	/**
	 * The selection fields are set by setSelectedRecipient_New or selectedRecipientHandler; a
	 * non-empty selectedRecipientId is what onKeyDown and doNextButtonWork treat as "a recipient
	 * is chosen".
	 */
	private String selectedRecipientName1 = null;
	private String selectedRecipientName2 = null;
	private String selectedRecipientType = null;
	private String selectedRecipientId = null;
	private boolean selectedRecipientIsWhiteList = false;
	private String selectedRecipientWhiteListEmail = null;
	/**
	 * Kept whole so doNextButtonWork can copy its confirmation email, phone, support text and URL
	 * onto the job.
	 */
	private Recipient selectedRecipient;

	// Xerox Styling Changes
	ImageView editBoxBgLine;
	ImageView searchIcon;
	LinearLayout BackgroundLayout;

	/**
	 * Shared style and client settings; clientName is sent with every search and also filters
	 * recent entries in GENERIC builds.
	 */
	private StyleManager styleManager = StyleManager.getShared();
	/**
	 * Assigned only in GENERIC builds; in other builds it stays null, and onTextChanged still
	 * passes it to ApplyStyle.
	 */
	private String unzipingPath;
	/**
	 * Set only by setSelectedRecipient_New; doNextButtonWork copies it to the job recipient and to
	 * deleteJobAfterVerification.
	 */
	private boolean deleteSentItemBool;
	
	/**
	 * Returns the instance created most recently, or null once that instance has been destroyed.
	 */
	public static FindDestinationActivity getInstance() {
		return findDestinationActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		styleManager.actionBarCheck = true;
		super.onCreate(savedInstanceState);
		if (findDestinationActivity != null) {
			findDestinationActivity = null;
		}
		// Any earlier instance is replaced, so getInstance now returns this one.
		findDestinationActivity = this;
		// overriding default animation to slide in next activity from right and exiting current activity to left
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
		// The layout must be set and initUI must run before setListeners, setFindRecipientAutoTv
		// and fetchRecentRecipients, because all of them use the views it finds.
		setContentView(R.layout.destination_search_layout);
		setTitle(R.string.find_destination);
		recentRecipient = new RecentRecipient();
		initUI();
		((ActionBarHelperBase) getActionBarHelper()).setHome(true);
		setListeners();
		// Asynchronous: currentJob is assigned only when getJobHandler receives the result, so
		// anything that reads currentJob depends on that reply having arrived.
		getJob();
		setFindRecipientAutoTv();
		fetchRecentRecipients();

		styleManager.setStyleManagerIfStyleIsNull(getApplicationContext());
		// Only GENERIC builds apply the downloaded images from styleManager.imagePath; other
		// builds keep the layout's own images.
		if (MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
			unzipingPath = styleManager.imagePath;
			dynamicUI_FindDestinationActivity(unzipingPath);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

        // The crash check runs every time the screen comes back to the foreground, not only on
        // first creation.
        HockeyAppHelper hockey = new HockeyAppHelper(this);
        hockey.checkForCrashes();
	}

	/**
	 * Finds the search icon, background and edit-box line, then asks StyleManager to style each of
	 * them and clearTextBtn with a named style key and the image path; clearTextBtn must already
	 * have been found by initUI.
	 */
	private void dynamicUI_FindDestinationActivity(String unzipingPath) {
		// get search logo image
		searchIcon = (ImageView) findViewById(R.id.destination_search_icon);
		styleManager.ApplyStyle(searchIcon, "DestinationSearchImageObject",
				unzipingPath);

		// cancel button
		styleManager.ApplyStyle(clearTextBtn,
				"DestinationSearchCancelImageObject", unzipingPath);

		// background
		BackgroundLayout = (LinearLayout) findViewById(R.id.background);
		styleManager.ApplyStyle(BackgroundLayout, "AppBackgroundObject",
				unzipingPath);

		// dynamic bg line
		editBoxBgLine = (ImageView) findViewById(R.id.destination_search_edit_text1);
		styleManager.ApplyStyle(editBoxBgLine,
				"DestinationEditBoxImageObject", unzipingPath);
	}

	/**
	 * Builds a GetJob request for the id in the "job_id" extra and passes the progress dialog so
	 * loading shows until getJobHandler runs.
	 */
	private void getJob() {
		MMRequestJob jobRequest = new MMRequestJob();
		jobRequest.jobId = getIntent().getStringExtra("job_id");
		jobRequest.requestDelegate = new JobBuilder();
		jobRequest.requestType = MMRequestJobType.GetJob;
		new MMDataApiAsyncTask(false, getApplicationContext(), getJobHandler, getProgressDialog()).execute(jobRequest);
	}

	private Handler getJobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is cast unchecked to the job result this request produces.
			processGetJob((MMDataResult<Job>) msg.obj);
		}
	};

	private void processGetJob(MMDataResult<Job> result) {
		currentJob = result.theData;
	}

	/**
	 * Finds every view that later code reads; recipientResults is created here so the adapter
	 * built in setFindRecipientAutoTv wraps this same list.
	 */
	private void initUI() {
		mListLabelName_txt = (TextView) findViewById(R.id.listLabelName_txt);
		
		searchResultsListView = (ListView) findViewById(R.id.destination_search_results_list);
		progressBar = (ProgressBar) findViewById(R.id.destination_search_progress_bar);
		findRecipientSearchText = (EditText) findViewById(R.id.destination_search_edit_text);
		noResultsTxt = (TextView) findViewById(R.id.no_results_txt);
		enterInsText = (TextView) findViewById(R.id.instruction_txt);
		clearTextBtn = (ImageButton) findViewById(R.id.destination_search_clear_text_btn);
		lastRecipientsListView = (ListView) findViewById(R.id.destination_recent_recipient_list);
		recipientResults = new ArrayList<Recipient>();
	}

	private void setListeners() {
		findRecipientSearchText.addTextChangedListener(recipientsTextWatcher);
		clearTextBtn.setOnClickListener(clearTextBtnListener);
		findRecipientSearchText.setOnEditorActionListener(findRecipientSearchTextOnEditorActionListener);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the screen was opened to change the destination (RETURN_BACK), Back just closes it.
		// Otherwise it either asks for confirmation when a recipient is already chosen, or deletes
		// the job, whose handler then goes home. When the confirmation is shown, the key is
		// consumed here; otherwise it is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Absent extra reads as false, so a plain launch takes the confirm-or-delete path.
			boolean navigateBackToDocumentSelectionScreen = getIntent().getBooleanExtra(XeroxConstants.RETURN_BACK, false);
			
			if (navigateBackToDocumentSelectionScreen) {
				finish();
				return false;
			} else {
				if (selectedRecipientId != null && !selectedRecipientId.isEmpty()) {
					showCustomDialog();
					return true;
				} else {
					// No recipient chosen yet: the half-made job is deleted, and jobsDeleteHandler
					// later finishes the screen and opens home.
					deleteJobWithId(currentJob.id);
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Every finish, including those from handlers, plays the reverse slide so leaving mirrors the
	 * entry animation from onCreate.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Opens the document type screen at document position 0 with a marker naming this screen as
	 * the source. In RETURN_BACK mode it also passes the chosen name, type and id as extras and
	 * finishes first, so the new screen replaces this one; otherwise this screen stays on the back
	 * stack.
	 */
	private void startChooseDocumentTypeActivity() {
		Intent intent = new Intent(getApplicationContext(), ChooseDocumentTypeActivity.class);
		intent.putExtra("job_id", currentJob.id);
		intent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", 0);
		intent.putExtra("NAVIGATION_FROM", "INTENT_FROM_FIND_DESTINATION_ACTIVITY");
		
		if ((getIntent().getBooleanExtra(XeroxConstants.RETURN_BACK, false))) {
			intent.putExtra(XeroxConstants.RETURN_BACK, true);
			
			intent.putExtra("UPDATED_DESTINATION", selectedRecipientName1);
			intent.putExtra("UPDATED_DESTINATION_TYPE", selectedRecipientType);
			intent.putExtra("UPDATED_DESTINATION_ID", selectedRecipientId);
			finish();
		}
		startActivity(intent);
	}
	
	/**
	 * lastModified is stamped with the current time before the save; saveJobHandler later reuses
	 * that same timestamp as the recent entry's lastAdded. No progress dialog is passed for this
	 * request.
	 */
	private void saveJob() {
		MMRequestSaveJob request = new MMRequestSaveJob();
		request.requestDelegate = new JobBuilder();
		request.requestType = MMRequestJobType.SaveJob;
		currentJob.lastModified = new Date();
		request.job = currentJob;
		new MMDataApiAsyncTask(false, getApplicationContext(), saveJobHandler, null).execute(request);
	}

	private Handler saveJobHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The recent-destination bookkeeping is started before navigating; it runs on its own
			// tasks and does not hold up the next screen.
			saveRecentDestination(getRecentRecipient(currentJob.recipient, currentJob.lastModified));
			processCheckButtonTapped((MMDataResult<Job>) msg.obj);
		}
	};

	/**
	 * Same navigation as startChooseDocumentTypeActivity, but without the UPDATED_DESTINATION
	 * extras, because on this path the recipient was already written into the saved job.
	 */
	private void processCheckButtonTapped(MMDataResult<Job> result) {
		Intent intent = new Intent(getApplicationContext(), ChooseDocumentTypeActivity.class);
		intent.putExtra("job_id", currentJob.id);
		intent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", 0);
		intent.putExtra("NAVIGATION_FROM", "INTENT_FROM_FIND_DESTINATION_ACTIVITY");

		if ((getIntent().getBooleanExtra(XeroxConstants.RETURN_BACK, false))) {
			intent.putExtra(XeroxConstants.RETURN_BACK, true);
			finish();
		}
		startActivity(intent);
	}

	/**
	 * Copies the job recipient's fields, including shortClientName, into the shared
	 * recentRecipient and returns that same object; for example, a job saved at time T yields an
	 * entry whose lastAdded is T.
	 */
	protected RecentRecipient getRecentRecipient(Recipient recipient, Date lastModified) {
		recentRecipient.shortClientName = recipient.shortClientName;
		recentRecipient.friendlyName1 = recipient.friendlyName1;
		recentRecipient.friendlyName2 = recipient.friendlyName2;
		recentRecipient.confirmationEmail = recipient.confirmationEmail;
		recentRecipient.confirmationPhone = recipient.confirmationPhone;
		recentRecipient.confirmationSupportText = recipient.confirmationSupportText;
		recentRecipient.confirmationURL = recipient.confirmationURL;
		recentRecipient.id = recipient.id;
		recentRecipient.deletesentitem = recipient.deletesentitem;
		recentRecipient.lastAdded = lastModified;
		recentRecipient.isWhiteList = recipient.isWhiteList;
		recentRecipient.whiteListEmail = recipient.whiteListEmail;
		return recentRecipient;
		
	}

	/**
	 * Requests deletion of the job with this id while the progress dialog shows; the reply goes to
	 * jobsDeleteHandler.
	 */
	protected void deleteJobWithId(String jobId) {
		MMRequestJob request = new MMRequestJob();
		request.requestDelegate = new JobBuilder();
		request.requestType = MMRequestJobType.DeleteJobWithID;
		request.jobId = jobId;
		new MMDataApiAsyncTask(false, getApplicationContext(), jobsDeleteHandler, getProgressDialog()).execute(request);
	}

	private Handler jobsDeleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();
			startHomeActivity();
		}
	};
	
	/**
	 * Only starts the lookup; the actual store write happens in isDestinationAlreadyInDBHandler or
	 * deleteLocalRecipientRequestHandler.
	 */
	protected void saveRecentDestination(RecentRecipient recipient) {
		isDestinationAlreadyInDB(recipient);
	}

	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
	private void isDestinationAlreadyInDB(RecentRecipient recentRecipient) {
		RecentRecipientRequest request = new RecentRecipientRequest();
		request.requestDelegate = new RecipientBuilder();
		request.requestType = WebRequestTypeRecipient.GetRecipientWithValue;
		request.recentRecipient = recentRecipient;
		new MMDataApiAsyncTask(false, getApplicationContext(), isDestinationAlreadyInDBHandler, null).execute(request);
	}
	
    @SuppressLint("HandlerLeak")
	private Handler isDestinationAlreadyInDBHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both branches end by saving the shared recentRecipient field, while only the delete
			// uses the stored entry returned by the lookup.
			MMDataResult<RecentRecipient> result = (MMDataResult<RecentRecipient>) msg.obj;
			RecentRecipient resultList = result.theData;

			if (resultList == null) {
				// Not stored yet: save it
				RecentRecipientRequest request = new RecentRecipientRequest();
				request.requestDelegate = new RecipientBuilder();
				request.requestType = WebRequestTypeRecipient.SaveLocalRecipient;
				request.recentRecipient = recentRecipient;
				// No handler: the save runs fire-and-forget, and nothing on screen waits for it.
				new MMDataApiAsyncTask(false, getApplicationContext(), null, null).execute(request);
			} else {
				// Already stored: delete the old entry, then save it again
				RecentRecipientRequest request = new RecentRecipientRequest();
				request.requestDelegate = new RecipientBuilder();
				request.requestType = WebRequestTypeRecipient.DeleteRecentRecipient;
				request.recentRecipient = resultList;
				new MMDataApiAsyncTask(false, getApplicationContext(), deleteLocalRecipientRequestHandler, null).execute(request);
			}
		}
	};
	
	/**
	 * Runs only after the delete has replied, so the fresh save always follows the removal of the
	 * old entry.
	 */
	private Handler deleteLocalRecipientRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RecentRecipientRequest request = new RecentRecipientRequest();
			request.requestDelegate = new RecipientBuilder();
			request.requestType = WebRequestTypeRecipient.SaveLocalRecipient;
			request.recentRecipient = recentRecipient;
			new MMDataApiAsyncTask(false, getApplicationContext(), null, null).execute(request);

		}
	};
	
	// TextChangedListeners
	// ---------------------------------------------------------------------------------
	// TextWatcher to capture Recipients during typing - searches from 3
	// characters on
	private TextWatcher recipientsTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// Runs on every edit. Blank text, or text that equals a current result name, returns to
		// the recent view; otherwise it either asks for more characters or starts a search.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Recent list not loaded yet: the selection is cleared through
			// selectedRecipientHandler, which applies it later on the main thread.
			if (recentRecipientsList == null) {
				setSelectedRecipient(null);
			}

			// Example: after results containing "Main Office" have arrived, typing exactly "main
			// office" matches case-insensitively and takes this branch, which clears the results
			// instead of searching again.
			if ((s.toString().trim().length() == 0) || resultHasString(s.toString())) {
				clearTextBtn.setVisibility(View.GONE);
				enterInsText.setVisibility(View.GONE);
				recipientResults.clear();
				mFindRecipientListAdapter.clear();
				findRecipientSearchText.invalidate();
				searchResultsListView.invalidate();
				progressBar.setVisibility(View.GONE);
				
				// Recent entries exist: show their list; otherwise show the "no recent recipients"
				// message under the same recent heading.
				if (updatedRecentRecipientsList.size() != 0) {
					searchResultsListView.setVisibility(View.GONE);
					lastRecipientsListView.setVisibility(View.VISIBLE);
					noResultsTxt.setVisibility(View.GONE);
					
					mListLabelName_txt.setText(R.string.title_recent);
					mListLabelName_txt.setVisibility(View.VISIBLE);
				} else {
					noResultsTxt.setText(
							getString(R.string.no_recent_recipients_txt));
					noResultsTxt.setVisibility(View.VISIBLE);

					mListLabelName_txt.setText(R.string.title_recent);
					mListLabelName_txt.setVisibility(View.VISIBLE);
					
					searchResultsListView.setVisibility(View.GONE);
					lastRecipientsListView.setVisibility(View.GONE);
				}

			} else {
				// From here on the text holds a non-blank character; the clear button is shown and
				// restyled each time.
				clearTextBtn.setVisibility(View.VISIBLE);
				styleManager.ApplyStyle(clearTextBtn,
						"DestinationSearchCancelImageObject", unzipingPath);
				currentSearchKey = s;
				
				// Old results are cleared and the adapter is reattached on every keystroke, so
				// stale rows vanish before the new answer arrives.
				mFindRecipientListAdapter.clear();
				searchResultsListView.setAdapter(mFindRecipientListAdapter);
				searchResultsListView.invalidate();
				
				if (!(currentSearchKey == null || currentSearchKey.toString().isEmpty())) {
					// Length counts the untrimmed text: "ab" shows the instruction text and hides
					// both lists, while "a" followed by two spaces counts as three and does start
					// a search.
					if (currentSearchKey.length() >= 3) {
						enterInsText.setVisibility(View.GONE);
						// The search is scoped to styleManager.clientName.
						fetchAutoSuggesstionsForRecipients(
								styleManager.clientName, s.toString());
					} else {
						recipientResults.clear();
						mFindRecipientListAdapter.clear();
						mListLabelName_txt.setVisibility(View.GONE);
						findRecipientSearchText.invalidate();
						searchResultsListView.invalidate();
						
						searchResultsListView.setVisibility(View.GONE);
						lastRecipientsListView.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						noResultsTxt.setVisibility(View.GONE);
						enterInsText.setVisibility(View.VISIBLE);
					}
				}

			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	// Listener on button to clear text
	private OnClickListener clearTextBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Acts only when the box holds non-blank text; setting it to "" below also fires
			// onTextChanged, which runs its blank branch.
			if (findRecipientSearchText.getText().toString().trim().length() > 0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(findRecipientSearchText, 0);
				findRecipientSearchText.setEnabled(true);
				findRecipientSearchText.setText("");
				
				lastRecipientsListView.setAdapter(mRecentRecipientListAdapter);
				lastRecipientsListView.invalidate();
				
				// Clearing the text also drops any chosen recipient, through the handler-based
				// setter.
				setSelectedRecipient(null);
				clearTextBtn.setVisibility(View.GONE);
				

				if (updatedRecentRecipientsList.size() != 0) {
					searchResultsListView.setVisibility(View.GONE);
					lastRecipientsListView.setVisibility(View.VISIBLE);
					noResultsTxt.setVisibility(View.GONE);

				} else {
					noResultsTxt.setText(
							getString(R.string.no_recent_recipients_txt));
					noResultsTxt.setVisibility(View.VISIBLE);

					searchResultsListView.setVisibility(View.GONE);
					lastRecipientsListView.setVisibility(View.GONE);
				}
				
				
			}
		}
	};

	// Find Recipient AutoComplete Text View listener. This hides the keyboard
	// when the done action is triggered
	private OnEditorActionListener findRecipientSearchTextOnEditorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the DONE action hides the keyboard; returning false leaves the default handling
			// of the action in place.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(findRecipientSearchText.getApplicationWindowToken(), 0);
			}
			return false;
		}
	};
	
	// Handler for the Recipient autocomplete suggestions - this handles the async return of the search results
	private Handler recipientRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			MMDataResult<GenericServerResonse<List<SingleSearchResult>>> webResult = (MMDataResult<GenericServerResonse<List<SingleSearchResult>>>) msg.obj;
			
			// When the response carries no data or no result list, only the progress bar is hidden
			// and the lists stay as they were.
			if ((webResult.theData != null) && (webResult.theData.result != null)) {
				
				suggestions = webResult.theData.result;
				
				if (suggestions != null && suggestions.size() != 0) {
					
					searchResultsListView.setVisibility(View.VISIBLE);
					lastRecipientsListView.setVisibility(View.GONE);
					
					mListLabelName_txt.setText(R.string.title_results);
					mListLabelName_txt.setVisibility(View.VISIBLE);
					
					enterInsText.setVisibility(View.GONE);
					handleRecipientSuggestions();
				} else {
					
					// An empty answer that arrives after the box was cleared shows the recent view
					// instead of a "no results" message.
					if (findRecipientSearchText.getText().toString().trim().isEmpty()) {
						
						if (updatedRecentRecipientsList.size() != 0) {

							searchResultsListView.setVisibility(View.GONE);
							lastRecipientsListView.setVisibility(View.VISIBLE);
							noResultsTxt.setVisibility(View.GONE);

						} else {
							noResultsTxt.setText(
									getString(R.string.no_recent_recipients_txt));
							noResultsTxt.setVisibility(View.VISIBLE);
							
							searchResultsListView.setVisibility(View.GONE);
							lastRecipientsListView.setVisibility(View.GONE);
						}
					} else {
						// The instruction text is visible only while fewer than three characters
						// are typed, so a late empty answer then shows no message; otherwise
						// status 200 gives "no results" and any other code, for example 500, gives
						// the server error text.
						if (enterInsText.getVisibility() != View.VISIBLE) {
							noResultsTxt
									.setText(getString(webResult.statusCode == 200 ? 
											R.string.no_results_txt : R.string.server_error));
							noResultsTxt.setVisibility(View.VISIBLE);
							mListLabelName_txt.setVisibility(View.VISIBLE);
							mListLabelName_txt.setText(R.string.title_results);
						}
						
						searchResultsListView.setVisibility(View.GONE);
						lastRecipientsListView.setVisibility(View.GONE);
					}
				}
			}
			// The progress bar is hidden on every reply, whatever it holds.
			progressBar.setVisibility(View.GONE);
		}
	};

	private Handler recentRecipientRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			MMDataResult<List<RecentRecipient>> webResult = (MMDataResult<List<RecentRecipient>>) msg.obj;

			// theData is the list read from the local store; size() is called on it directly
			// below.
			recentRecipientsList = webResult.theData;

			MMLogger.logInfo(getClass().getSimpleName(), "Call made to recentRecipientRequestHandler");

			if (recentRecipientsList.size() != 0) {
				MMLogger.logInfo(getClass().getSimpleName(), "Recent recipient list size::" + recentRecipientsList.size());
				MMLogger.logInfo(getClass().getSimpleName(), "Update recipient list size::" + updatedRecentRecipientsList.size());
				// GENERIC builds keep entries whose shortClientName equals clientName ignoring
				// case, BRANDED builds keep every entry, and any other build type keeps none.
				// Example: with clientName "north", an entry "NORTH" is kept and an entry with a
				// null shortClientName is skipped.
				for (int count = 0; count < recentRecipientsList.size(); count++) {
					MMLogger.logInfo(getClass().getSimpleName(), "count value::" + count);
					RecentRecipient recipient = recentRecipientsList.get(count);
					if ((MMPrefs.BUILD_TYPE == ApplicationType.GENERIC && styleManager != null && styleManager.clientName != null && recipient != null && recipient.shortClientName != null && styleManager.clientName
							.equalsIgnoreCase(recipient.shortClientName))
							|| MMPrefs.BUILD_TYPE == ApplicationType.BRANDED) {
						updatedRecentRecipientsList.add(recipient);
						MMLogger.logInfo(getClass().getSimpleName(), "updatedRecentRecipientsList.size::" + updatedRecentRecipientsList.size());
					} else {
						MMLogger.logInfo(getClass().getSimpleName(), "When  Client name does not match");
					}
				}

				// The adapter is built over the filtered list before the visibility choice below.
				handleRecentRecipientSuggestions();

				if (updatedRecentRecipientsList.size() != 0) {
					noResultsTxt.setVisibility(View.GONE);
					lastRecipientsListView.setVisibility(View.VISIBLE);
					searchResultsListView.setVisibility(View.GONE);

				} else {
					// Here noResultsTxt shows whatever text it last held, which
					// setFindRecipientAutoTv set to the "no recent recipients" message.
					noResultsTxt.setVisibility(View.VISIBLE);
					lastRecipientsListView.setVisibility(View.GONE);
				}
			} else {
				noResultsTxt.setVisibility(View.VISIBLE);
				lastRecipientsListView.setVisibility(View.GONE);
				searchResultsListView.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Acts only while the box holds non-blank text, and ignores a row without friendlyName1. The
	 * selection is applied with setSelectedRecipient_New, which sets the fields at once, because
	 * doNextButtonWork reads them immediately; the handler-based setter would apply them only
	 * later.
	 */
	private OnItemClickListener searchResultsListViewOnItemClickListener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (findRecipientSearchText.getText().toString().trim().length() > 0) {
				Recipient selectedDestination = (Recipient) ((Adapter) parent.getAdapter()).getItem(position);
				if (selectedDestination != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(findRecipientSearchText.getApplicationWindowToken(), 0);
					if (selectedDestination.friendlyName1 != null) {
						setSelectedRecipient_New(selectedDestination);
						doNextButtonWork();
					}
				}
			}
		}
	};

	/**
	 * Position indexes updatedRecentRecipientsList, the list the recent adapter wraps. The stored
	 * entry is not used directly: updateSelectedLocalRecipient fetches fresh data for it from the
	 * server first.
	 */
	private OnItemClickListener lastRecipientsListViewOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(findRecipientSearchText.getApplicationWindowToken(), 0);
			
			updateSelectedLocalRecipient(updatedRecentRecipientsList.get(position));
			if (mObserver != null) {
				mObserver.callback();
			}
		}
	};
	
	/**
	 * Runs after the refetched recipient is saved locally, so navigation waits for that save.
	 */
	private Handler updateLocalRecipientDbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			doNextButtonWork();
			progressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * Takes the first search result as the fresh data for the tapped recent entry; if the server
	 * returns no results, nothing is selected and only the progress bar is hidden.
	 */
	private Handler updatedLocalRecipientRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			MMDataResult<GenericServerResonse<List<SingleSearchResult>>> webResult = (MMDataResult<GenericServerResonse<List<SingleSearchResult>>>) msg.obj;

			if ((webResult.theData != null) && (webResult.theData.result != null)) {
				List<SingleSearchResult> localRecipient = webResult.theData.result;
				if ((localRecipient != null) && (localRecipient.size() > 0)) {
					RecentRecipient recentRecipient = getNewRecentDestination(localRecipient.get(0));
					
					// The selection is set at once, then the local entry is re-saved; that save's
					// handler calls doNextButtonWork.
					setSelectedRecipient_New(getRecipient(recentRecipient));
					updateLocalRecipientDb(recentRecipient);
				}
			}
			progressBar.setVisibility(View.GONE);
		}
	};

	private OnScrollListener searchResultsListViewOnScrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any change of scroll state hides the keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(findRecipientSearchText.getApplicationWindowToken(), 0);
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};
	
	/**
	 * Posts the recipient to selectedRecipientHandler, so the fields change only when the main
	 * looper handles the message, not during this call.
	 */
	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
	private void setSelectedRecipient(Recipient selectedDestination) {
		Message message = Message.obtain();
		message.obj = selectedDestination;
		selectedRecipientHandler.sendMessage(message);
	}
	
	/**
	 * A null recipient or one without friendlyName1 clears the selection. whiteListEmail is copied
	 * only when non-empty, while the other fields are always overwritten.
	 */
	private void setSelectedRecipient_New(Recipient selectedDestination) {
		selectedRecipient = selectedDestination;
		if (selectedRecipient != null && selectedRecipient.friendlyName1 != null) {
			
			selectedRecipientIsWhiteList = selectedRecipient.isWhiteList;
			selectedRecipientName1 = selectedRecipient.friendlyName1;
			selectedRecipientName2 = selectedRecipient.friendlyName2;
			selectedRecipientId = selectedRecipient.id;
			deleteSentItemBool = selectedRecipient.deletesentitem;
			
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
	
	/**
	 * Same field updates as setSelectedRecipient_New, except that deleteSentItemBool is not
	 * touched.
	 */
	private Handler selectedRecipientHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			selectedRecipient = (Recipient) msg.obj;

			if (selectedRecipient != null && selectedRecipient.friendlyName1 != null) {
				
				selectedRecipientIsWhiteList = selectedRecipient.isWhiteList;
				selectedRecipientName1 = selectedRecipient.friendlyName1;
				selectedRecipientName2 = selectedRecipient.friendlyName2;
				selectedRecipientId = selectedRecipient.id;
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
	};

	// END OF TextChangedListeners
	// --------------------------------------------------------------------------------

	private boolean resultHasString(String s) {
		// Case-insensitive match against friendlyName1 of the current results; a null name never
		// matches.
		for (Recipient recipient : recipientResults) {
			if (s.equalsIgnoreCase(recipient.friendlyName1)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Creates the search adapter over recipientResults and attaches it, then sets the default
	 * empty-list message.
	 */
	private void setFindRecipientAutoTv() {
		mFindRecipientListAdapter = new RecipientListAdapter(this, R.layout.recent_recipient_list_item, recipientResults);
		searchResultsListView.setAdapter(mFindRecipientListAdapter);
		noResultsTxt.setText(getString(R.string.no_recent_recipients_txt));
		findRecipientSearchText.addTextChangedListener(recipientsTextWatcher);
	}

	/**
	 * Loads the stored recent recipients; the reply goes to recentRecipientRequestHandler.
	 */
	private void fetchRecentRecipients() {
		// Setting up the async call here
		RecipientRequest request = new RecipientRequest();
		request.requestDelegate = new RecipientBuilder();
		request.requestType = WebRequestTypeRecipient.GetRecentRecipient;
		// The shared static context is set to the application context before the request starts.
		MMAbstractApplicationAdapter.context = getApplicationContext();
		new MMDataApiAsyncTask(false, getApplicationContext(), recentRecipientRequestHandler, null).execute(request);
	}

	// AutoComplete Api with arguments
	private void fetchAutoSuggesstionsForRecipients(String companyName, String searchString) {
		// Setting up the async call here
		RecipientRequest request = new RecipientRequest();
		request.requestDelegate = new RecipientBuilder();
		request.requestType = WebRequestTypeRecipient.GetRecipientSearchResults;
		request.searchTerm = searchString;
		request.clientName = companyName;
		
		// Cancelling the previous task lets only the newest search update the list: typing "abc"
		// then "abcd" cancels the "abc" request.
		if (recipientAsyncTask != null) {
			recipientAsyncTask.cancel(true);
			MMLogger.logInfo("ViewPagerAdapter", "Cancelled the recipient async task");
		}
		progressBar.setVisibility(View.VISIBLE);
		recipientAsyncTask = new MMDataApiAsyncTask(true, getApplicationContext(), recipientRequestHandler, null).execute(request);
	}
	
	/**
	 * Rebuilds the results from suggestions while the box holds non-blank text; the final "no
	 * results" visibility is read from the adapter count after the list is filled. When the box is
	 * blank it shows the "no recent recipients" message instead.
	 */
	protected void handleRecipientSuggestions() {
		recipientResults.clear();
		mFindRecipientListAdapter.clear();
		
		if(!findRecipientSearchText.getText().toString().trim().isEmpty()) {
			noResultsTxt.setVisibility(mFindRecipientListAdapter.getCount() <= 0
					&& !(findRecipientSearchText.getText().toString().isEmpty()) ? View.VISIBLE : View.GONE);
			recipientResults.addAll(getRecipientNames(suggestions));
			searchResultsListView.setAdapter(mFindRecipientListAdapter);
			searchResultsListView.setOnItemClickListener(searchResultsListViewOnItemClickListener);
			searchResultsListView.setOnScrollListener(searchResultsListViewOnScrollListener);

			noResultsTxt.setText(getString(R.string.no_results_txt));
			noResultsTxt.setVisibility(mFindRecipientListAdapter.getCount() > 0 || (findRecipientSearchText
							.getText().toString().isEmpty()) 
							? View.GONE
							: View.VISIBLE);

		} else if(findRecipientSearchText.getText().toString().trim().isEmpty()) {
			
			findRecipientSearchText.invalidate();
			searchResultsListView.invalidate();

			noResultsTxt.setVisibility(View.VISIBLE);
			noResultsTxt.setText(
					getString(R.string.no_recent_recipients_txt));
		}
	}

	/**
	 * The log shows the raw list size, while the adapter wraps the filtered list.
	 */
	protected void handleRecentRecipientSuggestions() {
		MMLogger.logInfo("recentRecipientsList size ", ":" + recentRecipientsList.size());
		mRecentRecipientListAdapter = new RecentRecipientListAdapter(this, R.layout.recent_recipient_list_item, updatedRecentRecipientsList);
		lastRecipientsListView.setAdapter(mRecentRecipientListAdapter);
		lastRecipientsListView.setOnItemClickListener(lastRecipientsListViewOnItemClickListener);
	}
	
	/**
	 * Whitelisted entries are searched by their whitelist email, others by friendlyName1, so the
	 * server returns the current data for that recipient.
	 */
	private void updateSelectedLocalRecipient(RecentRecipient recentRecipient) {
		String searchKeyword;
		if ((recentRecipient != null) && recentRecipient.isWhiteList) {
			searchKeyword = recentRecipient.whiteListEmail;
		} else {
			searchKeyword = recentRecipient.friendlyName1;
		}
		fetchUpdatedLocalRecipient(styleManager.clientName, searchKeyword);
	}
	
	/**
	 * Same search request as the autocomplete, but the reply goes to
	 * updatedLocalRecipientRequestHandler; any search still running is cancelled.
	 */
	private void fetchUpdatedLocalRecipient(String companyName, String searchKeyword) {
		RecipientRequest request = new RecipientRequest();
		request.requestDelegate = new RecipientBuilder();
		request.requestType = WebRequestTypeRecipient.GetRecipientSearchResults;
		request.searchTerm = searchKeyword;
		request.clientName = companyName;
		if(recipientAsyncTask != null) {
			recipientAsyncTask.cancel(true);
		}
		progressBar.setVisibility(View.VISIBLE);
		recipientAsyncTask = new MMDataApiAsyncTask(true, getApplicationContext(), updatedLocalRecipientRequestHandler, null).execute(request);
	}

	/**
	 * Stamps lastAdded with the current time on the passed object itself before saving it; this
	 * also cancels the tracked task.
	 */
	private void updateLocalRecipientDb(RecentRecipient recentRecipient) {
		RecentRecipientRequest request = new RecentRecipientRequest();
		request.requestDelegate = new RecipientBuilder();
		request.requestType = WebRequestTypeRecipient.SaveLocalRecipient;
		request.recentRecipient = recentRecipient;
		request.recentRecipient.lastAdded = new Date();
		if (recipientAsyncTask != null) {
			recipientAsyncTask.cancel(true);
		}
		progressBar.setVisibility(View.VISIBLE);
		recipientAsyncTask = new MMDataApiAsyncTask(true, getApplicationContext(), updateLocalRecipientDbHandler, null).execute(request);
	}

	/**
	 * Needs a non-empty selectedRecipientId, otherwise it only shows an alert. It makes sure the
	 * job has at least one Document and a recipient object, and sets deleteJobAfterVerification to
	 * match deleteSentItemBool.
	 */
	public void doNextButtonWork() {
		if (selectedRecipientId != null && !selectedRecipientId.isEmpty()) {
			if (currentJob.documentList == null) {
				currentJob.documentList = new ArrayList<Document>();
				currentJob.documentList.add(new Document());
				MMLogger.logInfo(getClass().getSimpleName(), "Added document");
			} else if (currentJob.documentList.isEmpty()) {
				currentJob.documentList.add(new Document());
				MMLogger.logInfo(getClass().getSimpleName(), "Added document");
			}

			if (currentJob.recipient == null) {
				currentJob.recipient = new Recipient();
			}
			
			currentJob.recipient.deletesentitem = deleteSentItemBool;
			
			if(deleteSentItemBool) {
				currentJob.deleteJobAfterVerification = true;
			} else {
				currentJob.deleteJobAfterVerification = false;
			}
			
				// This checks only that the extra exists, while the branch below reads its value:
				// an extra present with the value false skips copying the recipient fields here,
				// yet still saves the job.
				boolean navigateBackToDocumentSelectionScreen = getIntent().hasExtra(XeroxConstants.RETURN_BACK);
				
				if (!navigateBackToDocumentSelectionScreen) {
					currentJob.recipient.shortClientName = styleManager.clientName;
					currentJob.recipient.friendlyName1 = selectedRecipientName1;
					currentJob.recipient.friendlyName2 = selectedRecipientName2;
					currentJob.recipient.id = selectedRecipientId;
					currentJob.recipient.isWhiteList = selectedRecipientIsWhiteList;
					if (selectedRecipientWhiteListEmail != null && selectedRecipientWhiteListEmail.length() > 0) {
						currentJob.recipient.whiteListEmail = selectedRecipientWhiteListEmail;
					}
					
					if (selectedRecipient != null) {
						currentJob.recipient.confirmationEmail = selectedRecipient.confirmationEmail;
						currentJob.recipient.confirmationPhone = selectedRecipient.confirmationPhone;
						currentJob.recipient.confirmationSupportText = selectedRecipient.confirmationSupportText;
						currentJob.recipient.confirmationURL = selectedRecipient.confirmationURL;
					}
					
					MMLogger.logInfo(getClass().getSimpleName(),
							String.format("%s:%s---%s:%s", "Added address", selectedRecipientName1, "Address Type", selectedRecipientType));
				}
				
				
				// In RETURN_BACK mode the chosen recipient travels as intent extras rather than
				// through a job save.
				if ((getIntent().getBooleanExtra(XeroxConstants.RETURN_BACK, false))) {
					startChooseDocumentTypeActivity();
				} else {
					saveJob();
				}

		} else {
			showAlertDialog(getString(R.string.please_select_recipient));
		}
	}

	/**
	 * Maps each search result to a Recipient in order; suggestions must be non-null.
	 */
	private ArrayList<Recipient> getRecipientNames(List<SingleSearchResult> suggestions) {
		ArrayList<Recipient> recipients = new ArrayList<Recipient>();
		for (SingleSearchResult recipient : suggestions) {
			recipients.add(getNewDestination(recipient));
		}

		return recipients;
	}

	/**
	 * Same mapping as getNewDestination, but into a RecentRecipient; whiteListEmail is copied only
	 * for whitelisted results.
	 */
	private RecentRecipient getNewRecentDestination(SingleSearchResult recipient) {
		RecentRecipient destination = new RecentRecipient();
		destination.friendlyName1 = recipient.friendly_name_1;
		destination.friendlyName2 = recipient.friendly_name_2;
		destination.confirmationEmail = recipient.confirmation_email;
		destination.confirmationPhone = recipient.confirmation_phone_number;
		destination.confirmationSupportText = recipient.support_text;
		destination.confirmationURL = recipient.confirmation_url;
		destination.id = recipient.id;
		destination.deletesentitem = recipient.deletesentitem;
		destination.isWhiteList = recipient.is_whitelist;
		if (destination.isWhiteList) {
			destination.whiteListEmail = recipient.whitelist_email;
		}
		
		return destination;
	}

	/**
	 * Maps the server field names onto Recipient; whiteListEmail is left unset unless is_whitelist
	 * is true.
	 */
	private Recipient getNewDestination(SingleSearchResult recipient) {
		Recipient destination = new Recipient();
		destination.friendlyName1 = recipient.friendly_name_1;
		destination.friendlyName2 = recipient.friendly_name_2;
		destination.confirmationEmail = recipient.confirmation_email;
		destination.confirmationPhone = recipient.confirmation_phone_number;
		destination.confirmationSupportText = recipient.support_text;
		destination.confirmationURL = recipient.confirmation_url;
		destination.id = recipient.id;
		destination.deletesentitem = recipient.deletesentitem;
		destination.isWhiteList = recipient.is_whitelist;
		if (destination.isWhiteList) {
			destination.whiteListEmail = recipient.whitelist_email;
		}
		
		return destination;
	}
	
	/**
	 * Reverse mapping for a stored entry; shortClientName and lastAdded are not carried over.
	 */
	protected Recipient getRecipient(RecentRecipient recentRecipient) {
		Recipient recipient = new Recipient();
		recipient.friendlyName1 = recentRecipient.friendlyName1;
		recipient.friendlyName2 = recentRecipient.friendlyName2;
		recipient.confirmationEmail = recentRecipient.confirmationEmail;
		recipient.confirmationPhone = recentRecipient.confirmationPhone;
		recipient.confirmationSupportText = recentRecipient.confirmationSupportText;
		recipient.confirmationURL = recentRecipient.confirmationURL;
		recipient.id = recentRecipient.id;
		recipient.deletesentitem = recentRecipient.deletesentitem;
		recipient.isWhiteList = recentRecipient.isWhiteList;
		recipient.whiteListEmail = recentRecipient.whiteListEmail;
		return recipient;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points here, since a newer instance may
		// already have replaced it.
		if (findDestinationActivity == this) {
			findDestinationActivity = null;
		}
		
		// detach listeners before the views are released
		searchResultsListView.setOnItemClickListener(null);
		findRecipientSearchText.addTextChangedListener(null);
		clearTextBtn.setOnClickListener(null);
		findRecipientSearchText.setOnEditorActionListener(null);
		
		mListLabelName_txt = null;
		progressBar = null;
		findRecipientSearchText = null;
		noResultsTxt = null;
		enterInsText = null;
		clearTextBtn = null;
		lastRecipientsListView = null;
		
		if (mObserver != null) {
			mObserver = null;
		}
		
		if (recipientResults != null) {
			recipientResults = null;
		}
		
		if (updatedRecentRecipientsList != null) {
			updatedRecentRecipientsList.clear();
			updatedRecentRecipientsList = null;
		}

		// The running task is cancelled before its reference is dropped.
		if (recipientAsyncTask != null) {
			recipientAsyncTask.cancel(true);
			recipientAsyncTask = null;
		}
		
		if (mFindRecipientListAdapter != null) {
			mFindRecipientListAdapter.clear();
			mFindRecipientListAdapter = null;
			// The list view's adapter is detached after the adapter has been cleared.
			searchResultsListView.setAdapter(null);
		}
		
		searchIcon = null;
		editBoxBgLine = null;
		// only set for GENERIC builds
		if (BackgroundLayout != null) {
			// Removes every child view of the background layout.
			BackgroundLayout.removeAllViews();
		}
	}
}
