/*
 * Lets the user pick a document type for one slot of a job, records the choice, and moves on to
 * additional-info entry, the camera or the documents list. On create it loads the job named by the
 * job_id extra. It then either shows the first pending type from SplashActivity's auto-launch list
 * or asks the server for the recipient's document types. A tap either appends a new Document at
 * the chosen position, or first asks the server to delete the document there and inserts a fresh
 * one in the reply handler, so both routes reach performChooseDocument with a Document at
 * documentPosToShowInt. Loading the job, the delete before replacing and the save each continue in
 * their own Handler once MMDataApiAsyncTask replies. Back and skip handling use the auto-launch
 * flags, the skip state and whether documents have pages to decide whether to drop the last
 * document, delete the whole job or return to the documents list.
 */
package com.cymelia.courier.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMLogger;
import com.prilero.androidshared.utils.MMNetworkConnection;
import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelperBase;
import com.cymelia.courier.adapter.DocumentTypeAdapter;
import com.cymelia.courier.api.data.request.xerox.DocumentTypeRequest;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.builder.RecipientBuilder;
import com.cymelia.courier.enums.MMImageFormat;
import com.cymelia.courier.model.server.GenericServerResonse;
import com.cymelia.courier.model.server.SingleDocumentTypeResult;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.ImageReadWriteManager;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.UIWorkarounds;
import com.cymelia.courier.utils.XeroxConstants;
import com.cymelia.courier.view.CustomDialog;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A static reference to the most recently created instance is exposed by getInstance and cleared
 * in onDestroy; the selection state below lives in fields because the delete-then-insert path
 * finishes in a later callback.
 */
public class ChooseDocumentTypeActivity extends AbstractActivity {
    /**
     * List and row position saved when a tap must wait for the server delete;
     * deleteOldDocumenthandler reads both to call performChooseDocument.
     */
    private List<SingleDocumentTypeResult> docList;
    private int docPositionInt;

    /**
     * Set in onCreate to the newest instance; onDestroy clears it only when it still points at the
     * instance being destroyed, so a newer screen's reference survives an older one's destruction.
     */
    static ChooseDocumentTypeActivity chooseDocumentTypeActivity;

    private String navigationFlag;
    private String documentTypeName = null;
    private String documentTypeId = null;
    private boolean documentColor = false;
    /**
     * Copied from is_additional_info_optional and forwarded as the documentIsBlank extra; it keeps
     * the value from a previous choice when the new type carries null.
     */
    private String documentIsBlank = null;
    private TextView noDocType;
    /**
     * Equals INTENT_FROM_AUTO_ACTIVITY, compared ignoring case, when the screen runs inside the
     * auto-launch flow, and null otherwise.
     */
    private String autoLaunchFlag;    
    private ListView listView;
    private StyleManager styleManager = StyleManager.getShared();
    /**
     * Zero-based index in currentJob.documentList that the chosen type is written to; a value
     * equal to the list size means a new document is appended.
     */
    private int documentPosToShowInt=0;
    /**
     * True once a list tap happened while the job had a document list; only then does
     * onBackPressed in the ADD_DOCUMENT flow remove an empty document at documentPosToShowInt.
     */
    private boolean doccheck=false;
    /**
     * Set when skip dropped document 0 on the server; onBackPressed uses it to choose between
     * deleting the job and opening the documents list.
     */
    private boolean skip_button_cliked = false;

    //Wrote logic for dynamic UI xerox_style change.
    LinearLayout BackgroundLayout; // "AppBackgroundObject"
    Button skip_button; //"DocumentSkipButtonObject"
    private DocumentTypeAdapter mDocumentAdapter;

