/*
 * Shows a summary of one job and drives sending it again. onCreate binds the views, reads the
 * intent extras and the "ClientSelectedPref" preferences, and then calls getJob. That load is
 * asynchronous and is answered by getJobHandler, which fills the screen through processGetJob and
 * regenerates the documents when the job was edited. Sending resets the job's counters and saves
 * it through saveJobSendHandler, which starts the upload. For status 44 the job is first rebuilt:
 * JobBuilder creates a blank job and assignValuesToNewJob copies the old job's fields into it. A
 * static reference to the latest instance is kept for getInstance.
 */
package com.cymelia.courier.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.cymelia.courier.adapter.SummaryListAdapter;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.imageprocess.AsyncTaskDelegate;
import com.cymelia.courier.imageprocess.DocumentCreationTask;
import com.cymelia.courier.imageprocess.PdfContainerTask;
import com.cymelia.courier.imageprocess.TiffContainerTask;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.Page;
import com.cymelia.courier.model.xerox.PageMetaData;
import com.cymelia.courier.model.xerox.PersonalDetails;
import com.cymelia.courier.model.xerox.XeroxUser;
import com.cymelia.courier.service.UploadService;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.ImageReadWriteManager;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.XeroxConstants;
import com.cymelia.courier.view.CustomDialog;
import com.cymelia.whitelabel.framework.StyleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * currentJob is inherited and stays unset until getJobHandler runs. Each Handler here is created
 * as a field while the activity is built on the main thread, so every callback below runs on the
 * UI thread.
 */
public class SummaryActivity extends JobBaseActivity implements View.OnClickListener{
    /**
     * Holds a single element, currentJob, set in processGetJob. onDestroy clears it.
     */
    private ArrayList<Job> jobs;
    private ImageReadWriteManager mImgReadWiteManager;
    private TextView destinationValue;
    private ImageView frameThumbnail, separateline;
    private TextView destinationName, destinationEmail, destinationCustom;
    private ImageButton destinationeditbtn;
    private StyleManager styleManager = StyleManager.getShared();
    /**
     * Copied from the recipient when the job loads. It is passed to showSentDialog after a send,
     * so the sent dialog reflects the recipient's delete setting.
     */
    private boolean deleteSentitemBool;
    private LinearLayout BackgroundLayout;
    /**
     * Each flag is true when the intent carries the matching extra key, whatever its value.
     * Together they decide the edit button's visibility and which menu is inflated.
     */
    private Boolean historyscreen,fromscreen,docscreen;
    /**
     * Forwarded to FromActivity from onClick, but only when it equals "INTENT_FROM_AUTO_ACTIVITY"
     * ignoring case.
     */
    private String autoLaunchFlag;
    private ListView contentListView;
    private LinearLayout customFieldLayout;
    private TextView customValueHeader;
    /**
     * Replaced by each new onCreate, and cleared when that instance is destroyed.
     */
    static SummaryActivity summaryactivity;
    private LinearLayout ContainerLayout;

    /**
     * The send/draft choice dialog built by showUpBtnJobDoneAlertDialogForDocuments.
     */
    private CustomDialog dialog;
    /**
     * Shown in onCreate before the asynchronous job load and cancelled at the end of
     * processGetJob, whichever branch that method takes.
     */
    private ProgressDialog displayProgress;
    /**
     * Shown from ShareDocCreationDelegate.onPreExecute and cancelled in its onPostExecute, around
     * document regeneration.
     */
    private ProgressDialog documentProcessProgress;
    /**
     * Read from preferences in onCreate. When false, the job dialog offers only the send button.
     */
    private boolean saveAsDraftStatus = false;
    /**
     * Built at most once. The null check in processGetJob stops the list being rebuilt if the job
     * is loaded again.
     */
    private SummaryListAdapter mSummaryListadapter;




