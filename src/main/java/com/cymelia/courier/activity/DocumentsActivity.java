/*
 * Shows one job's documents in a drag-and-drop grid and routes the user on to adding documents,
 * viewing pages or finishing the job. onCreate builds the views and calls getJob. The job arrives
 * through getJobHandler and initUIAfterGettingJob, which builds the adapter, sometimes with a
 * blank Document appended as an add slot. Grid callbacks reach documentItemHandler as a delete or
 * a reorder request. Each request finishes in documentOperationHandler, which drops the adapter
 * and reloads the job. The next button saves through saveJobHandler, then startJobPreviewActivity
 * picks the From or Summary screen; the static instance and static flags are shared with other
 * screens.
 */
package com.cymelia.courier.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelperBase;
import com.cymelia.courier.adapter.DocumentsAdapter;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.imagemanager.ApplicationManager;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.UIWorkarounds;
import com.cymelia.courier.utils.XeroxConstants;
import com.cymelia.courier.view.CustomDialog;
import com.cymelia.courier.view.DocumentsDragNDropGridView;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.ArrayList;
import java.util.List;

public class DocumentsActivity extends AbstractActivity implements
        AdapterView.OnItemClickListener {


    /**
     * Holds the "AUTO_LAUNCH" extra; every check compares it case-insensitively with
     * "INTENT_FROM_AUTO_ACTIVITY", and each outgoing intent passes it on.
     */
    private String autoLaunchFlag;

    /*
	 * BEGIN : Standard Activity Hooks
	 */
    private TextView limitationJobsTxt;
    /**
     * Looked up in initUI and recoloured only on generic builds; onDestroy nulls it.
     */
    private TextView noJobsTxt;
    /**
     * Documents in current job
     */
    List<Document> documentList;

    /**
     * Assigned only in dynamicUI_GalleryActivity, so it stays null except on generic builds;
     * onDestroy checks for that.
     */
    LinearLayout BackgroundLayout;
    /**
     * Each onCreate overwrites this, so getInstance returns the most recently created instance.
     */
    static DocumentsActivity documentsActivity;
    private StyleManager styleManager = StyleManager.getShared();

    public static DocumentsActivity getInstance() {
        return documentsActivity;
    }


    /* Whether to add the extra documentList add button */
    public static boolean ADDED_DOC = false;
    /**
     * initUIAfterGettingJob sets these two flags and never leaves both true. ADDED_DOC means a
     * blank add cell is shown in the grid. ADDED_DOC_FOR_AUTO_LAUNCH means a blank was appended
     * but kept out of the adapter. Being static, the last decision outlives this instance, and
     * startDocumentTypeActivity reads the second flag to pick the new document's index.
     */
    public static boolean ADDED_DOC_FOR_AUTO_LAUNCH = false;

    /**
     * Get Job Handler
     */
    private Handler getJobHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // msg.obj carries the GetJob result; the cast is unchecked because Message.obj is
            // untyped.
            processGetJob((MMDataResult<Job>) msg.obj);
        }
    };

    /**
     * Document operations handler
     */
    private Handler documentItemHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // arg1 selects the grid operation: 0 is a delete, with an Integer position in obj and
            // the thumbnail path in the data bundle; 1 is a reorder, with int[]{from, to} in obj;
            // any other value is ignored.
            switch (msg.arg1) {
                case DocumentsAdapter.DOCUMENT_DELETE_INT:

                    //first let's ensure it is ok
                    ensureDocumentDeletion(msg);

                    break;
                case DocumentsAdapter.DOCUMENT_SEQUENCE_UPDATE_INT:

                    updateDocumentSequence((int[]) msg.obj);

                    break;
                default:
                    break;
            }
        }
    };
    private DocumentsAdapter adapter;


    /**
     * Handler for changing document's sequence
     */
    private Handler documentOperationHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // This runs after a delete or reorder request completes. initUIAfterGettingJob only
            // builds when adapter is null, so without nulling it the reloaded job would leave the
            // old grid on screen.
            super.handleMessage(msg);
            /*
			 * Drop the adapter so the UI is rebuilt
			 */
            adapter = null;
            //re-inflate job
            getJob();
        }

    };


    private Handler saveJobHandler = new Handler() {

        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // After the save completes, a true RETURN_BACK extra sends the user back to the
            // caller; otherwise the flow moves on to the From or Summary screen.
            if (getIntent().getBooleanExtra(
                    XeroxConstants.RETURN_BACK, false)) {
                finish();
            } else {
                startJobPreviewActivity();
            }
        }
    };
    private ApplicationManager refApplicationManager;

    private SharedPreferences mClientSelected;

    /**
     * UI Widgets
     */
    private DocumentsDragNDropGridView mDocumentsGridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Only the static reference is replaced; any earlier instance is not finished here.
        if (documentsActivity != null) {
            documentsActivity = null;
        }
        documentsActivity = this;
        refApplicationManager = (ApplicationManager) this.getApplicationContext();
        if (this.getIntent().getExtras() != null) {
            autoLaunchFlag = this.getIntent()
                    .getStringExtra("AUTO_LAUNCH");
            String from = this.getIntent().getStringExtra(
                    "NAVIGATION_FROM");
            // On returning from the pages screen in auto-launch mode, the head of the pending
            // document queue is consumed, along with the head of the parallel additional-info list
            // when that list has entries. For example, three pending documents become two, and the
            // button and grid checks then use the shorter queue.
            if (autoLaunchFlag != null
                    && autoLaunchFlag
                    .equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")
                    && from != null
                    && from.equalsIgnoreCase("INTENT_FROM_PAGES_ACTIVITY")) {

                if (SplashActivity.auto_launch_pending_document_list != null
                        && SplashActivity.auto_launch_pending_document_list.size() > 0) {
                    SplashActivity.auto_launch_pending_document_list.remove(0);
                    if (SplashActivity.auto_launch_pending_document_additional_info_list != null
                            && SplashActivity.auto_launch_pending_document_additional_info_list
                            .size() > 0)
                        SplashActivity.auto_launch_pending_document_additional_info_list
                                .remove(0);
                }

            }
        }


		/*
		 * Slide in from right
		 */
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);

        // initUI must run before getJob, because the async result fills mDocumentsGridView.
        this.setContentView(R.layout.xerox_documents);

        this.setTitle(R.string.Documents);

        this.initUI();

        this.getJob();

        //Show back button
        ((ActionBarHelperBase) getActionBarHelper()).setHome(true);
        styleManager.setStyleManagerIfStyleIsNull(getApplicationContext());
        // Generic builds restyle the views with the theme found under styleManager.imagePath; this
        // comes after initUI so the views already exist.
        if (MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
            dynamicUI_GalleryActivity(styleManager.imagePath);
        }

    }

    /*
       * START : Dynamic UI Code
      */
    private void dynamicUI_GalleryActivity(String unzipingPath) {

		/*
		 * Setting up app Theme Color
		 */
        styleManager.ApplyStyle(limitationJobsTxt,"textColorObject",unzipingPath);
        // Theme text colour and background come from the named style objects under the given path.
        styleManager.ApplyStyle(noJobsTxt,"textColorObject",unzipingPath);
		
		
		/*	set app gallery background
		 * 
		 */
        BackgroundLayout=(LinearLayout)findViewById(R.id.documents_container);
        styleManager.ApplyStyle(BackgroundLayout,"AppBackgroundObject",unzipingPath);
    }
