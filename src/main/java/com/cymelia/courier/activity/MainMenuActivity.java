package com.cymelia.courier.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMLogger;
import com.prilero.androidshared.utils.MMNetworkConnection;
import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelperBase;
import com.cymelia.courier.adapter.HistoryAdapter;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.RecipientRequest;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.builder.RecipientBuilder;
import com.cymelia.courier.model.server.GenericServerResonse;
import com.cymelia.courier.model.server.SingleSearchResult;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.Recipient;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.HockeyAppHelper;
import com.cymelia.courier.utils.ImageReadWriteManager;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.UIWorkarounds;
import com.cymelia.courier.utils.XeroxConstants;
import com.cymelia.courier.utils.XeroxJobComparatorUtils;
import com.cymelia.courier.view.CustomDialog;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

@SuppressWarnings("unused")
public class MainMenuActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * <!-- Member Variables of MainMenuActivity -->
	 */		
	static MainMenuActivity mainMenuActivity;
	
	private ImageButton startButton;
	private ListView historyListView;
	private TextView noResultsTxt;
	private Context context;	
	private ArrayList<Job> jobs;
	private int activityCurrentState;	
	private final int STATE_HISTORY_MODE = 1;
	private final int STATE_HISTORY_DELETE_MODE = 2;
	private ImageButton brandBtn;
	private ImageButton infoBtn;
	private static final int DRAFT = 7;
	private static HistoryAdapter historyAdapter = null;
	private SwipeDetector swipeDetector;
	private ArrayList<Job> updateJobs = new ArrayList<Job>();
    private StyleManager styleManager = StyleManager.getShared();
	private HockeyAppHelper hockey;
	public ArrayList<Recipient> recipientResults = new ArrayList<Recipient>();
	private Recipient selectedRecipient;
	private String selectedRecipientName1 = null;
	private String selectedRecipientName2 = null;
	private String selectedRecipientType = null;
	private String selectedRecipientId = null;
	private boolean selectedRecipientIsWhiteList = false;
	private String selectedRecipientWhiteListEmail = null;
	private SharedPreferences clientSelected;
	private boolean deleteSentItemBool;
	
	LinearLayout BackgroundLayout;
	ImageView comapanyLogo;
	ImageView comapanyAppName;
	ImageButton startImageButton;
	

	/**
	 * <!-- Singleton Instance of MainMenuActivity -->
	 * @return singleton instance of this MainMenuActiviy class.
	 */
	public static MainMenuActivity getInstance() {
		return mainMenuActivity;
	}

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only one instance is reachable through getInstance; the newest created activity always
		// replaces the previous one.
		if(mainMenuActivity != null){			
			mainMenuActivity = null;
		}
		mainMenuActivity = this;
		// The layout must be inflated before initUI and setListeners, which look up views by id.
		setContentView(R.layout.main_menu);
		setActivityState();
		styleManager.setStyleManagerIfStyleIsNull(this.getApplicationContext());
		styleManager.actionBarCheck = true;
        // context must be assigned before setListeners, which casts it to the click listener of
        // the start button.
        context = this;
		initUI();
		setListeners();
		hockey = new HockeyAppHelper(this);
	}
	private void dynamicUI_MainMenuActivity(String unzipPath){
		comapanyAppName = (ImageView) findViewById(R.id.logoBtn);
		comapanyAppName.setTag("src");
		styleManager.ApplyStyle(comapanyAppName, "CompanyLogoObject", unzipPath);
		
		comapanyLogo = (ImageView) findViewById(R.id.main_menu_companyname);
		comapanyLogo.setTag("src");
		styleManager.ApplyStyle(comapanyLogo, "LandingActionBarTitleImageObject", unzipPath);
		
		infoBtn.setTag("src");
		styleManager.ApplyStyle(infoBtn, "InfoIconSelectorObject", unzipPath);
		
		styleManager.ApplyStyle(brandBtn, "CompanyIconSelectorObject", unzipPath);
		
		BackgroundLayout = (LinearLayout) findViewById(R.id.background);
		styleManager.ApplyStyle(BackgroundLayout, "AppBackgroundObject", unzipPath);
		
		startImageButton = (ImageButton) findViewById(R.id.main_menu_start_button);
		startImageButton.setTag("src");
		styleManager.ApplyStyle(startImageButton, "startButtonObject", unzipPath);
	}
	
	/**
	 * <!-- Check For the MainMenuActivity Received state -->
	 * <p>
	 * It Checks for the intent expecially for the HISTORY_REMOVE_MODE
	 * to Assign the activity another state.<br/>Activity is in one of the modes,<br/>
	 * History List Select mode or History List Delete mode. 
	 * </p>
	 */
	private void setActivityState(){		
		// If the extra is present but holds any other value, activityCurrentState stays 0, which
		// is neither mode, so plain item clicks open no job.
		if(getIntent().hasExtra("HISTORY_REMOVE_MODE")){
			if(getIntent().getStringExtra("HISTORY_REMOVE_MODE").equalsIgnoreCase("HISTORY_REMOVE_MODE")){
				activityCurrentState = STATE_HISTORY_DELETE_MODE;
			}
		}else{			
			activityCurrentState = STATE_HISTORY_MODE;
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		MMLogger.logInfo(this.getClass().getSimpleName(), "MainMenuActivity-- onResume ---styleManager.clientName:"+styleManager.clientName);
		// Only the generic build restyles the screen from the style package on each resume; the
		// branded build keeps the layout's own resources.
		if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC ){
			ActionBarHelperBase AbaseHelper;
			AbaseHelper = (ActionBarHelperBase) getActionBarHelper();
			AbaseHelper.setBrandIcon(true);
			dynamicUI_MainMenuActivity(styleManager.imagePath);
			System.out
					.println("##### STYLE MANAGER HASH IMAGEPATH #####" + styleManager.imagePath);

		}
		
		hockey.checkForCrashes();
		StyleManager.homeKeyFlag=false;		

		// The job list is requested again on every resume, so returning from another screen always
		// shows fresh server data.
		getJobsAndUpdateUi();
		
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cymelia.courier.notification.upload");
        // Registered here and unregistered in onPause so the receiver is only active while the
        // activity is in the foreground; the two calls must stay paired or unregisterReceiver
        // throws.
        registerReceiver(mBroadcastReceiver1, intentFilter);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    unregisterReceiver(mBroadcastReceiver1);
	}
	
	
	private void initUI() {
		startButton = (ImageButton)findViewById(R.id.main_menu_start_button);
		historyListView = (ListView) findViewById(R.id.history_list_view);
		noResultsTxt = (TextView) findViewById(R.id.history_no_results_found_txt);
		UIWorkarounds.setOverscrollFooter(historyListView, null);

		if (MMPrefs.BUILD_TYPE == ApplicationType.BRANDED) {
			brandBtn = (ImageButton) findViewById(R.id.main_menu_brandBtn);
			infoBtn = (ImageButton) findViewById(R.id.main_menu_infoBtn);
			// In the branded build the brand button is hidden but still looked up, because
			// setListeners and onDestroy use it in every build.
			brandBtn.setVisibility(View.GONE);

		} else {
			brandBtn = (ImageButton) findViewById(R.id.main_menu_brandBtn);
			infoBtn = (ImageButton) findViewById(R.id.main_menu_infoBtn);
		}
	}

	/**
	 * Here All the listeners are all set for all the buttons/events of UI present in this activity.
	 * <p>For example for startButton button we have onClickListener</p>
	 */
	private void setListeners() {		
		startButton.setOnClickListener((View.OnClickListener) context);
		historyListView.setOnItemClickListener(this);
		brandBtn.setOnClickListener(this);
		infoBtn.setOnClickListener(this);
		swipeDetector = new SwipeDetector();
		historyListView.setOnTouchListener(swipeDetector);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu_start_button:
			// check for sd card status ...
			if(!isSDCardAvailable() ){
				showAlertDialog(getString(R.string.error_accessing_sd_card));
			}else if(isSdCardOnLowDiskSpace() ){
				showAlertDialog(getString(R.string.sd_card_low_disk_space));
			}else if(!MMNetworkConnection.isConnected(this)){
				showCustomAlertDialog(getString(R.string.no_network_available_msg), getString(R.string.no_network_available_detailed_msg));
			}else{
				createNewJob();
			}
			break;

            case R.id.main_menu_brandBtn:

                    // These flags tell the style manager that the brand screen is being opened
                    // from here rather than from the action bar.
                    styleManager.actionBarCheck = false;
                    StyleManager.homeKeyFlag = true;

                    Intent intent = new Intent(getApplicationContext(), BrandSelectionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                    // Any delete icon revealed by a swipe is reset before leaving, so it is hidden
                    // when the list is shown again.
                    clearSelectedHistoryItemForDelete();

                    break;

            case R.id.main_menu_infoBtn:
                Intent intentInfo = new Intent(getApplicationContext(), InfoActivity.class);

                startActivity(intentInfo);
                clearSelectedHistoryItemForDelete();
                break;

		}
	}

    /**
     * get list of all destinations allowed from server and handle the result
     * @param clientName
     */
	private void fetchAllDestinations(String clientName){
		RecipientRequest newRequest = new RecipientRequest();
		newRequest.requestDelegate = new RecipientBuilder();
		newRequest.requestType = RecipientBuilder.WebRequestTypeRecipient.GetAllRecipients;
		newRequest.clientName = clientName;
		new MMDataApiAsyncTask(true,
				this.getApplicationContext(), recipientRequestHandler,
				getProgressDialog()).execute(newRequest);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Runs on the main thread when the create-job request finishes; msg.obj carries the result of
	 * the new job.
	 */
	private Handler getNewJobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			processNewJob((MMDataResult<Job>) msg.obj);
		}
	};

	/**
	 * With prepopulated destinations the new job is kept in currentJob and the flow waits for the
	 * recipient list; otherwise the user searches for a destination on FindDestinationActivity,
	 * which gets only the job id.
	 */
	private void processNewJob(
			MMDataResult<Job> requestJobResult) {
		if(requestJobResult == null || requestJobResult.theData == null){
			return;
		}
		if(StyleManager.isPrepopulatedDestinations){
			// currentJob must be set before fetchAllDestinations, because recipientRequestHandler
			// and doNextButtonWork later read it.
			currentJob = requestJobResult.theData;
			fetchAllDestinations(styleManager.clientName);
		} else {
			Intent intent = new Intent(getApplicationContext(), FindDestinationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			// add the job id, later on all data required for making a job is in resources
			intent.putExtra("job_id", requestJobResult.theData.id);
		
			startActivity(intent); 
		}
		clearSelectedHistoryItemForDelete();
	}

	/**
	 * <!-- Main menu item click -->
	 * <p>
	 * This will perform actions as explained below.
	 * 
	 * After a right to left swipe the delete icon of the swiped item
	 * is shown and hidden for all other items; a left to right swipe
	 * hides it again.
	 * 
	 * Update the adapter of the listview with the set mode of the item
	 * to enable delete icon.
	 * 
	 * In History mode a plain click on an item fetches that job
	 * from the server and opens it.
	 * </p>
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {		
		
		// A swipe also ends in an item click; the detector's last action decides whether this
		// click reveals or hides a delete icon or opens the job.
		if(!swipeDetector.swipeDetectedAction().equals(Action.None)){			
			// A right to left swipe shows the delete icon on this row and clears the flag on every
			// other row, so at most one row shows it.
			if(swipeDetector.swipeDetectedAction().equals(Action.RL)){
				view.findViewById(R.id.history_remove_item_delete_icon).setVisibility(View.VISIBLE);
				view.findViewById(R.id.brand_item_arrow).setVisibility(View.GONE);
				updateJobs.get(position).setHistoryDeleteBtnVisibleStatus(true);
				int size = updateJobs.size();
				for(int index=0;index<size;index++){
					if(position != index){
						Job upJob = updateJobs.get(index);
						upJob.setHistoryDeleteBtnVisibleStatus(false);
					}
				}
		    }else if(swipeDetector.swipeDetectedAction().equals(Action.LR)){
		    	// A left to right swipe only acts if this row currently shows the icon, and then
		    	// clears the flag on all rows.
		    	if(updateJobs.get(position).getHistoryDeleteBtnVisibleStatus()){
		    		view.findViewById(R.id.history_remove_item_delete_icon).setVisibility(View.GONE);
		    		view.findViewById(R.id.brand_item_arrow).setVisibility(View.VISIBLE);
		    		int size = updateJobs.size();
					for(int index=0;index<size;index++){
						Job upJob = updateJobs.get(index);
						upJob.setHistoryDeleteBtnVisibleStatus(false);
					}
		    	}
			}
		    // Rows not under the finger change only through their flags, so the adapter must
		    // redraw the whole list.
		    historyAdapter.notifyDataSetChanged();
		}else{
			// Opening a job is only allowed in history mode; the job is fetched again from the
			// server before a screen is chosen.
			if(activityCurrentState == STATE_HISTORY_MODE){				
				Job job = (Job)adapterView.getItemAtPosition(position);				
				getJob(job.id);
			}
		}
	}
	
	
	public enum Action{
	    LR,     //Left to Right
	    RL,     //Right to Left
	    TB,     //Top to bottom
	    BT,     //Bottom to Top
	    None    //no action
	}
	
	/** 
	* Gesture detection 
	* <p>
	* Includes swipe left,right and , up and down.
	* </p>
	* */   
	public class SwipeDetector implements View.OnTouchListener 
	{
		
		/**
		 * Thresholds are in pixels of the touch coordinates: a move counts as horizontal once it
		 * exceeds 40, and vertical only beyond 80 and only if the horizontal test failed.
		 */
		int HORIZONTAL_MIN_DISTANCE = 40;
		int VERTICAL_MIN_DISTANCE = 80;
		private float downX, downY, upX, upY;
	    private Action mSwipeDetected = Action.None;

	    public Action swipeDetectedAction() {
	        return mSwipeDetected;
	    }

	    public Action getAction() 
	    {
	       return mSwipeDetected;
	    }

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {

	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            downX = event.getX();
	            downY = event.getY();
	            // Each new touch resets the result, so a plain tap after a swipe is treated as a
	            // click again.
	            mSwipeDetected = Action.None;
	            return false; // allow other events like Click to be processed
	        case MotionEvent.ACTION_MOVE:
	            upX = event.getX();
	            upY = event.getY();

	            // Deltas are start minus current position: a finger moving right gives a negative
	            // deltaX, reported as LR. For example, down at x=100 and now at x=150 gives -50,
	            // past the 40 threshold.
	            float deltaX = downX - upX;
	            float deltaY = downY - upY;

	            // horizontal swipe detection
	            if (Math.abs(deltaX) > HORIZONTAL_MIN_DISTANCE) {
	                // left or right
	                if (deltaX < 0) {
	                	mSwipeDetected = Action.LR;
	                    return true;
	                }
	                if (deltaX > 0) {
	                	mSwipeDetected = Action.RL;
	                    return true;
	                }                   
	            }else

	                // vertical swipe detection
	                if (Math.abs(deltaY) > VERTICAL_MIN_DISTANCE) {
	                    // top or down
	                    if (deltaY < 0) {
	                    	mSwipeDetected = Action.TB;
	                        // Vertical swipes return false so the list view still receives the
	                        // move and can scroll.
	                        return false;
	                    }
	                    if (deltaY > 0) { 
	                    	mSwipeDetected = Action.BT;
	                        return false;
	                    }                   
	                }
	            // Moves below both thresholds are consumed.
	            return true;
	    }
	    return false;
	}
}

	
	@SuppressLint("HandlerLeak")
	// receives the list position of the item whose delete icon was tapped and asks for confirmation
	private Handler deleteHistoryItemHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// msg.obj is a position in updateJobs, which includes the title rows inserted by
			// processGetJobs, not a job id.
			int jobSelectedId = (Integer) msg.obj;
			Job job = updateJobs.get(jobSelectedId);
			MMLogger.logInfo(getClass().getSimpleName(), "job.id:"+job.recipient.id);
			MMLogger.logInfo(getClass().getSimpleName(), "job.friendlyName1:"+job.recipient.friendlyName1);
			showCustomAlertDialog(job.id);

		};
	};	

	/**
	 * <!-- Show Custom Dailog -->
	 * <p>
	 * Expects jobid in the parameter which is passed at the
	 * <b>deleteHistoryItemHandler Handler</b>.It will
	 * deletes the list item and updates the adapter. 
	 * </p>
	 * @param jobId (selectedJobId)
	 */
	protected void showCustomAlertDialog(final String jobId) {
		CustomDialog.Builder customDialog = null;
		customDialog = new CustomDialog.Builder(this);
		customDialog.setTitle(R.string.history_remove_alert_title);
		customDialog.setMessage(R.string.history_remove_alert_message);

		// The positive button is labelled cancel and only dismisses; the negative button labelled
		// ok performs the delete.
		customDialog.setPositiveButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});

		customDialog.setNegativeButton(getString(R.string.ok),new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// An empty id sends no delete request; the dialog is still dismissed.
						if(!jobId.isEmpty()){
							deleteJobWithId1(jobId);
						}
						dialog.dismiss();
					}

				});

		CustomDialog dialog = customDialog.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	

	private Handler getJobsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			processGetJobs((MMDataResult<List<Job>>) msg.obj);

		}
	};
	
	/**
	 * <!-- Delete Job -->
	 * <p>It removes the corresponding selected job on the server.
	 * <p><b>jobDeleteHandler1</b> handles the result of this delete
	 * by reloading the job list.</p>
	 * @param jobId(Deleted id)
	 */
	@SuppressLint("HandlerLeak")
	protected void deleteJobWithId1(String jobId) {
		MMRequestJob requestJob = new MMRequestJob();
		requestJob.requestDelegate = new JobBuilder();
		requestJob.requestType = JobBuilder.MMRequestJobType.DeleteJobWithID;
		requestJob.jobId = jobId;

		new MMDataApiAsyncTask(false, this.getApplicationContext(),jobDeleteHandler1, getProgressDialog()).execute(requestJob);
	}
	

	
	/**
	 * After a delete the whole list is reloaded from the server rather than removing the row
	 * locally.
	 */
	private Handler jobDeleteHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getJobsAndUpdateUi();	
		}
	};

	/**
	 * Result of a draft deletion is ignored, so the list is not reloaded by this path.
	 */
	private Handler jobDeleteHandlerForDraftDeletion = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	/**
	 * <!-- Delete Job -->
	 * <p>Deletes a draft job on the server; the result is handled by
	 * <b>jobDeleteHandlerForDraftDeletion</b>, which does not reload the list.</p>
	 * @param jobId(Deleted id)
	 */
	protected void deleteJobWithIdForDraftDeletion(String jobId) {
		MMRequestJob requestJob = new MMRequestJob();
		requestJob.requestDelegate = new JobBuilder();
		requestJob.requestType = JobBuilder.MMRequestJobType.DeleteJobWithID;
		requestJob.jobId = jobId;
		
		new MMDataApiAsyncTask(false, this.getApplicationContext(),jobDeleteHandlerForDraftDeletion, getProgressDialog()).execute(requestJob);
	}
	
	/**
	 * <!-- Fetch all jobs -->
	 * <p> Requests the list of jobs from the server; the response is
	 * processed in <b>processGetJobs</b>. </p>
	 */
	private void getJobsAndUpdateUi() {
		MMRequestJob requestJob = new MMRequestJob();
		requestJob.requestDelegate = new JobBuilder();
		requestJob.requestType = JobBuilder.MMRequestJobType.GetAllJobs;		
		
		new MMDataApiAsyncTask(false, this.getApplicationContext(), getJobsHandler,getProgressDialog()).execute(requestJob);
	}

	
	/**
	 * <!-- Sorting and Updating the Job List -->
	 * <p>Here original list is not ever getting
	 * changed because we need that in the deleting job
	 * and creating new job, for sorting we need to create
	 * a new list and check for the conditions of client name
	 * and the status before we add it to that new list</p>
	 * @param jobsResult
	 */
	private void processGetJobs(MMDataResult<List<Job>> jobsResult) {
		// Both lists are rebuilt on each response; null entries from the server are dropped before
		// filtering.
		updateJobs = new ArrayList<Job>();
		jobs = new ArrayList<Job>();
		
		for (Job job : jobsResult.theData != null ? jobsResult.theData : new ArrayList<Job>()) {
			if(job != null){
				jobs.add(job);
			}			
		}
		updateJobs.clear();
		// With no jobs at all the adapter is given the empty list, so no previous rows remain
		// behind the empty message.
		if (jobs == null || jobs.size() == 0) {
			noResultsTxt.setVisibility(View.VISIBLE);
			if(historyAdapter != null) historyAdapter.updateJobs(updateJobs);
			return;
		}
	
		noResultsTxt.setVisibility(View.GONE);
		MMLogger.logInfo(getClass().getSimpleName(), "Job Size::"+jobs.size());
		for (int count = 0; count < jobs.size(); count++) {
			try {
				MMLogger.logInfo(getClass().getSimpleName(), "count value::" + count+jobs.get(count).id);
				Job localJob = jobs.get(count);
				MMLogger.logInfo(getClass().getSimpleName(), "Local Job::short client name::" + localJob.recipient.shortClientName);
				
	               // A job is kept in the generic build only if its short client name matches the
	               // current client, ignoring case; in the branded build only if its recipient has
	               // a non-empty id. Other build types keep nothing.
	               if(((MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) && (styleManager != null)  && (styleManager.clientName != null) && (styleManager.clientName.equalsIgnoreCase(localJob.recipient.shortClientName))) || (MMPrefs.BUILD_TYPE == ApplicationType.BRANDED) && (localJob != null && localJob.recipient!= null && localJob.recipient.id!=null)&& (!localJob.recipient.id.equals(""))){
	     
	                      // Since the Home(Upload Documents), Drafts & History(sent items) should fetch base on the same client name	
	                        if(clientSelected == null) clientSelected = getSharedPreferences("ClientSelectedPref", Context.MODE_PRIVATE);
	                        // When saving drafts is disabled for the client, every draft found
	                        // here is deleted on the server; each such delete reloads the list
	                        // again through jobDeleteHandler1.
	                        boolean isSaveAsDraftEnabled = clientSelected.getBoolean("Favourite_saveAsDraft", false);
	                        if(!isSaveAsDraftEnabled){
	                             if (localJob.status == DRAFT) {
	                             	// should delete the draftd item
	                             	deleteJobWithId1(localJob.id);
	                             } else {
	                             	//need to add the other then draft items to the updated jobs list.
				updateJobs.add(localJob);
	                             }
	                        }else{
	                        	//need to add the  Draft items, as well as Other then draft items to the updated jobs list.
                        		 updateJobs.add(localJob);
                        		 MMLogger.logInfo(getClass().getSimpleName(), "updateJobs.size::" + updateJobs.size());
					        }
	            }else{
	            	MMLogger.logInfo(getClass().getSimpleName(), "When  Client name does not match");
	            }
			} catch(Exception e){
				MMLogger.logError(getClass().getSimpleName(), e.getMessage());
			}
		}
		MMLogger.logInfo(getClass().getSimpleName(), "updateJobs.size:222 value:"+updateJobs.size());
		if(updateJobs == null || updateJobs.size()==0) {
			noResultsTxt.setVisibility(View.VISIBLE);
			if(historyAdapter != null) historyAdapter.updateJobs(updateJobs);
			return;
		} else {
			noResultsTxt.setVisibility(View.GONE);
		}
		
		if (jobs.size() >= 1) {
			// Jobs are sorted before being split, so drafts and history each keep the comparator's
			// order.
			Collections.sort(updateJobs, new XeroxJobComparatorUtils());
		// Find which item should be in draft should have title 'draft.'
		// Find which item should be in history should have title 'history.'

		ArrayList<Job> newUpdateJobsListForSaveAsDraft = new ArrayList<Job>();
		ArrayList<Job> historyAddedOnlyUpdateJobsList = new ArrayList<Job>();
		ArrayList<Job> draftAddedOnlyUpdateJobsList = new ArrayList<Job>();
		
		// The separator set is static and shared with the adapter; it is replaced here and must
		// match the final list, since it marks which positions are title rows.
		HistoryAdapter.mSeparatorsSet = new TreeSet<Integer>();
		HistoryAdapter.mSeparatorsSet.clear();
		newUpdateJobsListForSaveAsDraft.clear();
		
		//catogorise jobs
		for (Job job : updateJobs) {
		    if(job.status == DRAFT){
		    	//This local job Array list will be used to add as draft title and data
		    	draftAddedOnlyUpdateJobsList.add(job);
		    }
		 }
		
		for (Job job : updateJobs) {
		    if(job.status != DRAFT){
		    	//This local job Array list will be used to add as history title and data
		    	historyAddedOnlyUpdateJobsList.add(job);
		    }
		 }
		
	
		//now to assign new list depending on condition of adding only title or then title with data
			if(draftAddedOnlyUpdateJobsList.size() != 0){
		    	   // Drafts come first under their own title. For example, 2 drafts and 3 sent
		    	   // jobs give the list [Draft title, d1, d2, History title, h1, h2, h3] with
		    	   // separators {0, 3}.
		    	   Job historyTitlejob = new Job();//1st Draft Title
		    	   historyTitlejob.setHistoryTitle(getString(R.string.title_Draft));   
		    	   newUpdateJobsListForSaveAsDraft.add(historyTitlejob);
		    	   // The separator index is the title's own position, read right after adding it.
		    	   HistoryAdapter.mSeparatorsSet.add(newUpdateJobsListForSaveAsDraft.size()-1);
		    	   newUpdateJobsListForSaveAsDraft.addAll(draftAddedOnlyUpdateJobsList);
			}
			
			if(historyAddedOnlyUpdateJobsList .size() != 0){
		    	   Job historyTitlejob = new Job();//History Title
		    	   historyTitlejob.setHistoryTitle(getString(R.string.title_History));   
		    	   newUpdateJobsListForSaveAsDraft.add(historyTitlejob);
		    	   HistoryAdapter.mSeparatorsSet.add(newUpdateJobsListForSaveAsDraft.size()-1);
		    	   newUpdateJobsListForSaveAsDraft.addAll(historyAddedOnlyUpdateJobsList);
			}
		updateJobs.clear();
		// updateJobs is refilled in place rather than replaced, so the list held by the adapter
		// and by the delete handler stay in step.
		updateJobs.addAll(newUpdateJobsListForSaveAsDraft);
			}
		// Reload current result set
		if(historyAdapter == null){
			historyAdapter = new HistoryAdapter(this,R.layout.history_listview_item,updateJobs,deleteHistoryItemHandler);
			historyListView.setAdapter(historyAdapter);
		}else{
			historyAdapter.updateJobs(updateJobs);
		}
	}
	
	
	
	private void getJob(String jobId) {
		MMRequestJob requestJob = new MMRequestJob();
		requestJob.jobId = jobId;
		requestJob.requestDelegate = new JobBuilder();
		requestJob.requestType = JobBuilder.MMRequestJobType.GetJob;

		// No progress dialog is passed for this fetch.
		new MMDataApiAsyncTask(false, this.getApplicationContext(),getJobHandler, null).execute(requestJob);
	}

	private Handler getJobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			processGetJob((MMDataResult<Job>) msg.obj);

		}
	};

	/**
	 * A draft with exactly one document opens on its pages; a draft with several or with no
	 * documents opens the documents screen; any other job opens the summary.
	 */
	private void processGetJob(MMDataResult<Job> jobResult) {		
		Job thisJob = jobResult.theData;
		
		if(thisJob != null && thisJob.status == DRAFT){			
			// The bitmap cache is cleared before reopening a draft so images of another job are
			// not reused.
			ImageReadWriteManager.clearBitmapCache(this);
			if(thisJob.documentList != null && !thisJob.documentList.isEmpty() && thisJob.documentList.size() == 1){
				startPagesActivity(thisJob.id);
			}else if(thisJob.documentList != null && !thisJob.documentList.isEmpty() && thisJob.documentList.size() > 1){
				startDocumentsActivity(thisJob.id);
			}else if(thisJob.documentList == null || thisJob.documentList.isEmpty()) {
				startDocumentsActivity(thisJob.id);
			}
		}else if(thisJob != null){
			startSummaryActivity(thisJob);
		}		

	}

	/**
	 * <b>Reloads the job list when an upload notification is received</b>
	 */
	private void receivedBroadcast(
			Intent intent) {
		if (intent.getAction().equalsIgnoreCase("com.cymelia.courier.notification.upload")) {
			getJobsAndUpdateUi();
		}
	}

	/**
	 * Broadcast receiver for the upload notification, registered while
	 * the activity is resumed.
	 */
	private BroadcastReceiver mBroadcastReceiver1 = new BroadcastReceiver(){ 
    	@Override
    	public void onReceive(Context context, Intent intent) { 
    		receivedBroadcast(intent);
    	}
    }; 
	/*
	 * while launching device hardware "back" button 
	 */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the delete icons and the activity stack before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearSelectedHistoryItemForDelete();
			clearingActivityStack();
			finish();
			return true;
		}
		// Only the back key is consumed; other keys reach the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * <!-- selected History Item everthing scroll same is maintained-->
	 * <p>
	 * When back or move of previous single delete button of previous
	 * selection should remain same.Update the flag of those so it should be 
	 * updated on the adapter as well.
	 * </p>
	 */
	private void clearSelectedHistoryItemForDelete() {
		
		if(updateJobs != null && updateJobs.size() != 0){
		
		int size = updateJobs.size();
		for(int index=0;index<size;index++){
			Job upJob = updateJobs.get(index);
			upJob.setHistoryDeleteBtnVisibleStatus(false);
			}
		}
	}

	/**
	 * <p><b>Go to next activity.</b> With exactly one destination it is
	 * selected and the flow continues directly; otherwise the user chooses
	 * a destination in <b>ChooseDestinationActivity</b>.</p>
	 */
	private void startNextActivity() {

		// process result
		if (recipientResults.size() == 1 ) {
			// skip to next screen ...
			selectedRecipient = recipientResults.get(0);
			if(selectedRecipient!= null && selectedRecipient.friendlyName1!=null){
			    setSelectedRecipient_New();
			    doNextButtonWork();
			}
		} else {
			// With zero or several destinations the choice screen is opened with the job id.
			Intent intent = new Intent(getApplicationContext(),ChooseDestinationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("job_id", currentJob.id);
			startActivity(intent);
		}
	}
	
	/**
	 * <p>
	 * It reads <b>selectedRecipient</b> from the selected item and assigns it
	 * this activity member variable.
	 * </p>
	 */
	private void setSelectedRecipient_New(){
				
		if(selectedRecipient!= null && selectedRecipient.friendlyName1!=null){
			
			selectedRecipientIsWhiteList = selectedRecipient.isWhiteList;
			selectedRecipientName1 = selectedRecipient.friendlyName1;
			selectedRecipientName2 = selectedRecipient.friendlyName2;
			selectedRecipientId = selectedRecipient.id;
			deleteSentItemBool = selectedRecipient.deletesentitem;
			
			// An empty whitelist email does not overwrite a value already stored from an earlier
			// recipient.
			if ((selectedRecipient.whiteListEmail != null)
					&& (selectedRecipient.whiteListEmail.length() > 0)) {
				selectedRecipientWhiteListEmail = selectedRecipient.whiteListEmail;
			}
		}else {
			// selectedRecipientType is only ever cleared here and never set in this class.
			selectedRecipientIsWhiteList = false;
			selectedRecipientName1 = null;
			selectedRecipientName2 = null;
			selectedRecipientType = null;
			selectedRecipientId = null;
			selectedRecipientWhiteListEmail = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mainMenuActivity == this){
			mainMenuActivity = null;
		}
		context = null;		
		if(jobs != null){
			jobs = null;
		}
		if(updateJobs !=null){
			updateJobs.clear();
			updateJobs = null;
		}			
		if(swipeDetector!= null){
			swipeDetector = null;
		}
		// Listeners are detached before views are dropped so no callback reaches this activity
		// after destruction.
		startButton.setOnClickListener(null);
		historyListView.setOnItemClickListener(null);
		brandBtn.setOnClickListener(null);
		infoBtn.setOnClickListener(null);
		historyListView.setOnTouchListener(null);
		
		noResultsTxt = null;

		brandBtn = null;
		infoBtn = null;
		if(historyAdapter != null){
			historyAdapter.clear();
			historyAdapter = null;
			historyListView.setAdapter(null);
		}
		comapanyAppName =null;
		comapanyLogo=null;
		startImageButton=null;
		// only set up by the styled (generic) UI
		if(BackgroundLayout != null){
			BackgroundLayout.removeAllViews();
		}
		BackgroundLayout = null;
		
	}
	/**
	 * <b>Go to next activity method doNextButtonWork()</b>.With the selected recipient we
	 * get the all details of it <br>. From  <b> selectedRecipient </b>.As go from one
	 * activity to another we get attach it to other activity with the
	 * job id. If the next button press is comes from another activity we need
	 * that activity name with the return mode on.
	 */
	public void doNextButtonWork() {
		// Without a recipient id the user is told to choose one and the job is left unchanged.
		if (selectedRecipientId == null || selectedRecipientId.isEmpty()) {
			showAlertDialog(getString(R.string.please_select_recipient));
			return;
		}

		currentJob.isJobEditing = true;
		// A job always leaves this step with at least one document, an empty one if the server
		// sent none.
		if(currentJob.documentList == null){
			currentJob.documentList = new ArrayList<Document>();
			currentJob.documentList.add(new Document());
			MMLogger.logInfo(this.getClass().getSimpleName(), "Added document");	
		}else{
			if(currentJob.documentList.isEmpty()){
				currentJob.documentList.add(new Document());
				MMLogger.logInfo(this.getClass().getSimpleName(), "Added document");
			}
		}

		if (currentJob.recipient == null)
			currentJob.recipient = new Recipient();
		currentJob.recipient.deletesentitem = deleteSentItemBool;
		
		// A destination that deletes sent items also marks the job for deletion after
		// verification.
		if(deleteSentItemBool){
			currentJob.deleteJobAfterVerification = true;
		}else{
			currentJob.deleteJobAfterVerification = false;
		}

		// When returning back from a later screen, the recipient already on the job is kept and
		// only the delete flags above are updated.
		if(!(getIntent().hasExtra(XeroxConstants.RETURN_BACK))){
			currentJob.recipient.shortClientName = styleManager.clientName;
			currentJob.recipient.friendlyName1 = selectedRecipientName1;
			currentJob.recipient.friendlyName2 = selectedRecipientName2;
			currentJob.recipient.id = selectedRecipientId;
			currentJob.recipient.isWhiteList = selectedRecipientIsWhiteList;
			if ((selectedRecipientWhiteListEmail != null)
					&& (selectedRecipientWhiteListEmail.length() > 0)) {
				currentJob.recipient.whiteListEmail = selectedRecipientWhiteListEmail;
			}
			
			if(selectedRecipient != null){
				currentJob.recipient.confirmationEmail = selectedRecipient.confirmationEmail;
				currentJob.recipient.confirmationPhone = selectedRecipient.confirmationPhone;
				currentJob.recipient.confirmationSupportText = selectedRecipient.confirmationSupportText;
				currentJob.recipient.confirmationURL = selectedRecipient.confirmationURL;
			}

			MMLogger.logInfo(this.getClass().getSimpleName(), String.format("%s:%s---%s:%s",
					"Added address",selectedRecipientName1, "Address Type",selectedRecipientType));
		}
		startChooseDocumentTypeActivity();
	}

	/**
	 * <b>Document Type Activity</b> is the next screen. Passes the job id,
	 * the currently selected document position and the navigation source;
	 * when returning back, the updated destination is passed as well.
	 */
	private void startChooseDocumentTypeActivity() {
		Intent intent = new Intent(getApplicationContext(),ChooseDocumentTypeActivity.class);
		intent.putExtra("job_id", currentJob.id);
		// The flow always starts at the first document.
		int currentIndex = 0;	
		intent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS",currentIndex);
		intent.putExtra("NAVIGATION_FROM","INTENT_FROM_FIND_DESTINATION_ACTIVITY");
		// In return mode this activity finishes before starting the next screen and passes the
		// updated destination back through the extras.
		if(getIntent().getBooleanExtra(XeroxConstants.RETURN_BACK,false)){
			intent.putExtra(XeroxConstants.RETURN_BACK,true);
			intent.putExtra("UPDATED_DESTINATION",selectedRecipientName1);
			intent.putExtra("UPDATED_DESTINATION_TYPE",selectedRecipientType);
			intent.putExtra("UPDATED_DESTINATION_ID",selectedRecipientId);
			finish();
		}
		startActivity(intent);
	}
	
	/**
	 * <b>Pages Activity</b> is the next screen for a draft with a single
	 * document. Expects three parameter 
	 * they are <br> "job id" , "Current selected document position", and "the 
	 * from next to current screen activity name/string". 
	 * @param jobId(Job Id)
	 */
	private void startPagesActivity(String jobId) {
		Intent intent = new Intent(getApplicationContext(), PagesActivity.class);
		intent.putExtra("job_id",jobId);
		int indexOf = 0;
		intent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS",indexOf);
		intent.putExtra("NAVIGATION_FROM","INTENT_FROM_MAIN_MENU_ACTIVITY");
		startActivity(intent);
		clearSelectedHistoryItemForDelete();
	}

	/**
	 * <b>Document Activity</b> is the next screen .Expects two parameter 
	 * they are <br> "job id"  and from the history flag.
	 * @param jobId(Job Id)
	 */
	private void startDocumentsActivity(String jobId) {
		Intent intent = new Intent(getApplicationContext(),
				DocumentsActivity.class);
		intent.putExtra("job_id", jobId);
		intent.putExtra("INTENT_FROM_HISTORY", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		clearSelectedHistoryItemForDelete();
	}
	
	/**
	 * <b>Summary Activity</b> is the next screen .Expects two parameter 
	 * they are <br> "job id" and "job status", plus the from history flag.
	 */
	private void startSummaryActivity(Job job) {
		Intent intent = new Intent(getApplicationContext(), SummaryActivity.class);
		intent.putExtra("job_id",job.id);
		intent.putExtra("job_status",job.status);
		intent.putExtra("INTENT_FROM_HISTORY", true);
		startActivity(intent);
		clearSelectedHistoryItemForDelete();
	}
	
	
    @Override
	public void onBackPressed() {
        super.onBackPressed();
    }
    
    private Handler recipientRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MMDataResult<GenericServerResonse<List<SingleSearchResult>>> resultData = (MMDataResult<GenericServerResonse<List<SingleSearchResult>>>) msg.obj;
			recipientResults.clear();
			// A missing result is reported as no network when offline, otherwise as a server
			// error; 503, 504 and any other status show the same message.
			if (resultData.theData == null
					|| resultData.theData.result == null) {
				if (!MMNetworkConnection.isConnected(MainMenuActivity.this)) {
					// The dialog is only shown while the activity is not finishing, since the
					// response can arrive after the user left.
					if ((MainMenuActivity.this!= null) && (!MainMenuActivity.this.isFinishing())) {
						showCustomAlertDialog(getString(R.string.no_network_available_msg), getString(R.string.no_network_available_detailed_msg));
					}
				} else {
					// error handling for the server down (503, 504)
					if(resultData.statusCode == 503 || resultData.statusCode == 504)
					{
						if ((MainMenuActivity.this!= null) && (!MainMenuActivity.this.isFinishing())) {
							showCustomAlertDialog(getString(R.string.server_error), getString(R.string.server_down_error_msg));
						}
					}
					else
					{
						if ((MainMenuActivity.this!= null) && (!MainMenuActivity.this.isFinishing())) {
							showCustomAlertDialog(getString(R.string.server_error), getString(R.string.server_down_error_msg));
						}
					}
				}
			} else {
				List<SingleSearchResult> result = resultData.theData.result;
				// An empty list still calls startNextActivity, which then opens the choice screen.
				if(result != null && result.size() != 0) {
					recipientResults.addAll(getRecipientNames(result));
				}
				startNextActivity();
			}		
		}
	};
	private ArrayList<Recipient> getRecipientNames(List<SingleSearchResult> theData) {
		ArrayList<Recipient> recipient = new ArrayList<Recipient>();		
		for (SingleSearchResult search : theData) {
			recipient.add(getNewDestination(search));	
		}
		return recipient;
	}
	
	private Recipient getNewDestination(SingleSearchResult search){
		Recipient recipient = new Recipient();
		recipient.friendlyName1 = search.friendly_name_1;
		recipient.friendlyName2 = search.friendly_name_2;
		recipient.confirmationEmail = search.confirmation_email;
		recipient.confirmationPhone = search.confirmation_phone_number;
		recipient.confirmationSupportText = search.support_text;
		recipient.confirmationURL = search.confirmation_url;		
		recipient.id = search.id;		
		recipient.deletesentitem = search.deletesentitem;	
		
		recipient.isWhiteList = search.is_whitelist;
		// The whitelist email is copied only for whitelisted destinations and stays null
		// otherwise.
		if(recipient.isWhiteList){
			recipient.whiteListEmail = search.whitelist_email;
		}	
		return recipient;
	}
	
	/**
	 * <b>createNewJob()</b> it helps to create a new job for the browsing the
	 * document
	 */
	private void createNewJob() {
		MMAbstractDataRequest newRequest = new MMAbstractDataRequest();
		newRequest.requestDelegate = new JobBuilder();
		newRequest.requestType = JobBuilder.MMRequestJobType.CreateNewJob;
				
		// The result is handled by getNewJobHandler, which continues in processNewJob.
		new MMDataApiAsyncTask(false, this.getApplicationContext(),getNewJobHandler, null).execute(newRequest);
	}		
}