    /**
     * Returns whichever instance ran onCreate last, or null before any has or once it is destroyed.
     */
    public static SummaryActivity getInstance() {
        return summaryactivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(summaryactivity != null ) {
            summaryactivity = null;
        }
        // Assigned in every onCreate, so the null check above has no effect on the result.
        summaryactivity = this;
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        setContentView(R.layout.summary);

        setTitle(R.string.summary);

        // Both dialogs are created before initUI and before the load, so the handlers and
        // delegates can use them without null checks.
        displayProgress = new ProgressDialog(this);
        documentProcessProgress = new ProgressDialog(this);
        displayProgress.show();
        displayProgress.setMessage("Loading...");
        // Must run before the visibility and style calls below, since those use the views it
        // binds.
        initUI();

        ((ActionBarHelperBase)getActionBarHelper()).setHome(true);
        // hasExtra checks only that the key exists, so an extra with any value, even false, sets
        // the flag.
        historyscreen = getIntent().hasExtra("INTENT_FROM_HISTORY");
        fromscreen = getIntent().hasExtra("INTENT_FROM_FROMSCREEN");
        docscreen = getIntent().hasExtra("INTENT_FROM_DOCUMENTS_ACTIVITY");



        if (getIntent().getExtras() != null) {
            autoLaunchFlag = getIntent().getStringExtra("AUTO_LAUNCH");
        }

        // If none of the three extras is present, the edit button keeps the visibility set in the
        // layout.
        if(docscreen || fromscreen){
            destinationeditbtn.setVisibility(View.VISIBLE);
        }else if(historyscreen){
            destinationeditbtn.setVisibility(View.GONE);
        }
        // Ensures imagePath and the style data are ready before dynamicUI_SummaryActivity and
        // onCreateOptionsMenu read them.
        styleManager.setStyleManagerIfStyleIsNull(getApplicationContext());

        if ( MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
            dynamicUI_SummaryActivity(styleManager.imagePath);
        }

        // The same preference file supplies the custom field and client name read further down.
        SharedPreferences getClientData = getSharedPreferences(
                "ClientSelectedPref", MODE_PRIVATE);
        saveAsDraftStatus = getClientData.getBoolean(
                "Favourite_saveAsDraft", false);
        MMLogger.logInfo(getClass().getSimpleName(),
                "saveAsDraftStatus is " + saveAsDraftStatus);
        // Inherited asynchronous load. Its MMDataResult arrives in getJobHandler, and only after
        // that is currentJob usable.
        getJob(getJobHandler);
    }
    /**
     * Applies the style keys to views bound by initUI, so it must run after initUI.
     * BackgroundLayout is bound only here, which is why onDestroy touches it only in GENERIC
     * builds.
     */
    private void dynamicUI_SummaryActivity(String unzipingPath) {
        styleManager.ApplyStyle(frameThumbnail, "SummaryFrameLayoutObject",unzipingPath);

        styleManager.ApplyStyle(destinationeditbtn,"SummaryEditButtonObject",unzipingPath);

        BackgroundLayout= (LinearLayout)findViewById(R.id.summary_container);
        styleManager.ApplyStyle(BackgroundLayout, "AppBackgroundObject",unzipingPath);

        styleManager.ApplyStyle(separateline, "HistorySeparateLineObject",unzipingPath);

    }
    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Order matters: processGetJob assigns currentJob, and generateDocuments then reads its
     * isJobEditing flag.
     */
    private Handler getJobHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            processGetJob((MMDataResult<Job>)msg.obj);