/*
   * END : Dynamic UI Code
  */


    /*
     * END : Standard Activity Hooks
	 */


	/*
     * START : Activity Life Cycle Hooks
	 */

    @SuppressLint("HandlerLeak")
    private void getJob() {


        // Loads the job named by the "job_id" extra. The result goes to getJobHandler, and the
        // method is called again after every delete or reorder.
        MMRequestJob jobRequest = new MMRequestJob();
        /*
		 * job id
		 */
        jobRequest.jobId = getIntent().getStringExtra(
                "job_id");

        /*
		 * Requester and Request Type
		 */
        jobRequest.requestDelegate = new JobBuilder();
        jobRequest.requestType = JobBuilder.MMRequestJobType.GetJob;

		/*
		 * Fire Off
		 */
        MMDataApiAsyncTask apiTask = new MMDataApiAsyncTask(
                false, getApplicationContext(), getJobHandler,
                null);
        apiTask.execute(jobRequest);

    }

    /**
     * Process Job Data
     *
     * @param result
     */
    private void processGetJob(MMDataResult<Job> result) {

        // theData may be null; then initUIAfterGettingJob builds nothing and the grid stays empty.
        currentJob = result.theData;
        initUIAfterGettingJob();
    }

    /**
     * Builds the grid at most once per adapter lifetime. Its guard skips any result that arrives
     * while an adapter already exists.
     */
    private void initUIAfterGettingJob() {

        //Inflate UI
        if ((currentJob != null) && (adapter == null)) {

            //fill in documents
            documentList = new ArrayList<Document>(currentJob.documentList);

            if (autoLaunchFlag != null
                    && autoLaunchFlag
                    .equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")) {
                // In auto-launch mode with documents still queued, a blank is appended but hidden
                // from the grid. Otherwise a visible add cell appears only if
                // SplashActivity.add_document is set and the job has fewer than five documents.
                if (SplashActivity.auto_launch_pending_document_list.size() != 0) {
                    documentList.add(new Document());
                    ADDED_DOC = false;
                    ADDED_DOC_FOR_AUTO_LAUNCH = true;

                } else if (SplashActivity.add_document
                        && (documentList.size() < 5)) {
                    documentList.add(new Document());
                    ADDED_DOC = true;
                    ADDED_DOC_FOR_AUTO_LAUNCH = false;

                } else {
                    ADDED_DOC = false;
                    ADDED_DOC_FOR_AUTO_LAUNCH = false;
                }
            } else if ((documentList != null)
                    && (documentList.size() < 5)) {
                documentList.add(new Document());
                ADDED_DOC = true;
                ADDED_DOC_FOR_AUTO_LAUNCH = false;
            } else {

                ADDED_DOC = false;
                ADDED_DOC_FOR_AUTO_LAUNCH = false;
            }

			/*
             * Init Documents Adapters
			 */
            if (ADDED_DOC_FOR_AUTO_LAUNCH) {
                // subList drops the trailing blank: three documents plus the blank make a list of
                // four, and subList(0, 3) shows only the three real ones. The sublist is a view
                // backed by documentList.
                adapter = new DocumentsAdapter(mDocumentsGridView,
                        this, documentList.subList(0,
                        documentList.size() - 1), documentItemHandler);
            } else {
                adapter = new DocumentsAdapter(mDocumentsGridView,
                        this, documentList, documentItemHandler);
            }
            mDocumentsGridView.setAdapter(adapter);

        }

    }

    /**
     * Inflate UI
     */
    private void initUI() {

		/*
		 * Gallery Grid View for Documents
		 */
        mDocumentsGridView = (DocumentsDragNDropGridView) findViewById(R.id.xerox_gallery_list);

        // The grid keeps references to this activity and its click listener; onDestroy clears
        // both.
        mDocumentsGridView.setCurrentActivityRef(this);
        mDocumentsGridView.setOnItemClickListener(this);
        this.noJobsTxt = (TextView) findViewById(R.id.xerox_gallery_no_results_found_txt);

        UIWorkarounds.setOverscrollFooter(mDocumentsGridView, null);
    }

    /**
     * obj is the grid position, which indexes documentList in the same order as the job's
     * documents. The thumbnail path may be null, in which case deleteDocument skips cache
     * eviction.
     */
    protected void ensureDocumentDeletion(Message msg) {

        //show alert
        final int position = (Integer) msg.obj;
        Bundle imageData = msg.getData();
        final String deletePageThumnailBitmapPath = imageData.getString(DocumentsAdapter.DELETE_THUMBNAIL_KEY);

        //the document
        Document doc = documentList.get(position);

        CustomDialog.Builder builder = new CustomDialog.Builder(this);

        builder.setTitle(R.string.document_remove_alert_title);
        builder.setMessage(this.getString(R.string.document_remove_alert_message) + doc.typeName + "?");

        // The yes-labelled action is attached as the negative button and the no-labelled action as
        // the positive one; only the yes action deletes.
        builder.setNegativeButton(this.getString(R.string.yes),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        // The job is flagged as being edited before the delete request goes out.
                        currentJob.isJobEditing = true;
                        deleteDocument(position, deletePageThumnailBitmapPath);

                    }
                });

        builder.setPositiveButton(this.getString(R.string.no),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        CustomDialog dialog = builder.create();
        // A non-cancelable dialog cannot be dismissed by the back key or an outside tap, so the
        // user must answer it.
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * The drag result arrives as {from, to}; for example, dragging the first document to the third
     * slot gives {0, 2}. The completion handler reloads the job, so the grid shows the stored
     * order.
     */
    private void updateDocumentSequence(int[] dragDropArray) {

        MMRequestJob request = new MMRequestJob();

        request.requestDelegate = new JobBuilder();
        request.requestType = JobBuilder.MMRequestJobType.UpdateDocumentSquence;

        request.jobId = currentJob.id;
        request.fromPosition = dragDropArray[0];
        request.toPosition = dragDropArray[1];

        MMDataApiAsyncTask apiTask = new MMDataApiAsyncTask(false, getApplicationContext(), documentOperationHandler, null);
        apiTask.execute(request);

    }

    /**
     * The cached thumbnail is evicted first so a stale bitmap is not reused for the document that
     * takes this position.
     */
    private void deleteDocument(int docPosition, String thumbnailPath) {

        if (thumbnailPath != null) {
            //remove the image from cache
            refApplicationManager.removeBitmapToMemoryCache(thumbnailPath);
        }
        deleteDocumentInJob(currentJob.id, docPosition);
    }

    /**
     * Delete document at the specified position for the specified job
     *
     * @param jobId
     * @param docPosition Index of document in job.DocumentList
     */
    protected void deleteDocumentInJob(String jobId, int docPosition) {

        // docPosition indexes the job's document list. Completion goes to
        // documentOperationHandler, which rebuilds the grid from the reloaded job.
        MMRequestJob request = new MMRequestJob();

        request.requestDelegate = new JobBuilder();
        request.requestType = JobBuilder.MMRequestJobType.DeleteDocument;

        request.jobId = jobId;
        request.documentPosition = docPosition;

		/*
		 * Perform Data Operation
		 */
        MMDataApiAsyncTask apiTask = new MMDataApiAsyncTask(false, getApplicationContext(), documentOperationHandler, null);
        apiTask.execute(request);

    }

    /*
     * END : Actvity Life Cycle Hooks
	 */


	/*
     * START: Activity Menu Hooks
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // title_bar_action_button in this menu is the next button handled in
        // onOptionsItemSelected; generic builds give it a themed selector.
        getMenuInflater().inflate(R.menu.recipients_menu, menu);

        if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {

           MenuItem  titleBarActionButton = menu.findItem(R.id.title_bar_action_button);
            styleManager .ApplyStyleMenuItem(titleBarActionButton, "nextActionbarSelectorObject",styleManager.imagePath);
        }



        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save job
     */
    private void saveJob() {


        MMRequestSaveJob request = new MMRequestSaveJob();

        request.requestDelegate = new JobBuilder();
        request.requestType = JobBuilder.MMRequestJobType.SaveJob;

        request.job = currentJob;

        MMDataApiAsyncTask apiTask = new MMDataApiAsyncTask(false, getApplicationContext(), saveJobHandler, null);
        apiTask.execute(request);

    }

    /**
     * Handles the home button and "next" clicks
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                // With RETURN_BACK_HISTORY set, home goes straight to the home screen and closes
                // this one; otherwise the shared dialog decides.
                if (getIntent().getBooleanExtra(XeroxConstants.RETURN_BACK_HISTORY, false)) {

                    startHomeActivity();

                    finish();
                } else {

                    showCustomDialog();
                }

                break;
            case R.id.title_bar_action_button:

	 		/*
             * Check if this is an Auto Launched instance...
			 */
                MMLogger.logInfo(getClass().getSimpleName(), "############# currentJob : " + currentJob);
                // While the job is still loading or reloading, next does nothing. After
                // that the checks run in order: queued auto-launch documents continue without
                // saving; an empty list or a document with no pages shows an alert; anything else
                // is saved. Each break leaves the switch.
                if (currentJob != null && adapter != null) {
                    if ((autoLaunchFlag != null)
                            && autoLaunchFlag
                            .equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")
                            && (SplashActivity.auto_launch_pending_document_list != null)
                            && (SplashActivity.auto_launch_pending_document_list.size() > 0)) {

                        //go on with next pending documents
                        startDocumentTypeActivity();
                        break;
                    }

					/* 	if user press without capturing document then 
                     *  show an alert to tell to capture a document */
                    if (currentJob.documentList != null
                            && currentJob.documentList.isEmpty()) {

                        showAlertDialog(getString(R.string.no_scanned_documents));
                        break;

                    }

                    if (checkForEmptyDocuments()) {
                        showAlertDialog(getString(R.string.empty_doc_msg));
                        break;
                    }

                    saveJob();

                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns true at the first document that is null or has no pages; for example, documents with
     * two and zero pages return true on the second. A null or empty list returns false.
     */
    private boolean checkForEmptyDocuments() {
        boolean isDocWithEmptyBool = false;
        if (currentJob.documentList != null
                && currentJob.documentList.size() > 0) {
            for (Document doc : currentJob.documentList) {

                if (doc == null || doc.pages == null
                        || doc.pages.size() <= 0) {
                    isDocWithEmptyBool = true;
                    break;
                } else {
                    isDocWithEmptyBool = false;
                }
            }
            return isDocWithEmptyBool;

        } else {
            return isDocWithEmptyBool;
        }
    }

    /**
     * Without a custom field, a sender first name leads to Summary and its absence to From. With a
     * custom field and a first name, an optional field leads to Summary, and a required one needs
     * a non-empty custom value. Without a first name, a non-empty custom value alone leads to
     * Summary. Every other case goes to From.
     */
    private void startJobPreviewActivity() {
        if (hasCustomFieldForClient()) {
            if (currentJob.getXeroxUser().lastSelectedUserDetails.firstName != null
                    && !currentJob.getXeroxUser().lastSelectedUserDetails.firstName
                    .isEmpty()) {
                if (isCustomFieldOptional()) {
                    startSummaryActivity();
                } else {
                    if ((getCustomValue() != null) && !getCustomValue().isEmpty())
                        startSummaryActivity();
                    else
                        startFromActivity();
                }
            } else {
                if (getCustomValue() != null && !getCustomValue().isEmpty()) {
                    startSummaryActivity();

                } else {
                    startFromActivity();
                }
            }
        } else {
            if (currentJob.getXeroxUser().lastSelectedUserDetails.firstName != null
                    && !currentJob.getXeroxUser().lastSelectedUserDetails.firstName
                    .isEmpty()) {
                startSummaryActivity();
            } else {
                startFromActivity();
            }
        }

    }


    /**
     * Both destination launchers send the same extras: a documents-screen marker, the forwarded
     * auto-launch value, this intent's job id and the job status.
     */
    private void startFromActivity() {
        Intent intent = new Intent(getApplicationContext(),
                FromActivity.class);
        intent.putExtra("INTENT_FROM_DOCUMENTS_ACTIVITY", true);
        if ((autoLaunchFlag != null)
                && autoLaunchFlag
                .equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")) {
            intent.putExtra("AUTO_LAUNCH",
                    "INTENT_FROM_AUTO_ACTIVITY");
        }
        intent.putExtra("job_id",
                getIntent().getStringExtra("job_id"));
        intent.putExtra("job_status", currentJob.status);
        startActivity(intent);
    }

    private void startSummaryActivity() {
        Intent intent = new Intent(getApplicationContext(),
                SummaryActivity.class);
        intent.putExtra("INTENT_FROM_DOCUMENTS_ACTIVITY", true);
        if ((autoLaunchFlag != null)
                && autoLaunchFlag
                .equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")) {
            intent.putExtra("AUTO_LAUNCH",
                    "INTENT_FROM_AUTO_ACTIVITY");
        }
        intent.putExtra("job_id",
                getIntent().getStringExtra("job_id"));
        intent.putExtra("job_status", currentJob.status);
        startActivity(intent);
    }

/*
     * END: Activity Menu Hooks
	 */

    /*
     * START: Gallery Grid Delegate Hooks
	 */

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {


        // The cell just past the last real document is the add cell. For example, with three
        // documents, cells 0 to 2 open the pages screen and cell 3 starts adding.
        if (position == currentJob.documentList.size()) {

            startDocumentTypeActivity();

        } else {

            Intent intent = new Intent(getApplicationContext(),
                    PagesActivity.class);
            if ((autoLaunchFlag != null)
                    && autoLaunchFlag
                    .equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")) {
                intent.putExtra("AUTO_LAUNCH",
                        "INTENT_FROM_AUTO_ACTIVITY");
            }
            intent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", position);
            intent.putExtra("job_id",
                    currentJob.id);
            startActivity(intent);

        }

    }

    private void startDocumentTypeActivity() {

        // Captured images are cleared, and any open additional-info or document-type screen is
        // closed, so the new document starts fresh.
        if (CameraActivity.getInstance() != null) {
            CameraActivity.getInstance().resetCapturedImageArray();
        }

        if (DocumentAdditionalInfoActivity.getInstance() != null) {
            DocumentAdditionalInfoActivity.getInstance().finish();
        }

        if (ChooseDocumentTypeActivity.getInstance() != null) {
            ChooseDocumentTypeActivity.getInstance().finish();
        }

        Intent intent = new Intent(getApplicationContext(),
                ChooseDocumentTypeActivity.class);
        intent.putExtra("job_id",
                currentJob.id);
        if ((autoLaunchFlag != null)
                && autoLaunchFlag
                .equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")) {
            intent.putExtra("AUTO_LAUNCH",
                    "INTENT_FROM_AUTO_ACTIVITY");
        }
	/* add document function 
         * */
        if (ADDED_DOC_FOR_AUTO_LAUNCH) {
            // A hidden blank leaves the adapter holding only real documents, so its count is the
            // next free index. A visible add cell is included in the count, hence minus one. With
            // three documents, both cases give index 3.
            intent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", adapter.getCount());
        } else {
            intent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", adapter.getCount() - 1);
        }

        intent.putExtra("NAVIGATION_FROM", "ADD_DOCUMENT");
        startActivity(intent);
        // This screen is closed after launching, so coming back later goes through a new onCreate
        // and a fresh job load.
        finish();

    }
/*
     * END: Gallery Grid Delegate Hooks
	 */


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // The back key always shows the job-done dialog instead of going to super.onKeyDown; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showUpBtnJobDoneAlertDialogForDocuments();
            consumed = false;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /*
        * BEGIN : Activity Boiler Plate
       */
    @Override
    public void finish() {
        // The exit animation slides right, mirroring the slide-in set in onCreate.
        super.finish();

		/*
		 * Slide off to right
		 */
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);

    }
/*
        * END : Activity Boiler Plate
       */

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (documentsActivity == this) {
            documentsActivity = null;
        }

        //remove underlying references
        noJobsTxt = null;
        limitationJobsTxt = null;
        refApplicationManager = null;

        // Grid callbacks are released because the grid holds references to this activity.
        mDocumentsGridView.setCurrentActivityRef(null);
        mDocumentsGridView.setOnItemClickListener(null);

        // Clearing and detaching the adapter releases its document list and views.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
            mDocumentsGridView.setAdapter(adapter);
            mDocumentsGridView = null;
        }
        // only set for generic builds
        if (BackgroundLayout != null) {
            BackgroundLayout.removeAllViews();
        }
        BackgroundLayout = null;
    }

    private boolean hasCustomFieldForClient() {

        // Each preference getter reopens "ClientSelectedPref" and reassigns mClientSelected; every
        // missing key gives false or null.
        mClientSelected = getSharedPreferences(
                "ClientSelectedPref",
                MODE_PRIVATE);

        boolean hasCustomField = mClientSelected.getBoolean(
                "Favourite_hasCustomField",
                false);

        return hasCustomField;
    }

    private boolean isCustomFieldOptional() {

        mClientSelected = getSharedPreferences(
                "ClientSelectedPref",
                MODE_PRIVATE);

        boolean customFieldOptional = mClientSelected
                .getBoolean(
                        "Favourite_isCustomFieldOptional",
                        false);

        return customFieldOptional;

    }

    private String getCustomValue() {

        mClientSelected = getSharedPreferences(
                "ClientSelectedPref",
                MODE_PRIVATE);

        // The key is "CustomValue" plus the stored client name, for example "CustomValueNorth".
        // When no name is stored, Java string concatenation gives "CustomValuenull".
        String customValue = mClientSelected
                .getString("CustomValue" + getClientName(),
                        null);

        return customValue;

    }

    private String getClientName() {

        mClientSelected = getSharedPreferences(
                "ClientSelectedPref",
                MODE_PRIVATE);

        String clientName = mClientSelected.getString(
                "Favouite_clientName", null);

        return clientName;

    }

}