    /**
     * Returns null before any instance is created or after the registered one is destroyed.
     */
    public static ChooseDocumentTypeActivity getInstance() {
        return chooseDocumentTypeActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // other side of the getInstance()
        if(chooseDocumentTypeActivity != null) {
            chooseDocumentTypeActivity = null;
        }
        // The new instance simply replaces any earlier one.
        chooseDocumentTypeActivity = this;
        
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        
        setContentView(R.layout.choose_document_activity);
        
        // Extras are read only when a bundle exists; otherwise documentPosToShowInt stays 0 and
        // both flags stay null.
        if(getIntent().getExtras()!=null) {
            navigationFlag=getIntent().getStringExtra("NAVIGATION_FROM");
            documentPosToShowInt = getIntent().getIntExtra("CURRNTLY_SELECTED_DOCUMENT_POS", 0);                        
            autoLaunchFlag = getIntent().getStringExtra("AUTO_LAUNCH");
        }
        
        setTitle(R.string.choose_document);
        
        // initUI must run before getJob, because the response handlers later use listView and
        // noDocType.
        initUI();
        ((ActionBarHelperBase) getActionBarHelper()).setHome(true);
        getJob();
        
        styleManager.setStyleManagerIfStyleIsNull(getApplicationContext());
        // Styles from the unzipped style package are applied only in the generic build type.
        if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC){ 
            dynamicUI_ChooseDocumentActivity(styleManager.imagePath);
        }
        
