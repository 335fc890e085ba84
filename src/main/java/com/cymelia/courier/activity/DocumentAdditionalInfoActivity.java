/*
 * Collects a free-text "additional info" value for one document of a job, saves the job, then
 * either closes or opens the camera screen. onCreate starts an asynchronous load of the job named
 * by the job_id extra, and getJobHandler2 stores the result in currentJob. A tap on the action bar
 * button checks the input and copies the type, color, info and an optional new destination into
 * the selected document. saveJob then sends the job back, and saveJobHandler finishes the screen
 * when RETURN_BACK is set, otherwise it calls startNextActivity. DOUBLE_CLICKED_INT lets only one
 * save start per visit, and onResume resets it.
 */
package com.cymelia.courier.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelperBase;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.XeroxConstants;
import com.cymelia.courier.view.CustomDialog;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.ArrayList;
import java.util.Date;

public class DocumentAdditionalInfoActivity extends AbstractActivity {

    private static String TAG = DocumentAdditionalInfoActivity.class
            .getSimpleName();

    public static final String ADDITIONAL_INFO = "additional_info";
    public static final String IS_ADDITIONAL_INFO_OPTIONAL = "is_additional_info_optional";

    /**
     * Holds the latest created instance for getInstance; onDestroy clears it only when it still
     * points at the instance being destroyed, so an older screen's teardown cannot wipe a newer
     * one.
     */
    static DocumentAdditionalInfoActivity documentAdditionalInfoActivity = null;

    private StyleManager styleManager = StyleManager.getShared();
    LinearLayout BackgroundLayout;
    ImageView imageeditbox;

    private TextView addTypeTxt = null;
    private EditText addTypeEditTxt;
    /**
     * 0 means a save may start; the first accepted tap sets it to 1 and later taps do nothing
     * until onResume sets it back to 0.
     */
    public int DOUBLE_CLICKED_INT = 0;
    /**
     * Index into currentJob.documentList of the document being edited; stays 0 when the intent
     * carries no extras.
     */
    private int documentPosToShowInt = 0;
    /**
     * Forwarded unchanged to CameraActivity when it equals INTENT_FROM_AUTO_ACTIVITY.
     */
    private String autoLaunchFlag;
    private boolean isDocEdited;

    public static DocumentAdditionalInfoActivity getInstance() {
        return documentAdditionalInfoActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a single static reference to the latest instance so other screens can reach it
        // through getInstance; onDestroy clears it.
        if (documentAdditionalInfoActivity != null) {
            documentAdditionalInfoActivity = null;
        }
        documentAdditionalInfoActivity = this;
        // Requires the documentIsBlank extra; for a non-blank document the keyboard is forced
        // open, matching the requestFocus call in initUI.
        if (getIntent().getStringExtra("documentIsBlank")
                .equalsIgnoreCase(XeroxConstants.FALSE)) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        if (getIntent().getExtras() != null) {
            documentPosToShowInt = getIntent().getIntExtra(
                    "CURRNTLY_SELECTED_DOCUMENT_POS", 0);
            autoLaunchFlag = getIntent().getStringExtra("AUTO_LAUNCH");
        }
        // Read outside the extras check because getBooleanExtra falls back to false when the extra
        // is absent.
        isDocEdited = getIntent().getBooleanExtra("isDocEdited", false);
        setContentView(R.layout.additionalinfo_layout);
        this.setTitle(R.string.additional_info);
        initUI();
        ((ActionBarHelperBase) getActionBarHelper()).setHome(true);
        // The load is asynchronous, so currentJob is filled in only later, when getJobHandler2
        // receives the reply.
        getJob();
        MMLogger.logInfo(TAG, "AdditionInfo--styleManager.flagForAutoLaunch"
                + styleManager.flagForAutoLaunch);
        // When the app was auto-launched, the splash screen is closed from here and the flag is
        // cleared so this happens only once.
        if (styleManager.flagForAutoLaunch) {
            SplashActivity.getInstance().finish();
            styleManager.flagForAutoLaunch = false;
        }
        styleManager.setStyleManagerIfStyleIsNull(getApplicationContext());

        // Only generic builds restyle views; BackgroundLayout stays null otherwise, which
        // onDestroy relies on.
        if (MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
            dynamicUI_AdditionInfoActivity(styleManager.imagePath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen, for example from the camera screen, allows another save.
        DOUBLE_CLICKED_INT = 0;
    }

    private void dynamicUI_AdditionInfoActivity(String unzipingPath) {

        BackgroundLayout = (LinearLayout) findViewById(R.id.choose_document_bottom_layout);
        styleManager.ApplyStyle(BackgroundLayout, "AppBackgroundObject",
                unzipingPath);

        imageeditbox = (ImageView) findViewById(R.id.destination_search_edit_text1);
        styleManager.ApplyStyle(imageeditbox,
                "DestinationEditBoxImageObject", unzipingPath);

    }

    private void getJob() {
        MMRequestJob jobRequest = new MMRequestJob();
        jobRequest.jobId = getIntent().getStringExtra("job_id");

        jobRequest.requestDelegate = new JobBuilder();
        jobRequest.requestType = JobBuilder.MMRequestJobType.GetJob;

        // A progress dialog is shown while loading; the no-argument Handler constructor binds
        // getJobHandler2 to the looper of the thread that creates the activity.
        new MMDataApiAsyncTask(false,
                getApplicationContext(), getJobHandler2, getProgressDialog())
                .execute(new MMAbstractDataRequest[]{jobRequest});
    }

    /*
     * Stores the job loaded from the backend
     */
    private void processGetJob(MMDataResult<Job> result) {
        // The result's data is stored as-is; its status is not examined here.
        currentJob = result.theData;
    }

    /*
     * Handler for get job call
     */
    private Handler getJobHandler2 = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            processGetJob((MMDataResult<Job>) msg.obj);
        }
    };

