/*
 * Lets the user pick a brand in a pager, or takes a brand named by the launching intent or by a
 * URL launch, and makes sure that brand's resource bundle and stylesheet are unpacked locally at
 * the expected versions before moving on to the job list or to a camera or additional-info screen.
 * A pager choice flows through selectedBrandHandler to doNextBtnWork, intent data through onCreate
 * to validatingDownload, and URL data through onResume to hitByURLCall. Each path either parses
 * the local brand folder with StyleManager.parsingJsonobject and calls startNextActivity, or asks
 * the user and starts a DownloadFile whose result reaches getNewJobHandler. That handler saves the
 * brand in the ClientSelectedPref preferences and then navigates. State is shared through
 * StyleManager flags and through that preference file.
 */
package com.cymelia.courier.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelperBase;
import com.cymelia.courier.adapter.ViewBrandAdapter;
import com.cymelia.courier.asynctasks.DownloadFile;
import com.cymelia.courier.model.xerox.Brand;
import com.cymelia.courier.utils.IObserver;
import com.cymelia.courier.view.CustomDialog;
import com.cymelia.whitelabel.framework.StyleManager;
import com.cymelia.whitelabel.framework.UnzipingManager;

import java.io.File;
import java.io.IOException;

/**
 * Keeps three parallel sets of brand data: the brand picked in the pager, the brand named by the
 * launching intent (Response_ fields), and the brand from a URL launch (url fields). Which set is
 * saved after a download depends on whether selectedBrandClientName is non-null and on
 * styleManager.hit_by_url. The live instance is reachable from other screens through getInstance.
 */
public class BrandSelectionActivity extends AbstractActivity {

    /**
     * Locale folder name used in every brand path. The unpacked images live under
     * filesDir/<client>/en-US, and the bundle is fetched as <client>/Android/<density>/en-US.zip,
     * so changing this value changes both the download path and the folder that folderExist looks
     * for.
     */
    public static final String localization = "en-US";
    private ViewPager _mViewPager;
    private ViewBrandAdapter _adapter;
    /**
     * Built once in initUI and handed to every DownloadFile this screen starts; it is cancelled in
     * startNextActivity and when a download fails, so both success and failure close it.
     */
    private ProgressDialog _progressDialog;

    /**
     * Shared StyleManager instance; its flags and its clientName and imagePath fields are read and
     * written here and carry the chosen brand to later screens.
     */
    private StyleManager styleManager = StyleManager.getShared();
    /**
     * Used only for readFromSD, whose result is handed straight to styleManager.parsingJsonobject;
     * it is set to null in onDestroy.
     */
    private UnzipingManager unzipingManager = new UnzipingManager();
    /**
     * Last Brand delivered in msg.obj by the pager adapter; its fields are copied into the
     * selectedBrand fields below.
     */
    private Brand selectedBrand;

    /**
     * Client id from the launching intent. Together with the other Response_ fields it describes
     * the brand the caller asked for, and it is saved as the favourite when that brand's download
     * finishes and no pager brand is selected.
     */
    private String Response_ClientID;

    /**
     * Base URL of the brand resources on the admin portal.
     */
    public final String rootPath = new StringBuilder(String.valueOf(StyleManager
            .getAdminPortalUrl())).append("/Brands").toString();


    /**
     * The selectedBrand fields copy the Brand most recently delivered by selectedBrandHandler and
     * are reset to null or false when the pager sends no usable brand. A non-null
     * selectedBrandClientName makes getNewJobHandler and the Later button save this set instead of
     * the intent or URL data.
     */
    private String selectedBrandClientLongName;

    private boolean selectedBrandSaveAsDraft;

    private String selectedBrandCustomFieldDesc;

    private String selectedBrandCustomFieldInfo;

    private String selectedBrandCustomFieldType;

    private boolean selectedBrandIsCustomFieldOptional;

    private boolean selectedBrandHasCustomField;

    private boolean selectedBrandIsEnableGallery;

    /**
     * Integer rather than int, so it is null while no brand is selected; doNextBtnWork unboxes it
     * with intValue and therefore needs a selected brand first.
     */
    private Integer selectedBrandStyleSheetVersion;

    private String selectedBrandClientName;

    private Integer selectedBrandImageVersion;

    private String selectedBrandClientID;

    /**
     * Compared with Favouite_resourceVersion in validatingDownload; getIntExtra gives 0 when the
     * intent lacks the extra, so a missing value counts as version 0.
     */
    private Integer Response_BundleVersion;

    /**
     * Compared with Favourite_styleSheetVersion only when the bundle versions already agree.
     */
    private Integer Response_StyleSheetVersion;

    private String Response_ClientName;

    private String Response_ClientLongName;

    private boolean Response_SaveAsDraft;

    private String Response_CustomFieldDesc;

    private String Response_CustomFieldInfo;

    private String Response_CustomFieldType;

    private boolean Response_isCustomFieldOptional;

    private boolean Response_hasCustomField;

    private boolean Response_isEnableGallery;

    /**
     * Favourite brand as last saved in ClientSelectedPref, reloaded in onCreate and onResume. Null
     * means no brand has been saved yet, which makes onCreate skip the update check against the
     * intent.
     */
    private String Favouite_clientName;

    /**
     * Read with default 0, so a missing key compares as version 0 against the versions in the
     * intent.
     */
    private Integer Favouite_resourceVersion;

    private Integer Favourite_styleSheetVersion;

    /**
     * Target job of a URL launch, read in hitByURLCall and passed on as job_id by both jump
     * methods.
     */
    private String Jump_To_JobId;

    /**
     * Screen requested by a URL launch. The exact text Camera selects the camera jump; any other
     * value, including null, selects the additional-info jump. A non-null value while a download
     * runs makes onPause persist the URL data under Saved_ keys.
     */
    private String jumpTo;

    /**
     * The url fields describe the brand from a URL launch. hitByURLCall fills them from the intent
     * extras or, when the restore flags are set, from the Saved_ preference keys that onPause
     * wrote.
     */
    private String urlClient;

    private String urlClientId;

    /**
     * Saved through settingValueInSharedPrefInteger, which unboxes the value, so these must be
     * non-null at that point; hitByURLCall gives them 0 when the extra or key is missing.
     */
    private Integer urlResouce_Version;

    private Integer urlStyleSheet_Version;

    /**
     * Additional info text and its optional flag, read only when jumpTo is not Camera and
     * forwarded by jumpAheadToAdditionalInfo.
     */
    private String Jump_To_ADDITIONAL_INFO;

    private Boolean Jump_To_IS_ADDITIONAL_INFO_OPTIONAL;

    private String urlClientLongName;

    private boolean urlSaveAsDraft;

    private String urlCustomFieldInfo;

    private String urlCustomFieldType;

    private String urlCustomFieldDesc;

    private boolean urlIsCustomFieldOptional;

    private boolean urlHasCustomField;

    private boolean urlIsEnableGallery;

    /**
     * The ClientSelectedPref file in private mode. It is opened in onCreate before any read or
     * write, so every settingValueInSharedPref call and every read here relies on onCreate having
     * run.
     */
    private SharedPreferences clientSelected;


    /**
     * Points to the newest instance: onCreate overwrites it and onDestroy clears it only while it
     * still refers to the instance being destroyed, so a newer instance is never cleared by an
     * older one.
     */
    static BrandSelectionActivity brandSelectionActivity;