            generateDocuments();
        }
    };


    /**
     * Does nothing beyond the base handler. It is used when a regenerated job only needs to be
     * persisted, with no screen change afterwards.
     */
    private Handler saveJobHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Receives the blank job created by createNewJob and hands it to processNewJob, which fills it
     * in and sends it.
     */
    private Handler getNewJobHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            processNewJob((MMDataResult<Job>)msg.obj);
        }

    };
    /**
     * Takes the loaded job from result.theData and reads its recipient without null checks, so it
     * expects a loaded job with a recipient. The hidden container becomes visible before the list
     * is built.
     */
    private void processGetJob(MMDataResult<Job> result){

        currentJob = result.theData;
        if(destinationValue==null)
            return;
        deleteSentitemBool = currentJob.recipient.deletesentitem;
        jobs = new ArrayList<Job>();
        jobs.add(currentJob);
        setUiValues();

        ContainerLayout.setVisibility(View.VISIBLE);

        // The list is built only on the first load and only when the job has at least one
        // document. Otherwise the container shows without a list.
        if(mSummaryListadapter == null && currentJob.documentList!=null&&!currentJob.documentList.isEmpty()){
            List<Document> documentList=new ArrayList<Document>();
            documentList.addAll(currentJob.documentList);

            List<String>transmissionIdList=new ArrayList<String>();

            if(currentJob.transmissionIDList!=null){
                // The IDs are stored as one colon-separated string, e.g. "a:b:c" gives
                // ["a","b","c"]. String.split drops trailing empty entries, so "a:b:" gives two.
                String[] transmissionIdArray=currentJob.transmissionIDList.split(":");

                for(String string :transmissionIdArray){
                    transmissionIdList.add(string);
                }
            }

            /****************** LIMIT LIST HEIGHT WHEN LIST COUNT IS 3 *******/
            int checkSize=3;
            // With a custom field, the list holds 70 pixels less and the cap starts one document
            // earlier, at 2 instead of 3.
            int customHeightDiff=0;
            if(hasCustomFieldForClient()){
                customHeightDiff=70;
                checkSize--;
            }

           // Example: on a high-density screen with a custom field and 2 documents, 2 >= 2, so the
           // list height becomes 350 - 70 = 280 pixels (LayoutParams sizes are pixels).
           if(documentList!=null&&documentList.size()>=checkSize){
            int density =getResources().getDisplayMetrics().densityDpi;
            ViewGroup.LayoutParams lp=contentListView.getLayoutParams();
            // Only the four listed densities get a fixed height. Any other density falls to
            // default and reapplies the list's current params unchanged.
            switch (density)
            {
            case DisplayMetrics.DENSITY_MEDIUM:
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 180-customHeightDiff);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 350-customHeightDiff);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 600-customHeightDiff);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 950-customHeightDiff);
                break;
            default:
                break;
            }
            contentListView.setLayoutParams(lp);
            }

            // The adapter gets its own copies of the document and ID lists plus the job status, so
            // later edits to currentJob.documentList do not reach it.
            mSummaryListadapter=new SummaryListAdapter(this, R.layout.summary_listview_item,documentList,transmissionIdList,currentJob.status);

            contentListView.setAdapter(mSummaryListadapter);
        }
        // Runs on every load, whether or not an adapter was built.
        displayProgress.cancel();

    }
    /**
     * Binds every view that later methods use without null checks. It also hides or fills the
     * custom field header from preferences.
     */
    private void initUI(){
        contentListView = (ListView) findViewById(R.id.content_list_view);
        destinationValue = (TextView)findViewById(R.id.summary_totxt);
        frameThumbnail = (ImageView)findViewById(R.id.summary_content_type_img);
        separateline = (ImageView)findViewById(R.id.summary_separate_line);
        destinationName = (TextView)findViewById(R.id.summary_destination_txt);
        destinationEmail = (TextView)findViewById(R.id.summary_destination_email_txt);
        destinationCustom = (TextView)findViewById(R.id.summary_destination_custom_txt);
        destinationeditbtn = (ImageButton)findViewById(R.id.summary_destination_editbtn);customValueHeader=(TextView)findViewById(R.id.custom_value_header);

        destinationeditbtn.setOnClickListener(this);

        ContainerLayout = (LinearLayout)findViewById(R.id.summary_secondary_container);
        customFieldLayout=(LinearLayout)findViewById(R.id.destination_layout_custom);

        // Without a custom field, both the header and its layout are removed from layout with
        // GONE. With one, the header shows the stored field info, or nothing if that preference is
        // missing.
        if(hasCustomFieldForClient()==false){
            customValueHeader.setVisibility(View.GONE);
            customFieldLayout.setVisibility(View.GONE);

        }else{
            customValueHeader.setText(getCustomFieldInfo());}

        // INVISIBLE keeps the container's space in the layout while hiding it until processGetJob
        // has filled it.
        ContainerLayout.setVisibility(View.INVISIBLE);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The single | evaluates both flags. Menu choice: done for the documents or from screens,
        // resend when the intent's job_status is 44 or 5, and empty otherwise. The -1 default
        // keeps a missing status from matching.
        if(docscreen | fromscreen){

            menuInflater.inflate(R.menu.done_menu, menu);
        }else if((getIntent().hasExtra("job_status") && getIntent().getIntExtra("job_status", -1)
                == Job.VERIFIED)||(getIntent().hasExtra("job_status") && getIntent().getIntExtra("job_status", -1)==Job.FAILURE)){

            menuInflater.inflate(R.menu.resend_menu, menu);
        }else{
            menuInflater.inflate(R.menu.empty_menu, menu);
        }
        // Both the done and resend menus are expected to contain title_bar_action_button. With the
        // empty menu nothing is styled.
        if ( MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
            MenuItem matchPrice = menu.findItem(R.id.title_bar_action_button);
            if(docscreen | fromscreen){
                styleManager.ApplyStyleMenuItem(matchPrice, "doneButtonSelectorObject", styleManager.imagePath);
            }else if((getIntent().hasExtra("job_status") && getIntent().getIntExtra("job_status", -1)
                    == Job.VERIFIED)||(getIntent().hasExtra("job_status") && getIntent().getIntExtra("job_status", -1)==Job.FAILURE)) {
                styleManager.ApplyStyleMenuItem(matchPrice, "ResendBtnOnclickActionObject", styleManager.imagePath);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }




    /**
     * The whitelist email takes priority over friendlyName1. If both are null, the destination
     * text keeps its layout value. Personal details come from the document at
     * DOCUMENTS_POSITION_INT, or from the last selected user when that document has no first name.
     */
    private void setUiValues()
    {
        if(currentJob.recipient.whiteListEmail!=null)
            destinationValue.
            setText(Html.fromHtml(getString(R.string.value,String.format("%s",currentJob.recipient.whiteListEmail))));

        else if(currentJob.recipient.friendlyName1!=null)
            destinationValue.setText(Html.fromHtml(getString(R.string.value,String.format("%s",currentJob.recipient.friendlyName1))));

        if(currentJob.documentList==null||currentJob.documentList.size()<=XeroxConstants.DOCUMENTS_POSITION_INT)
            return;
        if(currentJob.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails==null)
            currentJob.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails=new PersonalDetails();
        if(currentJob.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.firstName==null)
            setlastUserPersonalDetails();
        else{
            // Each field is written only when non-null, so a null email or custom value leaves the
            // previous text in its view.
            if(currentJob.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.firstName!=null)
                destinationName.setText(String.format("%s %s",currentJob.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.firstName,currentJob.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.lastName));
            if(currentJob.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.email!=null)
                destinationEmail.setText(currentJob.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.email);
            if(currentJob.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.customValue!=null)
                destinationCustom.setText(currentJob.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.customValue);

        }

    }

    /**
     * Fills only the non-empty fields of the user's last selected details. Each one is written
     * both to its view and to the job's document, so the values are saved with the job. When a
     * last name exists, the name view is rewritten as "first last".
     */
    private void setlastUserPersonalDetails(){
        if(currentJob!= null && currentJob.getXeroxUser() != null){
            if(currentJob.getXeroxUser().lastSelectedUserDetails.firstName!=null&&!currentJob.getXeroxUser().lastSelectedUserDetails.firstName.isEmpty()){
                destinationName.setText(currentJob.getXeroxUser().lastSelectedUserDetails.firstName);
                currentJob.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.firstName=currentJob.getXeroxUser().lastSelectedUserDetails.firstName;
            }

            if(currentJob.getXeroxUser().lastSelectedUserDetails.lastName!=null&&!currentJob.getXeroxUser().lastSelectedUserDetails.lastName.isEmpty()){
                currentJob.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.lastName=currentJob.getXeroxUser().lastSelectedUserDetails.lastName;
                destinationName.setText(String.format("%s %s",currentJob.getXeroxUser().lastSelectedUserDetails.firstName,currentJob.getXeroxUser().lastSelectedUserDetails.lastName));
            }
            if(currentJob.getXeroxUser().lastSelectedUserDetails.email!=null&&!currentJob.getXeroxUser().lastSelectedUserDetails.email.isEmpty()){
                destinationEmail.setText(currentJob.getXeroxUser().lastSelectedUserDetails.email);
                currentJob.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.email=currentJob.getXeroxUser().lastSelectedUserDetails.email;
            }
            // The test uses the user's stored custom value, but the value written comes from
            // getCustomValue. That is the preference keyed by the current client name, and it may
            // be null.
            if(currentJob.getXeroxUser().lastSelectedUserDetails.customValue!=null&&!currentJob.getXeroxUser().lastSelectedUserDetails.customValue.isEmpty()){
                currentJob.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.customValue=getCustomValue();
                destinationCustom.setText(getCustomValue());
            }
        }

    }

    /**
     * The action button resends when the status is 5 or 44, after checking the network. Any other
     * status opens the send/draft dialog. If currentJob has not loaded yet, the click does
     * nothing. The call always falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.title_bar_action_button:
            MMLogger.logInfo(getClass().getSimpleName(),
                    "############# currentJob : " + currentJob);

            if (currentJob != null) {

                if ((currentJob.status == Job.FAILURE || currentJob.status == Job.VERIFIED)) {

                    if (!MMNetworkConnection
                            .isConnected(getApplicationContext())) {
                        showAlertIfNoNetworkAvailable();
                    } else {
                        // The outer test admits only 5 or 44, so this branch runs only for status
                        // 5. Example: status 5 resets in place and saves, while status 44 goes to
                        // createNewJob and is sent as a rebuilt job.
                        if (currentJob.status != Job.SENT
                                && currentJob.status != Job.VERIFIED) {
                            // The same reset as saveJobToSendToServer: status 3, server
                            // identifiers cleared, sent and retry counters zeroed, and
                            // verificationRetry set to 8.
                            currentJob.status = Job.PENDING;
                            currentJob.mainJobId = null;
                            currentJob.serverId = null;
                            currentJob.noOfFilesSentCount = 0;
                            currentJob.retries = 0;
                            currentJob.verificationRetry = 8;
                            saveJob(saveJobSendHandler);
                        } else {
                            createNewJob();
                        }

                    }
                } else {
                    showUpBtnJobDoneAlertDialogForDocuments();
                }



            }
            break;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.summary_destination_editbtn:
            // CLEAR_TOP reuses a FromActivity already in the task and finishes the activities
            // above it. The job_id extra is forwarded unchanged from this activity's intent.
            Intent from = new Intent(getApplicationContext(),FromActivity.class);
            from.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            from.putExtra("job_id", getIntent().getStringExtra("job_id"));
            if(autoLaunchFlag!=null&&autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")){
                from.putExtra("AUTO_LAUNCH", "INTENT_FROM_AUTO_ACTIVITY");
            }
            startActivity(from);
            break;

        default:
            break;
        }
    }

    /**
     * Fills the blank job from actualJob: the document and document list become fresh copies, and
     * recipient fields and the user are copied across. Retries reset, status becomes 3, the
     * timestamp becomes now, and transmission IDs are cleared. newJob.documentList and recipient
     * must already exist, since both are written into directly.
     */
    private Job assignValuesToNewJob(Job newJob,Job actualJob)
    {
        Document document=actualJob.document;
        String xeroxUserId=actualJob.xeroxUserId;
        XeroxUser xeroxUser=actualJob.getXeroxUser();

        newJob.retries = 0;
        // Copies into newJob.document, so any pages it already held are kept and the copied pages
        // are appended after them.
        newJob.document = copyDocument(newJob.document, document);
        newJob.status=Job.PENDING;
        newJob.lastModified = new Date();

        List <Document> documentList=copyDocumentsFromOriginal(actualJob.documentList);
        newJob.documentList.addAll(documentList);


        newJob.recipient.shortClientName =actualJob.recipient.shortClientName;
        newJob.recipient.friendlyName1 = actualJob.recipient.friendlyName1;
        newJob.recipient.friendlyName2 = actualJob.recipient.friendlyName2;
        newJob.recipient.id = actualJob.recipient.id;
        newJob.recipient.lastAdded = actualJob.recipient.lastAdded ;
        newJob.recipient.isWhiteList = actualJob.recipient.isWhiteList;
        newJob.recipient.whiteListEmail = actualJob.recipient.whiteListEmail;
        newJob.recipient.deletesentitem = actualJob.recipient.deletesentitem;
        newJob.recipient.confirmationEmail = actualJob.recipient.confirmationEmail;
        newJob.recipient.confirmationPhone = actualJob.recipient.confirmationPhone;
        newJob.recipient.confirmationSupportText = actualJob.recipient.confirmationSupportText;
        newJob.recipient.confirmationURL = actualJob.recipient.confirmationURL;
        // Set to 0 here, whereas the send path in saveJobToSendToServer later sets it to 8 before
        // saving.
        newJob.verificationRetry=0;
        newJob.xeroxUserId = xeroxUserId;
        newJob.setXeroxUser(xeroxUser);

        newJob.transmissionID=null;
        newJob.transmissionIDList=null;
        // Reads actualJob.document, so the job being copied must have a main document.
        MMLogger.logInfo(getApplicationContext() + "", "doc filepath " + document.typeName+"; doc filepath "+ document.docFilePath);

        return newJob;
    }

    /**
     * Each source document is copied into a new Document from JobBuilder, in the original order.
     * An empty list gives an empty list.
     */
    private List <Document> copyDocumentsFromOriginal(List <Document> documents){

        List <Document> documentList=new ArrayList<Document>();
        Document documentTemp;
        for(Document  document:documents){
            documentTemp = createNewDocument();
            documentTemp = copyDocument(documentTemp , document);
            documentList.add(documentTemp);
        }
        return documentList;

    }

    private Document copyDocument(Document toDocument , Document fromDocument){

        toDocument.name = fromDocument.name;
        toDocument.typeName = fromDocument.typeName;
        toDocument.typeID = fromDocument.typeID;
        toDocument.color = fromDocument.color;

        List<Page> pages=copyPagesFromOriginal(fromDocument.pages);
        List<Page> tempPages=copyPagesFromOriginal(fromDocument.tempPages);

        toDocument.pages.addAll(pages);
        toDocument.tempPages.addAll(tempPages) ;

        toDocument.additional_info = fromDocument.additional_info;
        toDocument.isAdditionalInfoOptional = fromDocument.isAdditionalInfoOptional;
        toDocument.isAdditionalInfoRequired = fromDocument.isAdditionalInfoRequired;
        toDocument.description = fromDocument.description;

        toDocument.additionalInfoHelpText = fromDocument.additionalInfoHelpText;

        toDocument.personalDetails.firstName = fromDocument.personalDetails.firstName;
        toDocument.personalDetails.lastName = fromDocument.personalDetails.lastName;
        toDocument.personalDetails.email = fromDocument.personalDetails.email;
        toDocument.personalDetails.phoneNumber = fromDocument.personalDetails.phoneNumber;
        toDocument.personalDetails.customValue = fromDocument.personalDetails.customValue;
        toDocument.personalDetails.lastSelectedDocumentName = fromDocument.personalDetails.lastSelectedDocumentName;

        toDocument.docFilePath = fromDocument.docFilePath;
        return toDocument;

    }

    /**
     * Each page gets a new Page and a new PageMetaData. cornerPoints and bounds are assigned
     * directly rather than copied field by field, unlike brightness, contrast and rotation.
     */
    private List<Page> copyPagesFromOriginal(List<Page> pages){
        List<Page> pagesList=new ArrayList<Page>();
        Page pageTemp;
        for(Page page: pages){
            pageTemp = createNewPage();

            pageTemp.fileName = page.fileName;
            pageTemp.originalFilePath = page.originalFilePath;

            pageTemp.metaData = new PageMetaData();

            pageTemp.metaData.brightness=page.metaData.brightness;
            pageTemp.metaData.contrast = page.metaData.contrast;

            pageTemp.metaData.rotation=page.metaData.rotation;
            pageTemp.metaData.cornerPoints = page.metaData.cornerPoints;
            pageTemp.metaData.bounds = page.metaData.bounds;
            pagesList.add(pageTemp);
        }

        return pagesList;
    }


    /**
     * Asynchronous: MMDataApiAsyncTask runs the CreateNewJob request and posts the result to
     * getNewJobHandler, which continues in processNewJob.
     */
    private void createNewJob() {
        MMAbstractDataRequest request = new MMAbstractDataRequest();
        request.requestDelegate = new JobBuilder();
        request.requestType = JobBuilder.MMRequestJobType.CreateNewJob;

        new MMDataApiAsyncTask(false,getApplicationContext(),getNewJobHandler,null).execute(request);
    }



    /**
     * currentJob is replaced by the filled copy before sending, so the send path saves and uploads
     * the new job. The jobs list still holds the old job object.
     */
    private void processNewJob(MMDataResult<Job> result) {

        Job newJob= result.theData;

        newJob=assignValuesToNewJob(newJob,currentJob);

        currentJob=newJob;

        saveJobToSendToServer();
    }


    /**
     * Runs the JobBuilder request synchronously on the calling thread and casts the result without
     * checks. copyDocumentsFromOriginal calls it once per document.
     */
    private Document createNewDocument()
    {
        MMAbstractDataRequest request = new MMAbstractDataRequest();
        request.requestDelegate = new JobBuilder();
        request.requestType = JobBuilder.MMRequestJobType.CreateNewDocument;

        MMDataResult<Document> result = request.requestDelegate.execute(request);

        return result.theData;
    }

    /**
     * Synchronous like createNewDocument. It is called once per page by copyPagesFromOriginal.
     */
    private Page createNewPage(){
        MMAbstractDataRequest request = new MMAbstractDataRequest();
        request.requestDelegate = new JobBuilder();
        request.requestType = JobBuilder.MMRequestJobType.CreateNewPage;

        MMDataResult<Page> result= request.requestDelegate.execute(request);
        return result.theData;
    }
    /**
     * Send is always offered. Save-as-draft appears only when the draft preference is set; it
     * marks the job with status 7 and saves through the inherited saveJobDraftHandler. The dialog
     * can be cancelled without changing the job.
     */
    @Override
    protected void showUpBtnJobDoneAlertDialogForDocuments()  {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);

        builder.setListButton1(getString(R.string.send_job), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveJobToSendToServer();

            }
        });
        if(saveAsDraftStatus){

            builder.setListButton2(getString(R.string.save_job_as_draft), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    currentJob.status=Job.DRAFT;
                    saveJob(saveJobDraftHandler );
                }
            });
        }

        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }
    /**
     * Without a network, only an alert is shown and the job is left unchanged. Otherwise the job
     * is reset for a fresh send and saved, and the upload continues in saveJobSendHandler.
     */
    private void saveJobToSendToServer() {
        if (!MMNetworkConnection
                .isConnected(getApplicationContext())) {
            showAlertIfNoNetworkAvailable();
        } else {
            currentJob.status = Job.PENDING;
            currentJob.mainJobId = null;
            currentJob.serverId = null;
            currentJob.noOfFilesSentCount = 0;
            currentJob.retries = 0;
            currentJob.verificationRetry = 8;

            saveJob(saveJobSendHandler );
        }

    }

    /**
     * Runs after the save completes, so the service and UploadService.saveJob start from the
     * persisted job. The sent dialog follows the recipient's delete-sent-item flag.
     */
    private Handler saveJobSendHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Start Send Service
            startSendService();
            UploadService.saveJob(currentJob);
            showSentDialog(deleteSentitemBool);
        }
    };

    /***  regenerate the job's documents when the job was edited ***/

    private void generateDocuments() {
        // Regenerates only when the intent's job_status is not 44 (a missing extra reads as 0) and
        // the loaded job is flagged as being edited. Progress and the later save are handled by
        // ShareDocCreationDelegate.
        if((getIntent().getIntExtra("job_status", 0)!= Job.VERIFIED)&&currentJob.isJobEditing){
            DocumentCreationTask docTask = new DocumentCreationTask();
            docTask.setDelegate(new ShareDocCreationDelegate());
            docTask.execute(new DocumentCreationTask.DocumentCreationRequest(currentJob, mImgReadWiteManager));
        }
    }


    /**
     * Names the output "<job id>_<position>.pdf" in the "docs" directory; e.g. job id 12 at
     * position 0 gives "12_0.pdf". docFilePath is set before the task runs, including when the
     * document turns out to be empty.
     */
    public void createPdf(Document document,int posInt){
        String resultPdf = new StringBuilder().append(currentJob.id)
                .append("_").append(posInt).append(".pdf").toString();
        File sharePdf = new File(
                ImageReadWriteManager.getDirPath("docs"),
                resultPdf);
        document.docFilePath = sharePdf.getPath();
        MMLogger.logInfo(getClass().getSimpleName(),
                "########### PDF : document.docFilePath : "
                        + document.docFilePath);

        PdfContainerTask pdfTask = new PdfContainerTask();
        pdfTask.setDelegate(new SharePdfDelegate());
        File[] sources = generateSources(document);
        // A document with no pages gets a toast instead of a task. Its docFilePath still points at
        // the file name set above.
        if (sources.length > 0) {
            pdfTask.execute(new PdfContainerTask.PdfContainerRequest(sources, sharePdf));
        } else {

            showToast("Document is empty");
        }

    }


    /**
     * Same steps as createPdf, but the file ends in ".tif" and the conversion runs in
     * TiffContainerTask.
     */
    public void createTiff(Document document,int posInt){

        String resultTiff = new StringBuilder().append(currentJob.id)
                .append("_").append(posInt).append(".tif").toString();
        File shareTiff = new File(
                ImageReadWriteManager.getDirPath("docs"),
                resultTiff);
        document.docFilePath = shareTiff.getPath();
        MMLogger.logInfo(getClass().getSimpleName(),
                "########### Tiff : document.docFilePath : "
                        + document.docFilePath);

        TiffContainerTask tiffTask = new TiffContainerTask();
        tiffTask.setDelegate(new ShareTiffDelegate());
        File[] sources = generateSources(document);
        if (sources.length > 0) {
            tiffTask.execute(new TiffContainerTask.TiffContainerRequest(sources, shareTiff));
        } else {

            showToast("Document is empty");
        }
    }

    /**
     * Builds one File per page, in page order, each pointing at the page's fileName in the
     * "edited" directory. A document with no pages gives an empty array.
     */
    public File[] generateSources(Document document) {
        File[] sources = new File[document.pages.size()];
        for (int i = 0; i < document.pages.size(); i++) {
            sources[i] = new File(ImageReadWriteManager.getFilePath(
                    document.pages.get(i).fileName,
                    "edited"));
        }
        return sources;
    }


    /**
     * Defaults to false, so a client with no stored flag is treated as having no custom field,
     * which hides the field and keeps the full list height.
     */
    private boolean hasCustomFieldForClient(){
        SharedPreferences clientSelected = getSharedPreferences("ClientSelectedPref", MODE_PRIVATE);
        return clientSelected.getBoolean("Favourite_hasCustomField",false);
    }
    /**
     * Returns null when the key is missing. initUI then sets the header text from that null.
     */
    private String getCustomFieldInfo(){
        SharedPreferences clientSelected = getSharedPreferences("ClientSelectedPref", MODE_PRIVATE);
        return clientSelected.getString("Favourite_customFieldInfo",null);
    }
    /**
     * Read with the key exactly as written, "Favouite_clientName". Returns null when it is
     * missing.
     */
    private String getClientName(){
        SharedPreferences clientSelected = getSharedPreferences("ClientSelectedPref", MODE_PRIVATE);
        return clientSelected.getString("Favouite_clientName",null);
    }
    /**
     * The key joins "CustomValue" with the client name. If the name is null, string concatenation
     * produces the key "CustomValuenull".
     */
    private String getCustomValue(){

        SharedPreferences clientSelected = getSharedPreferences("ClientSelectedPref", MODE_PRIVATE);
        return clientSelected.getString("CustomValue"+getClientName(),null);
    }


    /**
     * Drops view and data references after super.onDestroy. contentListView is released only if an
     * adapter was built. customFieldLayout is expected to be bound, since initUI always runs in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(summaryactivity == this) {
            summaryactivity = null;
        }
        if(jobs!=null){
            jobs.clear();
            jobs=null;
        }
        mImgReadWiteManager=null;
        destinationValue=null;
        frameThumbnail=null;
        separateline=null;

        destinationName=null;
        destinationEmail=null;
        destinationCustom=null;
        destinationeditbtn=null;
        customValueHeader=null;

        if(mSummaryListadapter!=null){
            mSummaryListadapter.clear();
            mSummaryListadapter=null;
            contentListView.setAdapter(null);
            contentListView=null;
        }
        customFieldLayout.removeAllViewsInLayout();
        customFieldLayout.removeAllViews();
        customFieldLayout=null;

        // BackgroundLayout is assigned only in GENERIC builds, so it is released only under that
        // same check.
        if ( MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {

            BackgroundLayout.removeAllViews();
            BackgroundLayout=null;

        }


    }
    /**
     * onPreExecute shows the processing dialog. onPostExecute clears the in-memory editing flag in
     * both outcomes, but saves the job through saveJobHandler only on success; on failure it shows
     * a toast.
     */
    private class ShareDocCreationDelegate
    implements
    AsyncTaskDelegate<DocumentCreationTask.DocumentCreationRequest, Integer, DocumentCreationTask.DocumentCreationRequest> {

        @Override
        public void onProgressUpdate(Integer... progresses) {
        }

        @Override
        public void onPostExecute(DocumentCreationTask.DocumentCreationRequest results) {
            currentJob.isJobEditing = false;
            documentProcessProgress.cancel();
            if (results.getStatus()) {
                currentJob.isJobEditing = false;

                saveJob(saveJobHandler);
                MMLogger.logInfo("SummaryActivity",
                        "tiff generated in the path:: "
                        );
            } else {
                MMLogger.logInfo("SummaryActivity",
                        "Error processing image file");
                showToast("IO error");
            }
        }

        @Override
        public void onCancelled(DocumentCreationTask.DocumentCreationRequest result) {
        }

        @Override
        public void onPreExecute() {
            documentProcessProgress.show();
            documentProcessProgress.setMessage("Processing...");
        }

    }

    /**
     * Reports the outcome of PdfContainerTask: a non-null result logs the generated file's path,
     * and a null result logs an error and shows a toast. Progress and cancellation are ignored.
     */
    private class SharePdfDelegate implements
    AsyncTaskDelegate<PdfContainerTask.PdfContainerRequest, Integer, PdfContainerTask.PdfContainerRequest> {

        @Override
        public void onProgressUpdate(Integer... progresses) {
        }

        @Override
        public void onPostExecute(PdfContainerTask.PdfContainerRequest result) {

            if (result != null) {
                MMLogger.logInfo("SummaryActivity",
                        "pdf generated in the path:: "
                                + result.getResult().getAbsolutePath());
            } else {
                MMLogger.logInfo("SummaryActivity",
                        "Error processing image file");
                showToast("IO error");
            }
        }

        @Override
        public void onCancelled(PdfContainerTask.PdfContainerRequest result) {
        }

        @Override
        public void onPreExecute() {

        }

    }

    /**
     * Handles TiffContainerTask the same way SharePdfDelegate handles the PDF task: it logs the
     * path on success and shows a toast on a null result.
     */
    private class ShareTiffDelegate
    implements
    AsyncTaskDelegate<TiffContainerTask.TiffContainerRequest, Integer, TiffContainerTask.TiffContainerRequest> {

        @Override
        public void onProgressUpdate(Integer... progresses) {
        }

        @Override
        public void onPostExecute(TiffContainerTask.TiffContainerRequest result) {

            if (result != null) {
                MMLogger.logInfo("SummaryActivity",
                        "tiff generated in the path:: "
                                + result.getResult().getAbsolutePath());
            } else {
                MMLogger.logInfo("SummaryActivity",
                        "Error processing image file");
                showToast("IO error");
            }
        }

        @Override
        public void onCancelled(TiffContainerTask.TiffContainerRequest result) {
        }

        @Override
        public void onPreExecute() {

        }

    }



}