    /*
     * Full UI initialization
     */
    private void initUI() {
        addTypeTxt = (TextView) findViewById(R.id.choose_document_add_type);
        addTypeEditTxt = (EditText) findViewById(R.id.choose_document_add_type_txt);
        if (getIntent().getStringExtra("documentIsBlank")
                .equalsIgnoreCase(XeroxConstants.FALSE)) {
            addTypeEditTxt.requestFocus();
        }
        // Label and hint text come from the launching intent rather than resources.
        addTypeTxt.setText(getIntent().getStringExtra("additionalInfoTextLabel"));
        addTypeEditTxt.setHint(getIntent().getStringExtra("additionalInfoEditHint"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recipients_menu, menu);
        if (MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
            MenuItem menuItem = menu.findItem(R.id.title_bar_action_button);
            styleManager.ApplyStyleMenuItem(menuItem, "nextActionbarSelectorObject",
                    styleManager.imagePath);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /*
     * Handle click events for action bar buttons
     */
    @SuppressLint("HandlerLeak")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The document settings are read from the intent on every menu tap and written into the
        // job only when a save proceeds.
        String documentTypeName = getIntent().getStringExtra("documentTypeName");
        String documentIsBlank = getIntent().getStringExtra(
                "documentIsBlank");
        String documentTypeId = getIntent().getStringExtra("documentTypeId");
        boolean documentColor = getIntent().getBooleanExtra(
                "documentColor", false);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.title_bar_action_button:
                /*
                 * Additional info is required unless the document is blank
                 */
                if (addTypeEditTxt.getText().toString().trim().length() == 0
                        && documentIsBlank.equalsIgnoreCase(XeroxConstants.FALSE)) {
                    showCustomDialog(getString(R.string.please_enter_additional_info));
                    return super.onOptionsItemSelected(item);
                }
            // With no break above, a valid action-button tap falls through into this branch; any
            // other item id besides home also reaches it and triggers a save.
            default:
                /*
                 * Below condition keeps double click from occurring Generally
                 * on slow devices any button clickable gets clicked twice by
                 * user, below code is to thwart that possibility
                 */
                if (DOUBLE_CLICKED_INT == 0) {
                    DOUBLE_CLICKED_INT = 1;
                    currentJob.documentList.get(documentPosToShowInt).typeName
                            = documentTypeName;
                    currentJob.documentList.get(documentPosToShowInt).typeID
                            = documentTypeId;
                    currentJob.documentList.get(documentPosToShowInt).color
                            = documentColor;
                    // addTypeEditTxt is set to null in onDestroy, so additional_info is left
                    // unchanged in that case.
                    if (addTypeEditTxt != null) {
                        currentJob.documentList.get(documentPosToShowInt).additional_info
                                = addTypeEditTxt.getText().toString().trim();
                    }
                    // The destination is replaced only when both RETURN_BACK is true and
                    // UPDATED_DESTINATION is present; the id comes from UPDATED_DESTINATION_ID.
                    if (getIntent().getBooleanExtra(
                            XeroxConstants.RETURN_BACK, false)
                            && getIntent().hasExtra("UPDATED_DESTINATION")) {
                        currentJob.recipient.friendlyName1 = getIntent()
                                .getStringExtra("UPDATED_DESTINATION");
                        currentJob.recipient.id = getIntent()
                                .getStringExtra("UPDATED_DESTINATION_ID");
                    }
                    saveJob();
                }
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch; only its OK button dismisses it.
     */
    private void showCustomDialog(String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.dialog_alert);
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /*
     * Method that saves the job to the backened
     */
    @SuppressLint("HandlerLeak")
    private void saveJob() {
        MMRequestSaveJob request = new MMRequestSaveJob();

        request.requestDelegate = new JobBuilder();
        request.requestType = JobBuilder.MMRequestJobType.SaveJob;
        // Stamps the modification time on the job object itself before it is handed to the
        // request.
        currentJob.lastModified = new Date();
        request.job = currentJob;
        // No progress dialog is passed for the save, unlike the load in getJob.
        new MMDataApiAsyncTask(false,
                this.getApplicationContext(), saveJobHandler, null)
                .execute(new MMAbstractDataRequest[]{request});
    }

    /*
     * Handler for save job web service call
     */
    private Handler saveJobHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply contents are not inspected; any message from the save triggers the
            // navigation.
            if (getIntent().getBooleanExtra(
                    XeroxConstants.RETURN_BACK, false)) {
                finish();
            } else {
                startNextActivity();
            }
        }
    };

    private void startNextActivity() {
        System.out.println("1212 -- startnext");
        // Passes along the isDocEdited value received in the launching intent.
        currentJob.documentList.get(documentPosToShowInt).isDocEdited = isDocEdited;
        // A missing page list becomes an empty one, so the check below always passes and the
        // camera screen always starts.
        if (currentJob.documentList.get(documentPosToShowInt).pages == null) {
            currentJob.documentList.get(documentPosToShowInt).pages
                    = new ArrayList<>();
        }
        /*
         * Start next activity only if the document has a page list
         */
        if (currentJob.documentList.get(documentPosToShowInt).pages != null) {
            /*
             * Finished previous activity;
             */
            if (CameraActivity.getInstance() != null) {
                CameraActivity.getInstance().finish();
            }
            Intent newIntent = new Intent(
                    getApplicationContext(), CameraActivity.class);
            if (autoLaunchFlag != null && autoLaunchFlag
                    .equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")) {
                newIntent.putExtra("AUTO_LAUNCH",
                        "INTENT_FROM_AUTO_ACTIVITY");
            }
            // The job id and document position let CameraActivity locate the same document of the
            // same job.
            newIntent.putExtra("job_id", getIntent().getStringExtra("job_id"));
            newIntent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS",
                    documentPosToShowInt);
            startActivity(newIntent);
        }
    }

    /**
     * Back button handling for this activity. Sets an OK result and closes
     * with a slide-out animation.
     */
    @Override
    public void onBackPressed() {
        // RESULT_OK is reported even when leaving without saving.
        setResult(RESULT_OK);
        super.onBackPressed();
        // The transition override comes after super.onBackPressed so it applies to the closing
        // animation.
        overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }

    @Override
    protected void onDestroy() {
        if (documentAdditionalInfoActivity == this) {
            documentAdditionalInfoActivity = null;
        }
        addTypeTxt = null;
        addTypeEditTxt = null;
        imageeditbox = null;
        // Only set up for generic builds
        if (BackgroundLayout != null) {
            BackgroundLayout.removeAllViews();
        }
        super.onDestroy();
    }

}