    /**
     * Returns null before the first onCreate and after onDestroy of the newest instance, so
     * callers have to check the result.
     */
    public static BrandSelectionActivity getInstance(){
        return brandSelectionActivity;
    }
    /**
     * Overriding onCreate method here
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any older instance is dropped from the static slot so getInstance yields the activity
        // created last.
        if(brandSelectionActivity!=null){
            brandSelectionActivity=null;
        }
        brandSelectionActivity=this;
        // Slide animation for entering this screen; onBackPressed applies the same pair when
        // leaving.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        MMLogger.logInfo(getClass().getSimpleName(),
                "Brand Selection Activity - on create");
        setContentView(R.layout.brand_selection_screen);
        // Reset here and set to true only just before a URL jump in startNextActivity.
        styleManager.actionBarCheck=false;
        setTitle(R.string.organization_selection_screen);
        // Cleared so startNextActivity and the download handler may navigate and show dialogs;
        // onPause sets it again and onResume clears it.
        StyleManager.flagLaunchActivity = false;
        // Must follow setContentView because initUI looks up the pager by id in that layout; it
        // also creates the progress dialog used by every download.
        initUI();
        ActionBarHelperBase actionBarHelperBase = (ActionBarHelperBase) getActionBarHelper();
        actionBarHelperBase.setHome(true);
        // Opened before the reads below and before any dialog or handler can write to it.
        clientSelected = getSharedPreferences("ClientSelectedPref",
                Context.MODE_PRIVATE);
        Favouite_clientName = clientSelected.getString("Favouite_clientName",
                null);
        Favouite_resourceVersion = clientSelected.getInt(
                "Favouite_resourceVersion", 0);
        Favourite_styleSheetVersion = clientSelected.getInt(
                "Favourite_styleSheetVersion", 0);

        MMLogger.logInfo(getClass().getSimpleName(), "Brand Selection--on create -Favouite_clientName:"
                + Favouite_clientName + " Favouite_resourceVersion:"
                + Favouite_resourceVersion);

        MMLogger.logInfo(getClass().getSimpleName(),
                "Brand Selection--on create -Favourite_styleSheetVersion:"
                        + Favourite_styleSheetVersion);
        // Only a user who already has a favourite brand gets the update check against the intent;
        // without a favourite the pager alone drives the flow.
        if (Favouite_clientName != null) {

            Intent intent = getIntent();
            if (intent != null) {
                Response_ClientName = intent.getStringExtra("Response_ClientName");
                Response_ClientLongName = intent.getStringExtra("Response_ClientLongName");
                Response_ClientID = intent.getStringExtra("Response_ClientID");
                // getIntExtra returns an int that autoboxes into the Integer fields, so these are
                // never null after this block even when the extras are missing; they become 0.
                Response_BundleVersion = intent.getIntExtra("Response_BundleVersion", 0);
                Response_StyleSheetVersion = intent.getIntExtra("Response_StyleSheetVersion", 0);
                Response_SaveAsDraft = intent.getBooleanExtra("Response_SaveAsDraft", false);
                MMLogger.logInfo(getClass().getSimpleName(), "Response_ClientName:" + Response_ClientName
                        + " Response_BundleVersion:" + Response_BundleVersion);
                MMLogger.logInfo(getClass().getSimpleName(), "Response_StyleSheetVersion:"
                        + Response_StyleSheetVersion);
                // Without a client name from the intent there is nothing to compare, so only a log
                // line is written.
                if (Response_ClientName != null) {
                    MMLogger.logInfo(getClass().getSimpleName(), "Brand Selection onCreate:styleManager.chkDownloadStarted:"+StyleManager.chkDownloadStarted);
                    // Skipped while a download is already running or homeKeyFlag is set, so a
                    // running download does not get a second update prompt.
                    if (!StyleManager.chkDownloadStarted && !StyleManager.homeKeyFlag) {
                        validatingDownload();
                    }
                }else{
                    MMLogger.logInfo(getClass().getSimpleName(), "BrandSelection -- On create ---Response_ClientName is Null:"+Response_ClientName);
                }
            }
        }
    }

    /**
     * Made for onNewIntent is called
     **/
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that the getIntent calls in hitByURLCall, which runs from
        // onResume after this, read the new URL extras instead of the ones that first created the
        // activity.
        setIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static slot only if it still refers to this instance.
        if(brandSelectionActivity==this){
            brandSelectionActivity=null;
        }
        // byPassBrandScreen is true from onResume until onDestroy, so other code can tell whether
        // this screen is still alive.
        styleManager.byPassBrandScreen = false;
        unzipingManager=null;
        _adapter.setObserver(null);
        // Detaches the adapter from the pager and drops the pager reference once the screen is
        // gone.
        if(_adapter!=null){
            _mViewPager.setAdapter(null);
            _mViewPager=null;
        }
        MMLogger.logInfo(getClass().getSimpleName(), "onDestroy styleManager.byPassBrandScreen:"
                + styleManager.byPassBrandScreen);
    }

    /***
     * Marks the brand screen as bypassable, reloads the favourite brand and
     * handles a pending URL launch when no download is running
     */
    @Override
    protected void onResume() {
        super.onResume();
        StyleManager.flagLaunchActivity = false;
        // Marked on every resume and cleared only in onDestroy.
        styleManager.byPassBrandScreen = true;
        // Reloaded on every resume because the download handler and the dialog buttons write these
        // keys while this screen stays alive, and the values in the fields may be stale.
        Favouite_clientName = clientSelected.getString("Favouite_clientName",
                null);
        Favouite_resourceVersion = clientSelected.getInt(
                "Favouite_resourceVersion", 0);
        Favourite_styleSheetVersion = clientSelected.getInt(
                "Favourite_styleSheetVersion", 0);
        MMLogger.logInfo(getClass().getSimpleName(),
                "Brand Selection on resume --Favouite_clientName:"
                        + Favouite_clientName);
        MMLogger.logInfo(getClass().getSimpleName(),
                "Brand Selection on resume Favouite_resourceVersion:"
                        + Favouite_resourceVersion);
        MMLogger.logInfo(getClass().getSimpleName(), "BrandSelection -- On rESUME hitByURLCall sceraio styleManager.hit_by_url:"+styleManager.hit_by_url);
        MMLogger.logInfo(getClass().getSimpleName(), "BrandSelection -- On RESUME hitByURLCall sceraio styleManager.chkDownloadStarted:"+StyleManager.chkDownloadStarted);
        // The URL launch is handled only when no download is running.
        if(!StyleManager.chkDownloadStarted){
            hitByURLCall();
        }

    }

    /*
     * When the application is being launched from commom url It is being handled here
     * */
    private void hitByURLCall() {

        // Nothing happens unless the launch was marked as coming from a URL. hit_by_url is cleared
        // again after a jump, on an invalid client name, at the start of validatingDownload and
        // when the user picks Later on an auto launch.
        if(styleManager.hit_by_url){
            Intent intent = getIntent();
                if (intent != null) {

                    MMLogger.logInfo(getClass().getSimpleName(), "styleManager.stopDownloadOnAutoLaunch:" + StyleManager.stopDownloadOnAutoLaunch);
                    MMLogger.logInfo(getClass().getSimpleName(), "styleManager.chkDownloadStarted:" + StyleManager.chkDownloadStarted);
                    // Restores the URL data saved by onPause during a running download and then
                    // clears both restore flags so the saved copy is used only once; in every
                    // other case the data comes from the current intent extras.
                    if (StyleManager.chkDownloadStarted && StyleManager.stopDownloadOnAutoLaunch && !styleManager.flagForAutoLaunchLater) {
                        clientSelected = getSharedPreferences("ClientSelectedPref", Context.MODE_PRIVATE);
                        jumpTo =clientSelected.getString("Saved_Jump_To", null);
                        urlClient = clientSelected.getString("Saved_Url_Client", null);
                        urlClientLongName = clientSelected.getString("Saved_Url_ClientLongName",null);
                        urlClientId = clientSelected.getString("Saved_Url_ClientId", null);
                        urlResouce_Version =clientSelected.getInt("Saved_Url_Resouce_Version", 0);
                        urlStyleSheet_Version =clientSelected.getInt("Saved_Url_StyleSheet_Version",0);
                        urlSaveAsDraft = clientSelected.getBoolean("Saved_Url_SaveAsDraft", false);
                        MMLogger.logInfo(getClass().getSimpleName(), "onRestoreInstanceState Saved_Jump_To:" + jumpTo);
                        StyleManager.stopDownloadOnAutoLaunch = false;
                        styleManager.flagForAutoLaunchLater = false;
                    } else {

                        jumpTo = intent.getStringExtra("Jump_To");
                        urlClient = intent.getStringExtra("Url_Client");
                        urlClientLongName = intent.getStringExtra("Url_ClientLongName");
                        urlClientId = intent.getStringExtra("Url_ClientId");
                        urlResouce_Version = intent.getIntExtra("Url_Resouce_Version", 0);
                        urlStyleSheet_Version = intent.getIntExtra("Url_StyleSheet_Version", 0);
                        urlSaveAsDraft = intent.getBooleanExtra("Url_SaveAsDraft", false);
                    }
                    MMLogger.logInfo(getClass().getSimpleName(), "Jump to:" + jumpTo);
                    MMLogger.logInfo(getClass().getSimpleName(), "urlClient:" + urlClient);
                    // The client name becomes part of file paths below, so a name that resolves
                    // outside the app's files directory, for example one beginning with ../, ends
                    // the URL handling here and clears hit_by_url.
                    if (!isInsideFilesDir(urlClient)) {
                        MMLogger.logError(getClass().getSimpleName(), "Brand Selection URL - invalid client name:" + urlClient);
                        styleManager.hit_by_url = false;
                        return;
                    }
                    // Both branches read the job id; only the non-camera branch also reads the
                    // additional info text and its optional flag, which jumpAheadToAdditionalInfo
                    // forwards.
                    if ("Camera".equals(jumpTo)) {
                        Jump_To_JobId = intent.getStringExtra("Jump_To_JobId");
                    } else {//Additional Info
                        Jump_To_JobId = intent.getStringExtra("Jump_To_JobId");
                        Jump_To_ADDITIONAL_INFO = intent.getStringExtra("Jump_To_ADDITIONAL_INFO");
                        Jump_To_IS_ADDITIONAL_INFO_OPTIONAL = intent.getBooleanExtra("Jump_To_IS_ADDITIONAL_INFO_OPTIONAL", false);
                    }
                    String destinationFilePath = getApplicationContext().getFilesDir().toString();
                    // The brand counts as present when filesDir/<client>/en-US is a directory.
                    boolean chkFolderPresent = folderExist(destinationFilePath, urlClient);
                    if (!chkFolderPresent) {

                        MMLogger.logInfo(getClass().getSimpleName(),
                                "::styleManager.chkDownloadStarted"+StyleManager.chkDownloadStarted +"Brand Selection URL  - if folder is not presnt in sandBox ,SETTING VALUE IN SHARED PREFRENCES start Download Favouite_clientName:"
                                        + Favouite_clientName);
                        // While a download is already running no second prompt is shown; the URL
                        // data stays in the fields.
                        if (!StyleManager.chkDownloadStarted) {
                            showCustomDialog(getString(R.string.titleDownload),
                                    getString(R.string.messageDownload) + " " + urlClientLongName);
                        }
                    } else {
                        MMLogger.logInfo(getClass().getSimpleName(), "Brand Selection Activity - Folder already Present On URL Hit!!"
                                + " urlClientName:" + urlClient);
                        // Only name, id, long name and draft flag are saved as favourite here; the
                        // favourite version keys keep the values they had.
                        settingValueInSharedPrefString("Favouite_clientName", urlClient);
                        settingValueInSharedPrefString("Favourite_clientID", urlClientId);
                        settingValueInSharedPrefString("Favourite_clientLongName",
                                urlClientLongName);
                        settingValueInSharedPrefBoolean("Favourite_saveAsDraft", urlSaveAsDraft);
                        destinationFilePath = getApplicationContext().getFilesDir()
                                .toString();
                        // clientName and imagePath are set before parsing, so the next screen sees
                        // the URL brand; imagePath becomes filesDir/<client>/en-US.
                        styleManager.clientName = urlClient;
                        styleManager.imagePath = new StringBuilder(
                                destinationFilePath).append("/").append(urlClient)
                                .append("/").append(localization).toString();

                        // Reads the unpacked data from filesDir/<client> and parses it before
                        // startNextActivity, which then jumps ahead because hit_by_url is still
                        // true and onResume has cleared flagLaunchActivity.
                        String jsonString = unzipingManager
                                .readFromSD(new StringBuilder(destinationFilePath)
                                        .append("/").append(urlClient)
                                        .toString());

                        styleManager.parsingJsonobject(jsonString);
                        startNextActivity();
                    }
                }
        }
    }

    /**
     * Resolves the files directory and filesDir/clientName to canonical form, which removes ..
     * segments, and accepts the name only if the result lies strictly below the base. For example
     * acme gives base/acme and passes, ../other resolves beside the base and fails, and a single
     * dot resolves to the base itself, which fails because the check requires the trailing
     * separator. A null name becomes a child named null through String.valueOf. An IOException
     * during resolution counts as outside.
     */
    private boolean isInsideFilesDir(String clientName) {
        try {
            File base = getApplicationContext().getFilesDir().getCanonicalFile();
            File target = new File(base, String.valueOf(clientName)).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void finish() {
        // Every finish, including the one after a jump, clears homeKeyFlag, so that flag cannot
        // block onCreate's update check or startNextActivity's job load in the next instance.
        super.finish();
        MMLogger.logInfo(getClass().getSimpleName(), "Brand Selection activity finish called styleManager.homeKeyFlag:" + StyleManager.homeKeyFlag);
        StyleManager.homeKeyFlag = false;
    }

    /*
    *  Send the request to navigate to the Additional Information Screen when the jumping point is Additional INfo
    * */
    private void jumpAheadToAdditionalInfo() {
        MMLogger.logInfo(getClass().getSimpleName(), "Inside JumpToAdditional Jump_To_JobId" + Jump_To_JobId);
        // Routes through WhichActivityToStartActivity with start_activity naming the target;
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and removes activities above
        // it in the task.
        Intent intent = new Intent(getApplicationContext(), WhichActivityToStartActivity.class);
        intent.putExtra("job_id", Jump_To_JobId);
        intent.putExtra("additional_info", Jump_To_ADDITIONAL_INFO);
        intent.putExtra("is_additional_info_optional", Jump_To_IS_ADDITIONAL_INFO_OPTIONAL);
        intent.putExtra("start_activity", "additional_info_activity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // hit_by_url is cleared before leaving so a later onResume does not run the URL handling
        // again for the same launch.
        styleManager.hit_by_url = false;
        startActivity(intent);
        // This screen is closed after the jump, so going back does not return to brand selection.
        finish();
    }

    /*
    *  Send the request to navigate to the Camera Screen when the jumping point is Camera
    * */
    private void jumpAheadToCamera() {
        MMLogger.logInfo(getClass().getSimpleName(), "Inside JumpToCamera Jump_To_JobId" + Jump_To_JobId);
        // Same routing as the additional-info jump, but only the job id is passed and
        // start_activity names the camera screen.
        Intent intent = new Intent(getApplicationContext(), WhichActivityToStartActivity.class);
        intent.putExtra("job_id", Jump_To_JobId);
        intent.putExtra("start_activity", "camera_activity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        styleManager.hit_by_url = false;
        startActivity(intent);
        finish();
    }

    /**
     * method here for Validation , DownloadFile
     */

    private void validatingDownload() {
        // Cleared first, so any startNextActivity reached from this check goes to the job list
        // rather than a URL jump.
        styleManager.hit_by_url=false;
        MMLogger.logInfo(getClass().getSimpleName(),
                "Favourite_styleSheetVersion:"
                        + Favourite_styleSheetVersion
                        + "Response_StyleSheetVersion:"
                        + Response_StyleSheetVersion);

        MMLogger.logInfo(getClass().getSimpleName(),
                "Favouite_resourceVersion:" + Favouite_resourceVersion
                        + "Response_BundleVersion:" + Response_BundleVersion);

        // The resource bundle is checked before the stylesheet: a bundle mismatch offers the zip
        // download with chkStyleSheet false and the stylesheet is not compared. Example: favourite
        // version 2 and intent version 3 give the path acme/Android/<density>/en-US.zip, relative
        // to rootPath.
        if (Response_BundleVersion.intValue() != Favouite_resourceVersion.intValue()) {
            // if response_resource is not same as favorite Resource
            MMLogger.logInfo(getClass().getSimpleName(),
                    " Brand Selection Activity - Validaing Download-- Mismatch favourite and response Resource bundle");

            String callingpath = new StringBuilder(String.valueOf(Response_ClientName))
                    .append("/Android/")
                    .append(styleManager.folderDensityType).append("/")
                    .append(localization).append(".zip").toString();

            showCustomDialogForResouceBundle(getString(R.string.titleUpdateInfo),
                    getString(R.string.messageUpdateInfo) + " " + Response_ClientLongName + " is available,do you want to download now?"
                    , callingpath, false, Response_ClientName);
        } else if (Response_StyleSheetVersion.intValue() != Favourite_styleSheetVersion.intValue()) {
            MMLogger.logInfo(getClass().getSimpleName(),
                    "Brand Selection Activity - Stylesheet version Mismatch favourite and response AND CALL DOWNLOAD!!");
            // IF Stylesheet_version is not same as favorite Stylesheet Version
            // So call Download, Unzipping , Parsing
            String callingPath = new StringBuilder(String.valueOf(Response_ClientName))
                    .append("/Android/")
                    .append(styleManager.folderDensityType).append("/android_safecourier_stylesheet.json").toString();
            showCustomDialogForResouceBundle(getString(R.string.titleUpdateInfo),
                    getString(R.string.messageUpdateInfo) + " " + Response_ClientLongName + " is available,do you want to download now?"
                    , callingPath, true, Response_ClientName);
        } else { // if all parameters are same then Parsing.
            MMLogger.logInfo(getClass().getSimpleName(),
                    "Brand Selection Activity - Favourite and response the equal!!");
            // Both versions agree, so the already unpacked favourite folder is parsed and
            // navigation proceeds at once without a prompt.
            String destinationFilePath = new StringBuilder(
                    getApplicationContext().getFilesDir().toString()).append(
                    "/").append(Favouite_clientName).toString();

            String jsonString = unzipingManager.readFromSD(destinationFilePath);

            styleManager.parsingJsonobject(jsonString);
            startNextActivity();
        }
        // These assignments run after the branch above. When a dialog was shown they make the
        // favourite the current client until the download result or the Later choice overwrites
        // it; in the matching branch they run after startNextActivity has already been called.
        styleManager.clientName = Favouite_clientName;
        styleManager.imagePath = new StringBuilder(getApplicationContext()
                .getFilesDir().toString()).append("/")
                .append(Favouite_clientName).append("/").append(localization).toString();
    }

    private void initUI() {
        // One dialog instance serves all downloads started from this screen.
        _progressDialog = getProgressDialog();
        _mViewPager = (ViewPager) findViewById(R.id.brandviewPager);
        // The adapter posts the chosen Brand to selectedBrandHandler as msg.obj; that handler is
        // the only route from a pager tap to doNextBtnWork.
        _adapter = new ViewBrandAdapter(BrandSelectionActivity.this, selectedBrandHandler, getActionBarHelper());

        _mViewPager.setAdapter(_adapter);
        _mViewPager.setCurrentItem(0);
        // The adapter's observer callback routes to setTheActionBarItem with true; onDestroy
        // removes this observer.
        _adapter.setObserver(new IObserver() {

            @Override
            public void callback() {
                setTheActionBarItem(true);
            }
        });
    }

    public void setTheActionBarItem(boolean action) {
    }


    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the main looper. msg.obj must be a Brand or null, because it is cast without a check.
     */
    @SuppressLint("HandlerLeak")
    private Handler selectedBrandHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            selectedBrand = (Brand) msg.obj;
            // A brand without client_id is treated like no selection: every selection field is
            // reset and no download or navigation starts.
            if (selectedBrand != null && selectedBrand.client_id != null) {
                selectedBrandClientID = selectedBrand.client_id;
                selectedBrandClientName = selectedBrand.client_short_name;
                selectedBrandImageVersion = selectedBrand.resource_bundle_version;
                selectedBrandStyleSheetVersion = selectedBrand.stylesheet_version;
                selectedBrandClientLongName = selectedBrand.client_name;
                selectedBrandSaveAsDraft = selectedBrand.save_as_draft;
                selectedBrandCustomFieldDesc = selectedBrand.custom_field_description;
                selectedBrandCustomFieldType = selectedBrand.custom_field_type;
                selectedBrandCustomFieldInfo = selectedBrand.custom_field_info;
                selectedBrandIsCustomFieldOptional = selectedBrand.is_custom_field_optional;
                selectedBrandHasCustomField = selectedBrand.has_custom_field_on_summary;
                selectedBrandIsEnableGallery = selectedBrand.enable_gallery;
                // Runs only after all selection fields are copied, because doNextBtnWork reads
                // them and unboxes the version fields.
                doNextBtnWork();
            } else {
                selectedBrandClientID = null;
                selectedBrandClientName = null;
                selectedBrandImageVersion = null;
                selectedBrandStyleSheetVersion = null;
                selectedBrandClientLongName = null;
                selectedBrandSaveAsDraft = false;
                selectedBrandCustomFieldDesc = null;
                selectedBrandCustomFieldType = null;
                selectedBrandCustomFieldInfo = null;
                selectedBrandIsCustomFieldOptional = false;
                selectedBrandHasCustomField = false;
                selectedBrandIsEnableGallery = false;
            }
        }
    };

    /**
     * Expects the selectedBrand fields to be filled by selectedBrandHandler; the version fields
     * are unboxed, so calling it with no brand selected throws a NullPointerException. homeKeyFlag
     * is cleared first because startNextActivity does not load jobs while it is set.
     */
    public void doNextBtnWork() {
        StyleManager.homeKeyFlag =false;
        MMLogger.logInfo(getClass().getSimpleName(),
                " Brand Selection Activity -selectedBrandClientName "
                        + selectedBrandClientName);
        MMLogger.logInfo(getClass().getSimpleName(),
                " Brand Selection Activity -selected Client Long Name "
                        + selectedBrandClientLongName);
        // Versions stored for this client under keys such as acme_resourceVersion and
        // acme_styleSheetVersion, written after a download by getNewJobHandler; a client never
        // downloaded reads 0.
        Integer fetchedBundleVersion = clientSelected.getInt(
                new StringBuilder(String.valueOf(selectedBrandClientName))
                        .append("_resourceVersion").toString(), 0);
        Integer fetchedStyleSheetVersion = clientSelected.getInt(
                new StringBuilder(String.valueOf(selectedBrandClientName))
                        .append("_styleSheetVersion").toString(), 0);
        String fetchedClientName = clientSelected.getString(
                selectedBrandClientName, null);

        boolean fetchedSaveAsDraft = clientSelected.getBoolean(
                new StringBuilder(String.valueOf(selectedBrandSaveAsDraft)).append(
                        "_saveAsDraft").toString(), false);
        MMLogger.logInfo(getClass().getSimpleName(), "Favourite Client:::"
                + Favouite_clientName + " fetchedClientName:"
                + fetchedClientName + " fetchedSaveAsDraft:"
                + fetchedSaveAsDraft);
        String destinationFilePath = getApplicationContext().getFilesDir()
                .toString();
        // A missing filesDir/<client>/en-US folder means the brand was never unpacked, so a full
        // download is offered regardless of any stored version.
        boolean chkFolderPresent = folderExist(destinationFilePath, selectedBrandClientName);
        MMLogger.logInfo(getClass().getSimpleName(), "chkFolderPresent::"
                + chkFolderPresent + "fetchedBundleVersion!!"
                + fetchedBundleVersion + "selectedBrandImageVersion::"
                + selectedBrandImageVersion);
        if (!chkFolderPresent) {
            MMLogger.logInfo(getClass().getSimpleName(),
                    " Brand Selection Activity - if folder is not presnt in sandBox ,SETTING VALUE IN SHARED PREFRENCES start Download Favouite_clientName:"
                            + Favouite_clientName);
            showCustomDialog(getString(R.string.titleDownload),
                    getString(R.string.messageDownload) + " " + selectedBrandClientLongName);
        } else if (selectedBrandImageVersion.intValue() != fetchedBundleVersion.intValue()) {
            MMLogger.logInfo(getClass().getSimpleName(),
                    "Brand Selection Activity -  Resource Bundle Mismatch..SETTING VALUE IN SHARED PREFRENCES... AND CALL DOWNLOAD!!");
            String callingpath = new StringBuilder(String.valueOf(selectedBrandClientName))
                    .append("/Android/")
                    .append(styleManager.folderDensityType).append("/")
                    .append(localization).append(".zip").toString();

            showCustomDialogForResouceBundle(getString(R.string.titleUpdateInfo),
                    getString(R.string.messageUpdateInfo) + " " + selectedBrandClientLongName + " is available. Do you want to download now?"
                    , callingpath, false, selectedBrandClientName);
        } else {
            // Only reached when the bundle versions agree; a stylesheet difference offers just the
            // stylesheet JSON with chkStyleSheet true.
            if (selectedBrandStyleSheetVersion.intValue() != fetchedStyleSheetVersion.intValue()) {
                MMLogger.logInfo(getClass().getSimpleName(), "selectedBrandStyleSheetVersion:::"
                        + selectedBrandStyleSheetVersion + " fetchedStyleSheetVersion:"
                        + fetchedStyleSheetVersion);
                // IF Stylesheet_version is not same as favorite Stylesheet Version
                // So call Download, Unzipping , Parsing
                MMLogger.logInfo(getClass().getSimpleName(),
                        "Brand Selection Activity - Stylesheet version Mismatch AND CALL DOWNLOAD!!");
                String callingPath = new StringBuilder(String.valueOf(selectedBrandClientName))
                        .append("/Android/")
                        .append(styleManager.folderDensityType)
                        .append("/android_safecourier_stylesheet.json").toString();
                showCustomDialogForResouceBundle(getString(R.string.titleUpdateInfo),
                        getString(R.string.messageUpdateInfo) + " " + selectedBrandClientLongName + " is available. Do you want to download now?"
                        , callingPath, true, selectedBrandClientName);
            } else { // if all parameters are same then Parsing.
                MMLogger.logInfo(
                        getClass().getSimpleName(),
                        "Brand Selection Activity - NO NEED NO NEED TO DOWNLOAD RESOURCE BUNDLE!!"
                                + " selectedBrandClientName:"
                                + selectedBrandClientName
                                + "selectedBrandStyleSheetVersion:"
                                + selectedBrandStyleSheetVersion);
                // Both versions are saved as favourite here because they already equal the stored
                // per-client versions, so the next onCreate check against an unchanged intent will
                // find no difference.
                settingValueInSharedPrefString("Favouite_clientName",
                        selectedBrandClientName);
                settingValueInSharedPrefInteger("Favouite_resourceVersion",
                        selectedBrandImageVersion);
                settingValueInSharedPrefInteger("Favourite_styleSheetVersion",
                        selectedBrandStyleSheetVersion);
                settingValueInSharedPrefString("Favourite_clientID",
                        selectedBrandClientID);
                settingValueInSharedPrefString("Favourite_clientLongName",
                        selectedBrandClientLongName);
                settingValueInSharedPrefBoolean("Favourite_saveAsDraft",
                        selectedBrandSaveAsDraft);

                settingValueInSharedPrefString("Favourite_customFieldType",selectedBrandCustomFieldType);
                settingValueInSharedPrefString("Favourite_customFieldInfo",selectedBrandCustomFieldInfo);
                settingValueInSharedPrefString("Favourite_customFieldDescription",selectedBrandCustomFieldDesc);
                settingValueInSharedPrefBoolean("Favourite_isCustomFieldOptional",selectedBrandIsCustomFieldOptional);
                settingValueInSharedPrefBoolean("Favourite_hasCustomField",selectedBrandHasCustomField);
                settingValueInSharedPrefBoolean("Favourite_isEnableGallery",selectedBrandIsEnableGallery);


                destinationFilePath = getApplicationContext().getFilesDir()
                        .toString();
                // Current client and image path are set before parsing so later screens use the
                // selected brand's folder.
                styleManager.clientName = selectedBrandClientName;
                styleManager.imagePath = new StringBuilder(
                        destinationFilePath).append("/")
                        .append(selectedBrandClientName).append("/")
                        .append(localization).toString();

                // Reads from filesDir/<client> and parses before navigating.
                String jsonString = unzipingManager
                        .readFromSD(new StringBuilder(destinationFilePath)
                                .append("/").append(selectedBrandClientName)
                                .toString());

                styleManager.parsingJsonobject(jsonString);
                startNextActivity();
            }
        }

    }

	/*
     * Jumps to the screen requested by a URL launch, otherwise loads the existing jobs
	 */

    public void startNextActivity() {
        // The progress dialog cannot be dismissed by the user, so this is where a successful path
        // closes it.
        if (_progressDialog != null) {
            _progressDialog.cancel();

        }
        MMLogger.logInfo(getClass().getSimpleName(), "Brand Selection Activity - startNextActivity styleManager.hit_by_url:"
                + styleManager.hit_by_url);
        MMLogger.logInfo(getClass().getSimpleName(), "Brand Selection Activity - startNextActivity styleManager.flagLaunchActivity:"
                + StyleManager.flagLaunchActivity);

        // A URL jump needs hit_by_url and an unpaused screen (flagLaunchActivity false). Otherwise
        // the existing jobs are loaded, but only when neither flagLaunchActivity nor homeKeyFlag
        // is set; while paused nothing happens here.
        if (styleManager.hit_by_url && !StyleManager.flagLaunchActivity) {

            MMLogger.logInfo(getClass().getSimpleName(), "Brand Selection Activity - startNextActivity jumpTo:"+ jumpTo);

            // Case-sensitive match on the exact text Camera; any other value, including null,
            // leads to the additional-info jump.
            if("Camera".equals(jumpTo)){
                // Set before either jump, the only place in this class that sets it to true.
                styleManager.actionBarCheck=true;
                jumpAheadToCamera();
            }else{
                styleManager.actionBarCheck=true;
                jumpAheadToAdditionalInfo();
            }

        } else {
            MMLogger.logInfo(getClass().getSimpleName(), "Brand Selection OnNextActivity else --styleManager.flagLaunchActivity:"+StyleManager.flagLaunchActivity);
            MMLogger.logInfo(getClass().getSimpleName(), "styleManager.homeKeyFlag"+StyleManager.homeKeyFlag);
            // flagLaunchActivity blocks the job load while paused, and homeKeyFlag blocks it until
            // finish or doNextBtnWork clears it.
            if(!StyleManager.flagLaunchActivity && !StyleManager.homeKeyFlag){
                getAllExistingJobs();
            }
        }
    }

    /****
     * For checking folder with name for existence
     *
     * @param pathDirectory - path sandbox
     * @param clientName    - ClientName
     * @return true / false
     */

    private boolean folderExist(String pathDirectory, String clientName) {
        // Builds pathDirectory/clientName/en-US and reports whether it is an existing directory; a
        // missing path or a plain file with that name gives false. A null clientName is appended
        // by StringBuilder as the text null.
        String folderImagePath = new StringBuilder(pathDirectory).append("/")
                .append(clientName).append("/").append(localization).toString();
        File file = new File(folderImagePath);
        if (file.isDirectory()) {
            MMLogger.logInfo(getClass().getSimpleName(),
                    "Brand Selection Activity - Directory Already Exists !");
            return true;
        } else {
            MMLogger.logInfo(getClass().getSimpleName(),
                    "Brand Selection Activity - Directory Does Not Exists!");
            return false;
        }
    }

    /**
     * Starts downloading the given brand path, relative to rootPath. The
     * result is delivered to getNewJobHandler.
     *
     * @param brandpath
     * @param local_chkStyleSheet
     * @param clientName
     */
    public void intiateDownload(String brandpath, boolean local_chkStyleSheet, String clientName) {

        // Example: rootPath portal/Brands and brandpath acme/Android/<density>/en-US.zip give
        // portal/Brands/acme/Android/<density>/en-US.zip. rootPath is built once per instance from
        // StyleManager.getAdminPortalUrl.
        String downloadPath = new StringBuilder(rootPath).append("/")
                .append(brandpath).toString();
        MMLogger.logInfo(getClass().getSimpleName(),
                "Brand Selection Activity-- download ie downloadPath:::"
                        + downloadPath);
        // Runs asynchronously; the shared progress dialog, the stylesheet flag and the client name
        // go along with getNewJobHandler, which receives the outcome.
        new DownloadFile(false, getApplicationContext(), getNewJobHandler,
                _progressDialog, local_chkStyleSheet, clientName).execute(downloadPath);
    }


    /**
     * Handler receiving the result of a brand resource download
     */
    private Handler getNewJobHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // arg1 equal to 1 means the download completed and arg2 equal to 1 marks a stylesheet
            // download; any other value counts as false.
            boolean checkCompleteion = msg.arg1 == 1 ? true : false;
            boolean checkStyleSheet = msg.arg2 == 1 ? true : false;
            if (checkCompleteion) {

                // After a completed stylesheet download the pager selection wins when one exists,
                // otherwise the intent brand is saved; the URL data is not considered in this
                // branch.
                if (checkStyleSheet) {

                    if (selectedBrandClientName != null) {
                        MMLogger.logInfo(getClass().getSimpleName(),
                                "Setting the value from SELECTED BRAND Favourite Shared Pref"
                                        + selectedBrandClientName + String.valueOf(selectedBrandStyleSheetVersion));
                        // Each brand is saved twice: under the Favourite keys read on the next
                        // onCreate or onResume, and under keys prefixed with the client name,
                        // which doNextBtnWork compares on a later selection. Key spellings,
                        // including the Favouite_ ones, must stay exactly as they are read
                        // elsewhere.
                        settingValueInSharedPrefString("Favouite_clientName",
                                selectedBrandClientName);
                        settingValueInSharedPrefInteger(
                                "Favouite_resourceVersion",
                                selectedBrandImageVersion);
                        settingValueInSharedPrefInteger(
                                "Favourite_styleSheetVersion",
                                selectedBrandStyleSheetVersion);
                        settingValueInSharedPrefString("Favourite_clientID",
                                selectedBrandClientID);
                        settingValueInSharedPrefString(
                                "Favourite_clientLongName",
                                selectedBrandClientLongName);
                        settingValueInSharedPrefBoolean(
                                "Favourite_saveAsDraft", selectedBrandSaveAsDraft);

                        settingValueInSharedPrefString(
                                "Favourite_customFieldType", selectedBrandCustomFieldType);
                        settingValueInSharedPrefString(
                                "Favourite_customFieldInfo", selectedBrandCustomFieldInfo);
                        settingValueInSharedPrefString(
                                "Favourite_customFieldDescription", selectedBrandCustomFieldDesc);
                        settingValueInSharedPrefBoolean(
                                "Favourite_isCustomFieldOptional", selectedBrandIsCustomFieldOptional);
                        settingValueInSharedPrefBoolean(
                                "Favourite_hasCustomField", selectedBrandHasCustomField);
                        settingValueInSharedPrefBoolean(
                                "Favourite_isEnableGallery", selectedBrandIsEnableGallery);
                        /**  this is for storing the user selected clientNames**/
                        MMLogger.logInfo(getClass().getSimpleName(),
                                "check selectedBrandClientName_resourceVersion:"
                                        + String.valueOf(selectedBrandImageVersion));
                        // The client name is also stored under itself as key, recording that this
                        // client has been downloaded.
                        settingValueInSharedPrefString(selectedBrandClientName,
                                selectedBrandClientName);
                        // These per-client versions are what doNextBtnWork reads on the next
                        // selection of the same brand, so writing them here ends the mismatch
                        // prompt for that brand.
                        settingValueInSharedPrefInteger(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_resourceVersion").toString(),
                                selectedBrandImageVersion);
                        settingValueInSharedPrefInteger(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_styleSheetVersion").toString(),
                                selectedBrandStyleSheetVersion);
                        settingValueInSharedPrefString(new StringBuilder(
                                        selectedBrandClientName)
                                        .append("_clientID").toString(),
                                selectedBrandClientID);
                        settingValueInSharedPrefString(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_clientLongName").toString(),
                                selectedBrandClientLongName);
                        settingValueInSharedPrefBoolean(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_saveAsDraft").toString(),
                                selectedBrandSaveAsDraft);

                        settingValueInSharedPrefString(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_customFieldType").toString(),
                                selectedBrandCustomFieldType);
                        settingValueInSharedPrefString(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_customFieldInfo").toString(),
                                selectedBrandCustomFieldInfo);
                        settingValueInSharedPrefString(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_customFieldDescription").toString(),
                                selectedBrandCustomFieldDesc);
                        settingValueInSharedPrefBoolean(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_hasCustomField").toString(),
                                selectedBrandHasCustomField);
                        settingValueInSharedPrefBoolean(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_isCustomFieldOptional").toString(),
                                selectedBrandIsCustomFieldOptional);
                        settingValueInSharedPrefBoolean(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_isEnableGallery").toString(),
                                selectedBrandIsEnableGallery);


                        // Current client and image path point at the just downloaded brand before
                        // startNextActivity runs below.
                        styleManager.clientName = selectedBrandClientName;

                        styleManager.imagePath = new StringBuilder(
                                getApplicationContext().getFilesDir().toString()).append("/")
                                .append(selectedBrandClientName).append("/").append(localization).toString();
                    } else { // RESPONSE BRAND SHARED PREFRENCES
                        MMLogger.logInfo(getClass().getSimpleName(),
                                "Setting the value from RESPONSE BRAND Favourite Shared Pref"
                                        + Response_ClientName + String.valueOf(Response_StyleSheetVersion));
                        // Without a pager selection the intent brand becomes the favourite;
                        // String.valueOf in the keys below turns a null client name into the
                        // prefix null.
                        settingValueInSharedPrefString("Favouite_clientName",
                                Response_ClientName);
                        settingValueInSharedPrefInteger(
                                "Favouite_resourceVersion",
                                Response_BundleVersion);
                        settingValueInSharedPrefInteger(
                                "Favourite_styleSheetVersion",
                                Response_StyleSheetVersion);
                        settingValueInSharedPrefString("Favourite_clientID",
                                Response_ClientID);
                        settingValueInSharedPrefString(
                                "Favourite_clientLongName",
                                Response_ClientLongName);
                        settingValueInSharedPrefBoolean(
                                "Favourite_saveAsDraft", Response_SaveAsDraft);
                        settingValueInSharedPrefString(
                                "Favourite_customFieldType", Response_CustomFieldType);
                        settingValueInSharedPrefString(
                                "Favourite_customFieldInfo", Response_CustomFieldInfo);
                        settingValueInSharedPrefString(
                                "Favourite_customFieldDescription", Response_CustomFieldDesc);
                        settingValueInSharedPrefBoolean(
                                "Favourite_isCustomFieldOptional", Response_isCustomFieldOptional);
                        settingValueInSharedPrefBoolean(
                                "Favourite_hasCustomField", Response_hasCustomField);

                        settingValueInSharedPrefBoolean(
                                "Favourite_isEnableGallery", Response_isEnableGallery);
                        /**  this is for storing the user selected clientNames**/
                        MMLogger.logInfo(getClass().getSimpleName(),
                                "check Response_StyleSheetVersion"
                                        + String.valueOf(Response_StyleSheetVersion));
                        // Marks the intent brand as downloaded and stores its per-client versions,
                        // matching what validatingDownload will compare next time.
                        settingValueInSharedPrefString(Response_ClientName,
                                Response_ClientName);
                        settingValueInSharedPrefInteger(new StringBuilder(
                                        String.valueOf(Response_ClientName)).append(
                                        "_resourceVersion").toString(),
                                Response_BundleVersion);
                        settingValueInSharedPrefInteger(new StringBuilder(
                                        String.valueOf(Response_ClientName)).append(
                                        "_styleSheetVersion").toString(),
                                Response_StyleSheetVersion);
                        settingValueInSharedPrefString(new StringBuilder(String.valueOf(Response_ClientName))
                                        .append("_clientID").toString(),
                                Response_ClientID);
                        settingValueInSharedPrefString(new StringBuilder(
                                        String.valueOf(Response_ClientName)).append(
                                        "_clientLongName").toString(),
                                Response_ClientLongName);
                        settingValueInSharedPrefBoolean(new StringBuilder(
                                        String.valueOf(Response_ClientName)).append(
                                        "_saveAsDraft").toString(),
                                Response_SaveAsDraft);

                        settingValueInSharedPrefString(new StringBuilder(
                                        String.valueOf(Response_ClientName)).append(
                                        "_customFieldType").toString(),
                                Response_CustomFieldType);
                        settingValueInSharedPrefString(new StringBuilder(
                                        String.valueOf(Response_ClientName)).append(
                                        "_customFieldInfo").toString(),
                                Response_CustomFieldInfo);
                        settingValueInSharedPrefString(new StringBuilder(
                                        String.valueOf(Response_ClientName)).append(
                                        "_customFieldDescription").toString(),
                                Response_CustomFieldDesc);
                        settingValueInSharedPrefBoolean(new StringBuilder(
                                        String.valueOf(Response_ClientName)).append(
                                        "_isCustomFieldOptional").toString(),
                                Response_isCustomFieldOptional);
                        settingValueInSharedPrefBoolean(new StringBuilder(
                                        String.valueOf(Response_ClientName)).append(
                                        "_hasCustomField").toString(),
                                Response_hasCustomField);
                        settingValueInSharedPrefBoolean(new StringBuilder(
                                        String.valueOf(Response_ClientName)).append(
                                        "_isEnableGallery").toString(),
                                Response_isEnableGallery);

                        // imagePath becomes filesDir/<client>/en-US for the intent brand.
                        styleManager.clientName = Response_ClientName;
                        styleManager.imagePath = new StringBuilder(
                                getApplicationContext().getFilesDir().toString()).append("/")
                                .append(Response_ClientName).append("/").append(localization)
                                .toString();

                    }
                } else {


                    // After a completed zip download the pager selection again wins when present;
                    // otherwise hit_by_url chooses between the URL launch data and the intent
                    // data.
                    if (selectedBrandClientName != null) {
                        MMLogger.logInfo(getClass().getSimpleName(),
                                "Setting the value from SELECTED BRAND Favourite Shared Pref");
                        settingValueInSharedPrefString("Favouite_clientName",
                                selectedBrandClientName);
                        settingValueInSharedPrefInteger(
                                "Favouite_resourceVersion",
                                selectedBrandImageVersion);
                        settingValueInSharedPrefInteger(
                                "Favourite_styleSheetVersion",
                                selectedBrandStyleSheetVersion);
                        settingValueInSharedPrefString("Favourite_clientID",
                                selectedBrandClientID);
                        settingValueInSharedPrefString(
                                "Favourite_clientLongName",
                                selectedBrandClientLongName);
                        settingValueInSharedPrefBoolean(
                                "Favourite_saveAsDraft", selectedBrandSaveAsDraft);
                        settingValueInSharedPrefString(
                                "Favourite_customFieldType", selectedBrandCustomFieldType);
                        settingValueInSharedPrefString(
                                "Favourite_customFieldInfo", selectedBrandCustomFieldInfo);
                        settingValueInSharedPrefString(
                                "Favourite_customFieldDescription", selectedBrandCustomFieldDesc);
                        settingValueInSharedPrefBoolean(
                                "Favourite_isCustomFieldOptional", selectedBrandIsCustomFieldOptional);
                        settingValueInSharedPrefBoolean(
                                "Favourite_hasCustomField", selectedBrandHasCustomField);
                        settingValueInSharedPrefBoolean(
                                "Favourite_isEnableGallery", selectedBrandIsEnableGallery);
                        /**  this is for storing the user selected clientNames**/
                        MMLogger.logInfo(getClass().getSimpleName(),
                                "check selectedBrandClientName_resourceVersion:"
                                        + String.valueOf(selectedBrandImageVersion));
                        // Same per-client keys as the stylesheet branch, so either kind of
                        // download updates both stored versions for the picked brand.
                        settingValueInSharedPrefString(selectedBrandClientName,
                                selectedBrandClientName);
                        settingValueInSharedPrefInteger(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_resourceVersion").toString(),
                                selectedBrandImageVersion);
                        settingValueInSharedPrefInteger(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_styleSheetVersion").toString(),
                                selectedBrandStyleSheetVersion);
                        settingValueInSharedPrefString(new StringBuilder(
                                        selectedBrandClientName)
                                        .append("_clientID").toString(),
                                selectedBrandClientID);
                        settingValueInSharedPrefString(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_clientLongName").toString(),
                                selectedBrandClientLongName);
                        settingValueInSharedPrefBoolean(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_saveAsDraft").toString(),
                                selectedBrandSaveAsDraft);
                        settingValueInSharedPrefString(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_customFieldType").toString(),
                                selectedBrandCustomFieldType);
                        settingValueInSharedPrefString(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_customFieldInfo").toString(),
                                selectedBrandCustomFieldInfo);
                        settingValueInSharedPrefString(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_customFieldDescription").toString(),
                                selectedBrandCustomFieldDesc);
                        settingValueInSharedPrefBoolean(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_hasCustomField").toString(),
                                selectedBrandHasCustomField);
                        settingValueInSharedPrefBoolean(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_isCustomFieldOptional").toString(),
                                selectedBrandIsCustomFieldOptional);
                        settingValueInSharedPrefBoolean(new StringBuilder(
                                        selectedBrandClientName).append(
                                        "_isEnableGallery").toString(),
                                selectedBrandIsEnableGallery);


                        // Current client and image path are set from the pager brand before
                        // navigation.
                        styleManager.clientName = selectedBrandClientName;
                        styleManager.imagePath = new StringBuilder(getApplicationContext().getFilesDir()
                                .toString())
                                .append("/").append(selectedBrandClientName)
                                .append("/").append(localization).toString();
                    } else { //DIRECT URL LAUNCH
                        MMLogger.logInfo(getClass().getSimpleName(),
                                "Download OVER---styleManager.hit_by_url"
                                        + styleManager.hit_by_url);
                        // showCustomDialog nulls selectedBrandClientName for URL downloads, so a
                        // URL download reaches this branch even after a pager brand was picked
                        // earlier.
                        if (styleManager.hit_by_url) {

                            MMLogger.logInfo(getClass().getSimpleName(),
                                    "Setting the value from URL HIT  BRAND in Favourite Shared Pref"
                                            + " urlClient:" + urlClient);
                            // The URL brand becomes the favourite including both versions;
                            // hitByURLCall always gives the version fields a number, so unboxing
                            // does not meet null after it has run.
                            settingValueInSharedPrefString("Favouite_clientName", urlClient);
                            settingValueInSharedPrefInteger("Favouite_resourceVersion", urlResouce_Version);
                            settingValueInSharedPrefInteger("Favourite_styleSheetVersion", urlStyleSheet_Version);
                            settingValueInSharedPrefString("Favourite_clientID", urlClientId);
                            settingValueInSharedPrefString("Favourite_clientLongName", urlClientLongName);
                            settingValueInSharedPrefBoolean("Favourite_saveAsDraft", urlSaveAsDraft);
                            settingValueInSharedPrefString("Favourite_customFieldType", urlCustomFieldType);
                            settingValueInSharedPrefString("Favourite_customFieldInfo", urlCustomFieldInfo);
                            settingValueInSharedPrefString("Favourite_customFieldDescription", urlCustomFieldDesc);
                            settingValueInSharedPrefBoolean("Favourite_isCustomFieldOptional", urlIsCustomFieldOptional);
                            settingValueInSharedPrefBoolean("Favourite_hasCustomField", urlHasCustomField);
                            settingValueInSharedPrefBoolean("Favourite_isEnableGallery", urlIsEnableGallery);

                            // Marks the URL client as downloaded and stores its per-client
                            // versions under keys prefixed with its name.
                            settingValueInSharedPrefString(urlClient, urlClient);
                            settingValueInSharedPrefInteger(new StringBuilder(
                                    String.valueOf(urlClient)).append("_resourceVersion")
                                    .toString(), urlResouce_Version);
                            settingValueInSharedPrefInteger(new StringBuilder(
                                    String.valueOf(urlClient)).append("_styleSheetVersion")
                                    .toString(), urlStyleSheet_Version);
                            settingValueInSharedPrefString(new StringBuilder(String.valueOf(urlClient))
                                    .append("_clientID").toString(), urlClientId);
                            settingValueInSharedPrefString(new StringBuilder(
                                    String.valueOf(urlClient)).append("_clientLongName")
                                    .toString(), urlClientLongName);
                            settingValueInSharedPrefBoolean(new StringBuilder(
                                            String.valueOf(urlClient)).append("_saveAsDraft")
                                            .toString(), urlSaveAsDraft);

                            settingValueInSharedPrefString(new StringBuilder(
                                    String.valueOf(urlClient)).append("_customFieldType")
                                    .toString(), urlCustomFieldType);
                            settingValueInSharedPrefString(new StringBuilder(
                                    String.valueOf(urlClient)).append("_customFieldInfo")
                                    .toString(), urlCustomFieldInfo);
                            settingValueInSharedPrefString(new StringBuilder(
                                    String.valueOf(urlClient)).append("_customFieldDescription")
                                    .toString(), urlCustomFieldDesc);
                            settingValueInSharedPrefBoolean(new StringBuilder(
                                            String.valueOf(urlClient)).append("_isCustomFieldOptional")
                                            .toString(), urlIsCustomFieldOptional);
                            settingValueInSharedPrefBoolean(new StringBuilder(
                                            String.valueOf(urlClient)).append("_hasCustomField")
                                            .toString(), urlHasCustomField);
                            settingValueInSharedPrefBoolean(new StringBuilder(
                                            String.valueOf(urlClient)).append("_isEnableGallery")
                                            .toString(), urlIsEnableGallery);

                            MMLogger.logInfo(getClass().getSimpleName(),
                                    "check direct launch urlResouce_Version_resourceVersion:"
                                            + urlClient + String.valueOf(urlResouce_Version));
                            // The URL brand becomes the current client, and startNextActivity
                            // below then jumps ahead because hit_by_url is still set.
                            styleManager.clientName = urlClient;
                            styleManager.imagePath = new StringBuilder(getApplicationContext()
                                    .getFilesDir().toString()).append("/")
                                    .append(urlClient).append("/").append(localization).toString();

                        } else { //Direct LAunch by user
                            // Neither a pager selection nor a URL launch: the intent brand from
                            // onCreate is saved as favourite with its versions.
                            MMLogger.logInfo(getClass().getSimpleName(),
                                    "Setting the value from RESPONSE BRAND Favourite Shared Pref");
                            settingValueInSharedPrefString("Favouite_clientName",
                                    Response_ClientName);
                            settingValueInSharedPrefInteger(
                                    "Favouite_resourceVersion", Response_BundleVersion);
                            settingValueInSharedPrefInteger(
                                    "Favourite_styleSheetVersion", Response_StyleSheetVersion);
                            settingValueInSharedPrefString("Favourite_clientID",
                                    Response_ClientID);
                            settingValueInSharedPrefString("Favourite_clientLongName",
                                    Response_ClientLongName);
                            settingValueInSharedPrefBoolean("Favourite_saveAsDraft", Response_SaveAsDraft);

                            settingValueInSharedPrefString("Favourite_customFieldType", Response_CustomFieldType);
                            settingValueInSharedPrefString("Favourite_customFieldInfo", Response_CustomFieldInfo);
                            settingValueInSharedPrefString("Favourite_customFieldDescription", Response_CustomFieldDesc);
                            settingValueInSharedPrefBoolean("Favourite_isCustomFieldOptional", Response_isCustomFieldOptional);
                            settingValueInSharedPrefBoolean("Favourite_hasCustomField", Response_hasCustomField);
                            settingValueInSharedPrefBoolean("Favourite_isEnableGallery", Response_isEnableGallery);

                            // Per-client keys for the intent brand, so a later pager selection of
                            // the same brand compares against these versions.
                            settingValueInSharedPrefString(Response_ClientName, Response_ClientName);
                            settingValueInSharedPrefInteger(new StringBuilder(
                                    String.valueOf(Response_ClientName)).append("_resourceVersion")
                                    .toString(), Response_BundleVersion);
                            settingValueInSharedPrefInteger(new StringBuilder(
                                    String.valueOf(Response_ClientName)).append("_styleSheetVersion")
                                    .toString(), Response_StyleSheetVersion);
                            settingValueInSharedPrefString(new StringBuilder(
                                            String.valueOf(Response_ClientName)).append("_clientID")
                                            .toString(), Response_ClientID);
                            settingValueInSharedPrefString(new StringBuilder(
                                            String.valueOf(Response_ClientName)).append("_clientLongName")
                                            .toString(), Response_ClientLongName);
                            settingValueInSharedPrefBoolean(new StringBuilder(
                                            String.valueOf(Response_ClientName)).append("_saveAsDraft")
                                            .toString(), Response_SaveAsDraft);

                            settingValueInSharedPrefString(new StringBuilder(
                                    String.valueOf(Response_ClientName)).append("_customFieldType")
                                    .toString(), Response_CustomFieldType);
                            settingValueInSharedPrefString(new StringBuilder(
                                    String.valueOf(Response_ClientName)).append("_customFieldInfo")
                                    .toString(), Response_CustomFieldInfo);
                            settingValueInSharedPrefString(new StringBuilder(
                                    String.valueOf(Response_ClientName)).append("_customFieldDescription")
                                    .toString(), Response_CustomFieldDesc);
                            settingValueInSharedPrefBoolean(new StringBuilder(
                                            String.valueOf(Response_ClientName)).append("_isCustomFieldOptional")
                                            .toString(), Response_isCustomFieldOptional);
                            settingValueInSharedPrefBoolean(new StringBuilder(
                                            String.valueOf(Response_ClientName)).append("_hasCustomField")
                                            .toString(), Response_hasCustomField);
                            settingValueInSharedPrefBoolean(new StringBuilder(
                                            String.valueOf(Response_ClientName)).append("_isEnableGallery")
                                            .toString(), Response_isEnableGallery);

                            MMLogger.logInfo(getClass().getSimpleName(),
                                    "check direct launch _resourceVersion:"
                                            + Response_ClientName + String
                                            .valueOf(Response_BundleVersion));
                            // Current client and image path point at the intent brand.
                            styleManager.clientName = Response_ClientName;
                            styleManager.imagePath = new StringBuilder(getApplicationContext()
                                    .getFilesDir().toString()).append("/")
                                    .append(Response_ClientName).append("/").append(localization).toString();
                        }
                    }
                }
                // Runs for every completed download after the preferences are written, so the next
                // screen finds the new favourite.
                startNextActivity();
            } else {
                MMLogger.logInfo(getClass().getSimpleName(),
                        "Download not completed flagLaunchActivity val:"
                                + StyleManager.flagLaunchActivity);
                MMLogger.logInfo(getClass().getSimpleName(),
                        "progress Dialog::" + _progressDialog);
                // Exceptions while cancelling are printed and ignored so the error handling below
                // still runs.
                try {
                    if (_progressDialog != null)
                        _progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // No dialog while paused. connectionException selects the connection message;
                // otherwise the missing-resource message names the brand: the pager brand's long
                // name when one is selected, else the URL long name for a non-stylesheet URL
                // download, else the intent's long name.
                if (!StyleManager.flagLaunchActivity) {
                    if (styleManager.connectionException) {
                        showAlertConnectionExceptionDialog(getString(R.string.titleDownload),
                                getString(R.string.connectionException_select_a_brand_type));
                        MMLogger.logError(getClass().getSimpleName(), "Error due to Connection Exception");
                    } else {
                        showCustomAlertDialog(getString(R.string.no_resource_available),
                                getString(R.string.resource_not_available_on_server)
                                        + " " + (selectedBrandClientName != null ? selectedBrandClientLongName
                                        : (!checkStyleSheet && styleManager.hit_by_url ? urlClientLongName : Response_ClientLongName))
                                        + " helpdesk.");

                        MMLogger.logError(getClass().getSimpleName(), "Error on Server side / Resource Bundle not exist on server....so not able to download...");
                    }
                }

            }
        }
    };

    @Override
    public void onBackPressed() {
        // Applies the slide animation after the default back handling.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /*
     * Keeps the pending URL launch data while a download is running
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Set on every pause so a download finishing in the background neither navigates nor shows
        // dialogs; onCreate and onResume clear it.
        StyleManager.flagLaunchActivity = true;
        try {
            // Only a URL launch with a download running is persisted; the Saved_ keys and
            // stopDownloadOnAutoLaunch let hitByURLCall restore the name, id, long name, versions
            // and draft flag later.
            if(jumpTo!=null && StyleManager.chkDownloadStarted){
                MMLogger.logInfo(getClass().getSimpleName(), "onSaveInstanceState Saved_Jump_To:" + jumpTo);
                MMLogger.logInfo(getClass().getSimpleName(), "onSaveInstanceState urlClient:" + urlClient);

                StyleManager.stopDownloadOnAutoLaunch = true;
                settingValueInSharedPrefString("Saved_Jump_To", jumpTo);
                settingValueInSharedPrefString("Saved_Url_Client", urlClient);
                settingValueInSharedPrefString("Saved_Url_ClientId", urlClientId);
                // The version fields are unboxed here; if one is still null the exception is
                // caught below and logged, and the keys after it are not written.
                settingValueInSharedPrefInteger("Saved_Url_Resouce_Version", urlResouce_Version);
                settingValueInSharedPrefInteger("Saved_Url_StyleSheet_Version", urlStyleSheet_Version);
                settingValueInSharedPrefString("Saved_Url_ClientLongName", urlClientLongName);
                settingValueInSharedPrefBoolean("Saved_Url_SaveAsDraft", urlSaveAsDraft);
                settingValueInSharedPrefString("Saved_Url_CustomFieldInfo", urlCustomFieldInfo);
                settingValueInSharedPrefString("Saved_Url_CustomFieldType", urlCustomFieldType);
                settingValueInSharedPrefString("Saved_Url_CustomFieldDescription",urlCustomFieldDesc);
                settingValueInSharedPrefBoolean("Saved_Url_IsCustomFieldOptional",urlIsCustomFieldOptional);
                settingValueInSharedPrefBoolean("Saved_Url_HasCustomField",urlHasCustomField);
                settingValueInSharedPrefBoolean("Saved_Url_IsEnableGallery",urlIsEnableGallery);
            }
        } catch (Exception e) {
            MMLogger.logError(getClass().getSimpleName(), "Brand Selection::Not able to close progress bar");
            e.printStackTrace();
        }
    }

    /*
     * Informs the user about a connection failure and clears the connection exception flag
     */
    protected void showAlertConnectionExceptionDialog(String title, String message) {
        // Single-button dialog that cannot be cancelled; its button clears connectionException so
        // the next failed download is judged afresh.
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                styleManager.connectionException = false;
                dialog.dismiss();
            }
        });
        final CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Offers a full zip download for a brand whose folder is missing. Now downloads for the URL
     * client when hit_by_url is set, otherwise for the pager selection; Later only acts on an auto
     * launch.
     */
    private void showCustomDialog(String title, String message) {
        // if Clientname of resource bundle is not present prompt user for downloading on clicks ok
        // Later on from the Brand screen
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.now),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MMLogger.logInfo(getClass().getSimpleName(), "setPositiveButton......styleManager.hit_by_url:" + styleManager.hit_by_url);
                        if (styleManager.hit_by_url) {
                            // Clearing the selection makes getNewJobHandler save the URL brand
                            // rather than a brand picked in the pager earlier.
                            selectedBrandClientName = null;
                            // for intiating the download
                            intiateDownload(new StringBuilder(
                                    String.valueOf(urlClient))
                                    .append("/Android/")
                                    .append(styleManager.folderDensityType)
                                    .append("/")
                                    .append(localization)
                                    .append(".zip").toString(), false, urlClient);
                        } else {
                            // Pager download with chkStyleSheet false, so the result lands in the
                            // zip branch of getNewJobHandler.
                            intiateDownload(new StringBuilder(String.valueOf(selectedBrandClientName))
                                    .append("/Android/")
                                    .append(styleManager.folderDensityType)
                                    .append("/")
                                    .append(localization)
                                    .append(".zip")
                                    .toString(), false, selectedBrandClientName);
                        }
                    }

                });
        builder.setNegativeButton(getString(R.string.later),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MMLogger.logInfo(getClass().getSimpleName(),
                                "Brand Selection--styleManager.flagForAutoLaunch"
                                        + styleManager.flagForAutoLaunch
                        );
                        // On an auto launch, Later finishes the activity returned by
                        // SplashActivity.getInstance and drops the URL launch; otherwise the user
                        // simply stays on this screen.
                        if (styleManager.flagForAutoLaunch) {
                            SplashActivity.getInstance().finish();
                            styleManager.hit_by_url = false;
                        }
                    }
                });
        final CustomDialog dialog = builder.create();
        // Not cancelable, so the user has to pick Now or Later.
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Prompts for an update of a brand whose folder already exists. Now starts the download with
     * the given path, stylesheet flag and client; Later keeps the local files, parses them and
     * navigates.
     */
    private void showCustomDialogForResouceBundle(String title, String message, final String Path, final boolean chkStylesheet, final String clientName) {
        // if the Resource bundle is present then check for the version if request.version not equal to resource bundle
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(getString(R.string.later),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MMLogger.logInfo(getClass().getSimpleName(),
                                "Brand Selection Choosen Later On Resource Download Alert Favouite_clientName:"
                                        + Favouite_clientName);
                        // When the favourite matches the selection, ignoring case, its local files
                        // are parsed unchanged. With no pager selection equalsIgnoreCase returns
                        // false and the else branch runs.
                        if (Favouite_clientName.equalsIgnoreCase(selectedBrandClientName)) {
                            // if all parameters are same then Parsing.
                            String destinationFilePath = new StringBuilder(
                                    getApplicationContext().getFilesDir()
                                            .toString()).append("/")
                                    .append(Favouite_clientName).toString();
                            String jsonString = unzipingManager
                                    .readFromSD(destinationFilePath);
                            styleManager.parsingJsonobject(jsonString);
                        }else { // IN CASE OF BETWEEN LATER...EITHER TAKE FROM RESPONSE OR SELECTEDBRANDS SHARED PREFRENCES
                            MMLogger.logInfo(getClass().getSimpleName(),
                                    "Brand Selection Choosen Later On Resource Else selectedBrandClientName" +
                                            selectedBrandClientName);
                            if (selectedBrandClientName != null) {
                                MMLogger.logInfo(getClass().getSimpleName(),
                                        "Setting the value from SELECTED BRAND Favourite Shared Pref"
                                                + selectedBrandClientName + String.valueOf(selectedBrandStyleSheetVersion));
                                // Saves the picked brand as favourite without writing any version
                                // key, so the stored versions stay behind the server's and the
                                // same update prompt appears on the next selection of this brand.
                                settingValueInSharedPrefString("Favouite_clientName",
                                        selectedBrandClientName);
                                settingValueInSharedPrefString("Favourite_clientID",
                                        selectedBrandClientID);
                                settingValueInSharedPrefString(
                                        "Favourite_clientLongName",
                                        selectedBrandClientLongName);
                                settingValueInSharedPrefBoolean(
                                        "Favourite_saveAsDraft", selectedBrandSaveAsDraft);

                                settingValueInSharedPrefString(
                                        "Favourite_customFieldType", selectedBrandCustomFieldType);
                                settingValueInSharedPrefString(
                                        "Favourite_customFieldInfo", selectedBrandCustomFieldInfo);
                                settingValueInSharedPrefString(
                                        "Favourite_customFieldDescription", selectedBrandCustomFieldDesc);
                                settingValueInSharedPrefBoolean(
                                        "Favourite_isCustomFieldOptional", selectedBrandIsCustomFieldOptional);
                                settingValueInSharedPrefBoolean(
                                        "Favourite_hasCustomField", selectedBrandHasCustomField);
                                settingValueInSharedPrefBoolean(
                                        "Favourite_isEnableGallery", selectedBrandIsEnableGallery);
                                /**  this is for storing the user selected clientNames**/
                                MMLogger.logInfo(getClass().getSimpleName(), "check selectedBrandClientName_resourceVersion:" + String.valueOf(selectedBrandImageVersion));
                                // Per-client name, id, long name and flags are stored, but the
                                // per-client version keys are left as they were.
                                settingValueInSharedPrefString(selectedBrandClientName,
                                        selectedBrandClientName);
                                settingValueInSharedPrefString(new StringBuilder(
                                                selectedBrandClientName).append(
                                                "_clientID").toString(),
                                        selectedBrandClientID);
                                settingValueInSharedPrefString(new StringBuilder(
                                                selectedBrandClientName).append(
                                                "_clientLongName").toString(),
                                        selectedBrandClientLongName);
                                settingValueInSharedPrefBoolean(new StringBuilder(
                                                selectedBrandClientName).append(
                                                "_saveAsDraft").toString(),
                                        selectedBrandSaveAsDraft);
                                settingValueInSharedPrefString(new StringBuilder(
                                                selectedBrandClientName).append(
                                                "_customFieldType").toString(),
                                        selectedBrandCustomFieldType);
                                settingValueInSharedPrefString(new StringBuilder(
                                                selectedBrandClientName).append(
                                                "_customFieldInfo").toString(),
                                        selectedBrandCustomFieldInfo);
                                settingValueInSharedPrefString(new StringBuilder(
                                                selectedBrandClientName).append(
                                                "_customFieldDescription").toString(),
                                        selectedBrandCustomFieldDesc);
                                settingValueInSharedPrefBoolean(new StringBuilder(
                                                selectedBrandClientName).append(
                                                "_hasCustomField").toString(),
                                        selectedBrandHasCustomField);
                                settingValueInSharedPrefBoolean(new StringBuilder(
                                                selectedBrandClientName).append(
                                                "_isCustomFieldOptional").toString(),
                                        selectedBrandIsCustomFieldOptional);
                                settingValueInSharedPrefBoolean(new StringBuilder(
                                                selectedBrandClientName).append(
                                                "_isEnableGallery").toString(),
                                        selectedBrandIsEnableGallery);

                                // Current client, image path and parsed data come from the picked
                                // brand's existing local folder.
                                styleManager.clientName = selectedBrandClientName;

                                styleManager.imagePath = new StringBuilder(
                                        getApplicationContext().getFilesDir().toString()).append("/")
                                        .append(selectedBrandClientName).append("/").append(localization).toString();

                                String destinationFilePath = new StringBuilder(getApplicationContext()
                                        .getFilesDir().toString()).append("/").append(selectedBrandClientName)
                                        .toString();
                                String jsonString = unzipingManager
                                        .readFromSD(destinationFilePath);
                                styleManager.parsingJsonobject(jsonString);
                            }else{//BRAND SCREEN RESPONSE URL
                                // With no pager selection the favourite's local folder is parsed.
                                String destinationFilePath = new StringBuilder(
                                        getApplicationContext().getFilesDir()
                                                .toString()).append("/")
                                        .append(Favouite_clientName).toString();
                                String jsonString = unzipingManager
                                        .readFromSD(destinationFilePath);
                                styleManager.parsingJsonobject(jsonString);
                            }
                        }
                        // Both Later paths navigate after parsing; for an intent-driven prompt
                        // hit_by_url is already false, so this leads to the job list.
                        startNextActivity();
                    }
                });
        builder.setPositiveButton(getString(R.string.now),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Path is relative to rootPath and chkStylesheet decides which branch of
                        // getNewJobHandler handles the result.
                        intiateDownload(Path, chkStylesheet, clientName);
                    }
                });
        final CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * commit writes synchronously before returning, so a read right after sees the value; its
     * boolean result is not checked. Passing null removes the key, so a later getString returns
     * its default.
     */
    public void settingValueInSharedPrefString(String key, String value) {
        SharedPreferences.Editor prefEditor = clientSelected.edit();
        MMLogger.logInfo(getClass().getSimpleName(),
                "Brand Selection Activity- Key in shared Pref is:" + key + ":value::" + value);
        prefEditor.putString(key, value);
        prefEditor.commit();
    }

    /**
     * Same synchronous commit as the string variant.
     */
    public void settingValueInSharedPrefBoolean(String key, boolean value) {
        SharedPreferences.Editor prefEditor = clientSelected.edit();
        MMLogger.logInfo(getClass().getSimpleName(),
                "Brand Selection Activity- Key in shared Pref is:" + key + ":value::" + value);
        prefEditor.putBoolean(key, value);
        prefEditor.commit();
    }

    /**
     * value is unboxed for putInt, so it must not be null.
     */
    public void settingValueInSharedPrefInteger(String key, Integer value) {
        SharedPreferences.Editor prefEditor = clientSelected.edit();
        MMLogger.logInfo(getClass().getSimpleName(),
                "Brand Selection Activity - settingValueInSharedPrefInteger Key::" + key + ":value::" + value);
        prefEditor.putInt(key, value);
        prefEditor.commit();
    }


    @Override
    protected ProgressDialog getProgressDialog() {
        // Not cancelable, so only code can close it; its message marks it as the download spinner.
        ProgressDialog progressDialog = new ProgressDialog(BrandSelectionActivity.this);
        progressDialog.setMessage(getString(R.string.spinner_downloading));
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