        // Heap numbers are printed in whole megabytes using integer division: a total of
        // 67,108,864 bytes and 11,010,048 bytes free give 56,098,816 / 1,048,576 = 53.5 used,
        // printed as 53.
        Runtime runtime = Runtime.getRuntime();
        int mb = 1024*1024;
        System.out.println("##### Heap utilization statistics [MB] #####");
      //Print used memory
        System.out.println("Used Memory:"
            + (runtime.totalMemory() - runtime.freeMemory()) / mb);
      //Print free memory
       System.out.println("Free Memory:"
            + runtime.freeMemory() / mb);      
      //Print total available memory
       System.out.println("Total Memory:" + runtime.totalMemory() / mb);       
      //Print Maximum available memory
       System.out.println("Max Memory:" + runtime.maxMemory() / mb);
    }
         
   @Override
   protected void onResume() {
       // Cleared on each resume, so a name from an earlier pick does not carry into the next one.
       documentTypeName = null;
       super.onResume();
   }

    private void dynamicUI_ChooseDocumentActivity(String unzipingPath)
    {
    BackgroundLayout = (LinearLayout)findViewById(R.id.choose_document_root);
    styleManager.ApplyStyle(BackgroundLayout, "AppBackgroundObject", unzipingPath);
    
    skip_button = (Button) findViewById(R.id.document_skip_button);
    styleManager.ApplyStyle(skip_button, "DocumentSkipButtonObject", unzipingPath);
    }

   
    private void initUI() {
        listView = (ListView) findViewById(R.id.doc_type);
        noDocType = (TextView) findViewById(R.id.no_doc_type);
        // Passes null as the overscroll footer of the type list.
        UIWorkarounds.setOverscrollFooter(listView, null);
    }

    /**
     * Loads the job named by the job_id extra; the result reaches processGetJob through
     * getJobHandler, which then fetches the document types.
     */
    private void getJob() {
        MMRequestJob jobRequest = new MMRequestJob();
        jobRequest.jobId = getIntent().getStringExtra("job_id");
        jobRequest.requestDelegate = new JobBuilder();
        jobRequest.requestType = JobBuilder.MMRequestJobType.GetJob;
        new MMDataApiAsyncTask(false, getApplicationContext(), getJobHandler, getProgressDialog())
                .execute(jobRequest);
    }

    private Handler getJobHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message object is cast without a check, so it must be the MMDataResult produced
            // by the job request.
            processGetJob((MMDataResult<Job>) msg.obj);
        }
    };

    private void processGetJob(MMDataResult<Job> result) {
        // currentJob has to be set before fetchDocuments, which reads its recipient id on the
        // server path.
        currentJob = result.theData;
        fetchDocuments();
    }

    private void fetchDocuments() {
        // In the auto-launch flow with pending types, only the first pending type is listed and no
        // server call is made; skip then removes it and calls this method again to show the next
        // one.
        if (autoLaunchFlag != null && autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY") && SplashActivity.auto_launch_pending_document_list != null && SplashActivity.auto_launch_pending_document_list.size()>0) {
            List<SingleDocumentTypeResult> doc_list = new ArrayList<SingleDocumentTypeResult>();
            doc_list.add(SplashActivity.auto_launch_pending_document_list.get(0));
            handleDocumentResponse(doc_list);
            if(SplashActivity.skip_document){
                // The skip button is shown and wired only here, so skipButtonListener can rely on
                // the pending list having had entries when the button appeared.
                findViewById(R.id.document_skip_button).setVisibility(View.VISIBLE); 
                findViewById(R.id.document_skip_button).setOnClickListener(skipButtonListener);
            }
        }else{
        DocumentTypeRequest request = new DocumentTypeRequest();
        request.requestDelegate = new RecipientBuilder();
        request.requestType = RecipientBuilder.WebRequestTypeRecipient.GetRecipientDocTypes;
        // Types are requested for the job's current recipient, and the result arrives in
        // getRecipientDocTypesRequestHandler.
        request.destinationId = currentJob.recipient.id;
        new MMDataApiAsyncTask(true, getApplicationContext(), getRecipientDocTypesRequestHandler,
                getProgressDialog()).execute(request);
        }
    }

    /*
     * Response handlers
     */
    @SuppressWarnings("unchecked")
    private Handler getRecipientDocTypesRequestHandler = new Handler() {
        @SuppressWarnings("rawtypes")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<SingleDocumentTypeResult> documentList;
            // theData may be null when the call fails, and the list is then treated as missing.
            MMDataResult<GenericServerResonse<List<SingleDocumentTypeResult>>> webResult = (MMDataResult) msg.obj;
            if (webResult.theData == null) {
                documentList = null;
            } else {
                documentList = webResult.theData.result;
            }
            // An empty or missing list is split by cause. HTTP 200 means the recipient simply has
            // no types, so noDocType replaces the list. Otherwise no network, a 503 or 504 outage,
            // or any other failure each gets its own dialog, shown only while the screen is not
            // finishing.
            if (documentList == null || documentList.size() == 0) {
                if (webResult.statusCode == 200) {
                    listView.setVisibility(View.GONE);
                    noDocType.setVisibility(View.VISIBLE);
                } else if (!MMNetworkConnection.isConnected(ChooseDocumentTypeActivity.this)) {
                    if (ChooseDocumentTypeActivity.this != null && !ChooseDocumentTypeActivity.this.isFinishing())
                        showCustomAlertDialog(getString(R.string.no_network_available_msg),
                                getString(R.string.no_network_available_detailed_msg));
                } else if (webResult.statusCode == 503 || webResult.statusCode == 504) {
                    if (ChooseDocumentTypeActivity.this != null && !ChooseDocumentTypeActivity.this.isFinishing())
                        showCustomAlertDialog(getString(R.string.server_error),
                                getString(R.string.server_down_error_msg));
                } else {
                    if (ChooseDocumentTypeActivity.this != null && !ChooseDocumentTypeActivity.this.isFinishing())
                        showCustomAlertDialog(getString(R.string.server_error),
                                getString(R.string.could_not_fetch_document_types_from_server));
                }
            } else {
                handleDocumentResponse(documentList);
            }
        }
    };

    private void handleDocumentResponse(List<SingleDocumentTypeResult> documentList) {
        // A new adapter replaces any earlier one; on the skip path this runs again for each next
        // pending type.
        mDocumentAdapter = new DocumentTypeAdapter(
                getApplicationContext(), R.layout.doc_type_text, documentList);
        listView.setAdapter(mDocumentAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cached bitmaps are dropped before each choice.
                ImageReadWriteManager.clearBitmapCache(ChooseDocumentTypeActivity.this);
                // A tap does nothing when the job has no document list.
                if (currentJob.documentList != null) {
                    doccheck=true;
                    // With two documents in the job, position 2 appends a third and continues at
                    // once. Position 1 instead goes through the server delete and continues only
                    // in deleteOldDocumenthandler.
                    if (documentPosToShowInt == currentJob.documentList.size()) {
                        currentJob.documentList.add(new Document());

                        MMLogger.logInfo("ChooseDocumentTypeActivity", "Added New doc " + documentPosToShowInt);
                        performChooseDocument(documentList, position);
                    } else {
                        // Saved because the choice finishes in a later callback, after the delete.
                        docList = documentList;
                        docPositionInt = position;
                        MMLogger.logInfo("ChooseDocumentTypeActivity", "Deleting old & Adding New doc " + documentPosToShowInt);
                        deleteOldDocumentInJob(getIntent().getStringExtra("job_id"), documentPosToShowInt);
                    }

                }
            }
        });
    }
    

    /**
     * Asks the server to delete the document at docPosition of the job; the reply goes to
     * deleteOldDocumenthandler.
     */
    private void deleteOldDocumentInJob(String jobId, int docPosition) {
        MMRequestJob request = new MMRequestJob();
        request.requestDelegate = new JobBuilder();
        request.requestType = JobBuilder.MMRequestJobType.DeleteDocument;
        request.jobId = jobId;
        request.documentPosition = docPosition;
        new MMDataApiAsyncTask(false, getApplicationContext(),
                deleteOldDocumenthandler, null).execute(request);
    }
    
    private Handler deleteOldDocumenthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (currentJob.documentList != null) {
                if (documentPosToShowInt > currentJob.documentList.size()) {
                    MMLogger.logInfo("ChooseDocumentTypeActivity", "Deleting old static " + documentPosToShowInt);
                    currentJob.documentList.remove(documentPosToShowInt);
                }
                
                // Once the server has dropped the old entry, a fresh edited document is inserted
                // locally at documentPosToShowInt. performChooseDocument then fills that slot.
                Document document = new Document();
                document.isDocEdited = true;
                // add(index, element) shifts any document already at that index, and those after
                // it, up by one, so the new edited document takes the slot that
                // performChooseDocument writes to.
                currentJob.documentList.add(documentPosToShowInt, document);
                
                // Continues with the list and row saved by the click listener.
                performChooseDocument(docList, docPositionInt);
            }
        }
        
    };
    

    private void performChooseDocument(List<SingleDocumentTypeResult> documentList, int position) {
        // The chosen type's name, id and color flag are kept in fields so they can be sent to the
        // additional-info screen or written into the document.
        documentTypeName = documentList.get(position).name;
        documentTypeId = documentList.get(position).id;
        // is_color is compared ignoring case with the COLOR value of MMImageFormat; any other
        // value makes documentColor false.
        documentColor = documentList.get(position).is_color.equalsIgnoreCase(MMImageFormat.COLOR.thisValue);

        // This requires a document to exist at documentPosToShowInt. Both callers make sure of
        // that by adding one just before.
        currentJob.documentList.get(documentPosToShowInt).isDocEdited = true;
        
        // documentIsBlank changes only when the type provides a value.
        if (documentList.get(position).is_additional_info_optional != null)
            documentIsBlank = documentList.get(position).is_additional_info_optional;

        // The additional-info screen opens when the type has additional info, unless the
        // auto-launch flow already supplies a non-empty first pending info value. For example,
        // has_additional_info "true" in auto-launch with pending info [""] still opens the screen,
        // while pending info ["abc"] takes the else branch and saves directly.
        if (documentList.get(position).has_additional_info.equalsIgnoreCase("true")  && ((autoLaunchFlag == null || (!autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY"))) || (SplashActivity.auto_launch_pending_document_additional_info_list == null || SplashActivity.auto_launch_pending_document_additional_info_list.isEmpty() || SplashActivity.auto_launch_pending_document_additional_info_list.get(0).equals("")))) {
            startAdditionalInfoActivity(documentList.get(position).info,
                    documentList.get(position).description);
        } else {
            // When the type needs no prompt, the auto-launch info value is taken from the first
            // pending entry if there is one, even when that entry is empty.
            if(autoLaunchFlag != null && autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY") && SplashActivity.auto_launch_pending_document_additional_info_list != null && ! SplashActivity.auto_launch_pending_document_additional_info_list.isEmpty()){
            currentJob.documentList.get(documentPosToShowInt).additional_info = SplashActivity.auto_launch_pending_document_additional_info_list.get(0);
            }
            currentJob.documentList.get(documentPosToShowInt).typeName = documentTypeName;
            currentJob.documentList.get(documentPosToShowInt).typeID = documentTypeId;
            currentJob.documentList.get(documentPosToShowInt).color = documentColor;
            currentJob.documentList.get(documentPosToShowInt).isDocEdited = true;

            // When returning to an earlier screen with a changed destination, the recipient's name
            // and id are updated from the extras before saving.
            if (getIntent().getBooleanExtra(XeroxConstants.RETURN_BACK, false)
                    && getIntent().hasExtra("UPDATED_DESTINATION")) {
                currentJob.recipient.friendlyName1 = getIntent().getStringExtra(
                        "UPDATED_DESTINATION");
                currentJob.recipient.id = getIntent().getStringExtra(
                        "UPDATED_DESTINATION_ID");
            }

            // Saving continues in saveJobHandler.
            saveJob();
        }
    }

   
    /**
     * Passes the chosen type, the job, the destination extras and documentPosToShowInt so the next
     * screen can finish the same document; request code 1001 routes its result to
     * onActivityResult.
     */
    private void startAdditionalInfoActivity(String additionalInfoTextLabel,
            String additionalInfoEditHint) {
        Intent intent = new Intent(getApplicationContext(), DocumentAdditionalInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("job_id", getIntent().getStringExtra("job_id"));
        intent.putExtra("UPDATED_DESTINATION", getIntent().getStringExtra("UPDATED_DESTINATION"));
        intent.putExtra("UPDATED_DESTINATION_ID", getIntent().getStringExtra("UPDATED_DESTINATION_ID"));
        
        intent.putExtra("additionalInfoTextLabel", additionalInfoTextLabel);
        intent.putExtra("additionalInfoEditHint", additionalInfoEditHint);
        intent.putExtra("documentTypeName", documentTypeName);
        intent.putExtra("documentIsBlank", documentIsBlank);
        intent.putExtra("documentTypeId", documentTypeId);
        intent.putExtra("documentColor", documentColor);
        intent.putExtra("isDocEdited", true);
        intent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", 
                documentPosToShowInt);
        // The auto-launch flag is carried forward so the next screen stays in that flow.
        if (autoLaunchFlag != null && autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")) {
            intent.putExtra("AUTO_LAUNCH", "INTENT_FROM_AUTO_ACTIVITY");
        }
        
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1001);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the additional-info screen clears the chosen type; other
        // request codes and results that are not OK change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    reset();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Stamps lastModified with the current time and saves the whole current job; the reply goes to
     * saveJobHandler.
     */
    @SuppressLint("HandlerLeak")
    private void saveJob() {
        MMRequestSaveJob request = new MMRequestSaveJob();
        request.requestDelegate = new JobBuilder();
        request.requestType = JobBuilder.MMRequestJobType.SaveJob;

        currentJob.lastModified = new Date();
        request.job = currentJob;

        new MMDataApiAsyncTask(false, getApplicationContext(), saveJobHandler, null)
                .execute(request);
    }

    private Handler saveJobHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With the RETURN_BACK extra the screen just closes back to its caller; otherwise the
            // camera opens for this document.
            if (getIntent().getBooleanExtra(XeroxConstants.RETURN_BACK, false)) {
                
                finish();
            } else {
                startNextActivity();
            }
        }
    };    


    /**
     * Makes sure the document has a page list, so the check below always passes, then starts a
     * fresh camera screen for this job and document position.
     */
    private void startNextActivity() {
        System.out.println("1212 -- startnext");

        if( currentJob.documentList.get(documentPosToShowInt).pages == null)
        currentJob.documentList.get(documentPosToShowInt).pages = new ArrayList<>();

        if (currentJob.documentList.get(documentPosToShowInt).pages != null) 
        {
            // An existing camera screen is finished before the new one is started.
            if (CameraActivity.getInstance() != null) 
               CameraActivity.getInstance().finish();
            
            Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
            if (autoLaunchFlag != null && autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")) {
                intent.putExtra("AUTO_LAUNCH", "INTENT_FROM_AUTO_ACTIVITY");
            }
            intent.putExtra("job_id", getIntent().getStringExtra("job_id"));
            intent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", documentPosToShowInt);
            startActivity(intent);
        }
    }


    private void reset() {
        // Clears the chosen type; documentIsBlank is left as it was.
        documentTypeName = null;
        documentTypeId = null;
        documentColor = false;
    }

    /**
     * A missing page list and an empty one both count as having no pages.
     */
    private boolean hasNoPages(Document document) {
        return document.pages == null || document.pages.size() == 0;
    }

    @Override
    public void onBackPressed() {
        // Without skip, an empty first document deletes the whole job and opens the main menu;
        // otherwise an empty last document is deleted and the documents list opens. With skip and
        // at least one document, the documents list opens after any empty last document is
        // deleted. With skip and no documents, the job is deleted.
        if (autoLaunchFlag != null && autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")) {
            if(!SplashActivity.add_document) {
                if (currentJob.documentList.size() >= 1 && !skip_button_cliked) {
                    if (hasNoPages(currentJob.documentList.get(0))) {
                        deleteJobWithId(currentJob.id);
                        Intent intent = new Intent(this, MainMenuActivity.class);
                        startActivity(intent);
                    } else {
                        if (hasNoPages(currentJob.documentList
                                .get(currentJob.documentList.size() - 1))) {
                            // deleteDocumentInJob does not wait for the reply, and
                            // startDocumentActivity runs straight after and finishes this screen.
                            deleteDocumentInJob(currentJob.id,currentJob.documentList.size() - 1);
                        }
                        startDocumentActivity();
                    }
                } else if (currentJob.documentList.size() >= 1 && skip_button_cliked) {
                    if (!hasNoPages(currentJob.documentList.get(0))) {
                        startDocumentActivity();
                    } else {
                        if (hasNoPages(currentJob.documentList
                                .get(currentJob.documentList.size() - 1))) {
                            deleteDocumentInJob(currentJob.id,currentJob.documentList.size() - 1);
                        }
                        startDocumentActivity();
                    }
                    
                } else if (currentJob.documentList.size() == 0 && skip_button_cliked) {
                    deleteJobWithId(currentJob.id);
                    Intent intent = new Intent(this, MainMenuActivity.class);
                    startActivity(intent);
                }
            }
            // Same cases as the block above, run when add_document is set instead.
            if(SplashActivity.add_document) {
                if (currentJob.documentList.size() >= 1 && !skip_button_cliked) {
                    if (hasNoPages(currentJob.documentList.get(0))) {
                        deleteJobWithId(currentJob.id);
                        Intent intent = new Intent(this, MainMenuActivity.class);
                        startActivity(intent);
                    } else {
                        if (hasNoPages(currentJob.documentList.get(currentJob.documentList.size() - 1))) {
                            deleteDocumentInJob(currentJob.id, currentJob.documentList.size() - 1);
                        }
                        startDocumentActivity();
                    }
                } else if (currentJob.documentList.size() >= 1 && skip_button_cliked) {
                    if (!hasNoPages(currentJob.documentList.get(0))) {
                        startDocumentActivity();
                    } else {
                        if (hasNoPages(currentJob.documentList.get(currentJob.documentList.size() - 1))) {
                            deleteDocumentInJob(currentJob.id, currentJob.documentList.size() - 1);
                        }
                        startDocumentActivity();
                    }

                } else if (currentJob.documentList.size() == 0 && skip_button_cliked) {
                    deleteJobWithId(currentJob.id);
                    Intent intent = new Intent(this, MainMenuActivity.class);
                    startActivity(intent);
                }

            }
            // Runs for every auto-launch case; when the job has no documents and skip was not
            // pressed, it is the only action taken.
            super.onBackPressed();

        } else if (navigationFlag != null
                && navigationFlag.equalsIgnoreCase("ADD_DOCUMENT")) {  
            // Only after a tap is the document at documentPosToShowInt removed on the server, and
            // only if it still has no pages; the documents list then opens either way.
            if(doccheck) {
                if (currentJob.documentList.get(documentPosToShowInt).pages == null  || (currentJob.documentList.get(documentPosToShowInt).pages != null 
                        && currentJob.documentList.get(documentPosToShowInt).pages.size() == 0)) {
                deleteDocumentInJob(getIntent().getStringExtra("job_id"),documentPosToShowInt);
            }
            }
            startDocumentActivity();
        } else if (MainMenuActivity.getInstance().recipientResults.size() == 1) {
            showCancelScanDialog();
        } else {
            // Otherwise the screen closes with the reverse slide animation.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    /**
     * Opens the documents list for the same job, clearing screens above it, carries the
     * auto-launch flag, and finishes this screen.
     */
    private void startDocumentActivity() {
        Intent intent = new Intent(getApplicationContext(), DocumentsActivity.class);
        intent.putExtra("job_id", getIntent().getStringExtra(
                "job_id"));
        if (autoLaunchFlag != null && autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")) {
            intent.putExtra("AUTO_LAUNCH", "INTENT_FROM_AUTO_ACTIVITY");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    
    protected void showCancelScanDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.cancel_scan);
        builder.setMessage(R.string.are_you_sure);

        // The positive button is labelled no and only closes the dialog; the negative, labelled
        // yes, deletes the job, and jobsDeleteHandler then closes this screen.
        builder.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteJobWithId(currentJob.id);
            }
        });
        CustomDialog dialog = builder.create();
        // The dialog can only be closed with one of its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Deletes the whole job on the server; this screen closes once the reply arrives.
     */
    protected  void deleteJobWithId(String jobId)
    {
        MMRequestJob request = new MMRequestJob();
        request.requestDelegate = new JobBuilder();
        request.requestType = JobBuilder.MMRequestJobType.DeleteJobWithID;
        request.jobId = jobId;
        new MMDataApiAsyncTask(false, getApplicationContext(), jobsDeleteHandler, null).execute(request);
    }
    
    private Handler jobsDeleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    };
    
    /**
     * @param documentIndex removes the document in the job.
     * indexes start from 0
     */
    protected  void deleteDocumentInJob(String jobId,int documentIndex)
    {
        // The reply goes to documentOperationHandler, which takes no further action, and the local
        // document list is left unchanged.
        MMRequestJob request = new MMRequestJob();
        request.requestDelegate = new JobBuilder();
        request.requestType = JobBuilder.MMRequestJobType.DeleteDocument;
        request.jobId = jobId;
        request.documentPosition = documentIndex;
        new MMDataApiAsyncTask(false, getApplicationContext(), documentOperationHandler, null).execute(request);
    }
    
    /**
     * Receives document delete replies and does nothing beyond the base handling.
     */
    private Handler documentOperationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }; 
    
    private View.OnClickListener skipButtonListener = 
            new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is shown only when the pending list had entries, so its first entry can
            // be removed here.
            SplashActivity.auto_launch_pending_document_list.remove(0);
            // auto launch: drop the skipped first document from the job
            if (currentJob.id != null && currentJob.documentList.size() > 0
                    && documentPosToShowInt == 0) {
                // The flag is set only when the skipped slot is document 0 of a job that has
                // documents; the server delete leaves currentJob.documentList as it was.
                skip_button_cliked = true;
                deleteDocumentInJob(currentJob.id,0);
            }

            // The matching first additional-info entry is removed too, keeping the two pending
            // lists aligned by index.
            if(SplashActivity.auto_launch_pending_document_additional_info_list!=null && SplashActivity.auto_launch_pending_document_additional_info_list.size()>0) {
                
                SplashActivity.auto_launch_pending_document_additional_info_list.remove(0);
            }
            
            // With two pending types, skip removes one and fetchDocuments lists the remaining one.
            // With none left, an empty job outside add-document mode is deleted and the main menu
            // opens; otherwise the documents list opens.
            if(SplashActivity.auto_launch_pending_document_list.size() > 0) {
                fetchDocuments();
            }else if(SplashActivity.auto_launch_pending_document_list.size() == 0 && !SplashActivity.add_document && currentJob.documentList.size() == 0) {
                deleteJobWithId(currentJob.id);
                Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
                startActivity(intent);
            }else if(SplashActivity.add_document || currentJob.documentList.size() > 0) {
                startDocumentActivity();
            }
        }
    };
    
    
@Override
protected void onDestroy() {
    // The click listener and adapter are released; listView is nulled only when an adapter had
    // been set.
    listView.setOnItemClickListener(null);
    if(mDocumentAdapter != null) {
        mDocumentAdapter.clear();
        mDocumentAdapter = null;
        listView.setAdapter(null);
        listView = null;
    }
    skip_button = null;
    // only set for the generic build
    if (BackgroundLayout != null) {
        BackgroundLayout.removeAllViews();
    }
    BackgroundLayout = null;
    if (chooseDocumentTypeActivity == this) {
        chooseDocumentTypeActivity = null;
    }
    super.onDestroy();
}

}
