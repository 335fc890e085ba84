/*
 * Runs the app's launch screen. On first start it migrates the stored jobs so that each one keeps
 * its documents in a list, records this in preferences, and then continues startup. Normal startup
 * waits one second and shows a closing dialog if an su binary is found. Otherwise it sends a setup
 * request, searches for the saved favourite brand, and from that chooses between brand selection
 * and the existing jobs. A link containing createJob is checked, its job is fetched, its brand is
 * looked up for generic builds, and control then jumps to the additional-info or camera screen.
 * Network replies arrive through Handler fields, and the exactMatch fields carry reply values into
 * the intents built later.
 */
package com.cymelia.courier.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMLogger;
import com.prilero.androidshared.utils.MMNetworkConnection;
import com.jallalio.courier.root.R;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.api.data.request.xerox.RecipientDocumentDetailsRequest;
import com.cymelia.courier.api.data.request.xerox.RecipientRequest;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.AppSetupBuilder;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.builder.RecipientBuilder;
import com.cymelia.courier.model.server.GenericServerResonse;
import com.cymelia.courier.model.server.SingleBrandSearchResult;
import com.cymelia.courier.model.server.SingleDocumentTypeResult;
import com.cymelia.courier.model.xerox.Brand;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.view.CustomDialog;
import com.cymelia.whitelabel.framework.StyleManager;
import com.cymelia.whitelabel.framework.UnzipingManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SplashActivity extends AbstractActivity {

	/**
	 * Set to the newest instance in onCreate and returned by getInstance. Because it is static, it
	 * keeps pointing at this activity after it finishes, until another instance is created.
	 */
	static SplashActivity splashActivity;
	/**
	 * Set true in showNextScreen. Because it is static, it outlives this activity within the
	 * process, so a later createJob link skips the timer and setup and fetches its job at once.
	 */
	public static boolean hasAppStarted;
	/**
	 * Both flags come from the link's AD and SD query values. A nonzero number sets true, and a
	 * missing or non-numeric value leaves the earlier value in place because the parse failure is
	 * swallowed.
	 */
	public static boolean add_document = false;
	public static boolean skip_document = false;
	/**
	 * True only while the current launch came from a createJob link. showNextScreen uses it to
	 * pick the link path, and the invalid-link paths clear it.
	 */
	private boolean createdWithJobURL;
	/**
	 * These four fields hold the link's destination_id, doc_type_id, additional_info and
	 * client_short_name. doc_type_id and additional_info are comma-separated lists whose lengths
	 * must agree.
	 */
	private String destinationId;
	private String documentTypeId;
	private String additionalInfo;
	private String urlClient;
	private StyleManager styleManager = StyleManager
			.getShared();
	/**
	 * The one-second start timer from proceedApplication. checkIfRootTask and the back key cancel
	 * it, so setup does not run after the screen is leaving.
	 */
	private CountDownTimer timer;
	/**
	 * Shared by both brand searches, so starting either one cancels whichever search is still
	 * pending.
	 */
	private AsyncTask<MMAbstractDataRequest, Void, MMDataResult<?>> recipientAsyncTask;
	private AsyncTask<MMAbstractDataRequest, Void, MMDataResult<?>> upgradeAsyncTask;
	private List<SingleBrandSearchResult> suggestions;
	private List<SingleBrandSearchResult> suggestionsUriClient;
	private ArrayList<Brand> brandResults;
	private ArrayList<Brand> brandUriResults;
	/**
	 * Filled from the favourite brand's entry in brandRequestHandler. These fields stay null when
	 * no result's short name matches the favourite.
	 */
	private String exactMatch_CustomFieldInfo;
	private String exactMatch_CustomFieldDesc;
	private String exactMatch_CustomFieldType;
	private String exactMatch_ClientID;
	private String exactMatch_ClientName;
	private String exactMatch_ClientLongName;
	private Integer exactMatch_ResouceBundleVersion;
	private Integer exactMatch_StyleSheetVersion;
	/**
	 * The favourite brand name and versions, read from ClientSelectedPref in generic builds. A
	 * null name means no brand has been chosen yet, and missing versions read as 0.
	 */
	private String Fav_clientName;
	private Integer Fav_resourceVersion;
	private Integer Fav_styleSheetVersion;
	/**
	 * ClientSelectedPref, opened in onCreate for both build types. The settingValueInSharedPref
	 * methods write through it, so they must not run before it is set.
	 */
	private SharedPreferences clientSelected;

	// Upgrade, Migration Changes
	public static final String DB_UPGRADE_PREF_FILE_KEY = "db_upgrade_pref_file";
	public static List<SingleDocumentTypeResult> auto_launch_pending_document_list;
	public static List<String> auto_launch_pending_document_additional_info_list;
	/**
	 * Key in the DB_UPGRADE_PREF_FILE_KEY file that records whether the job migration has
	 * finished. An absent key reads as false, so a fresh install runs the migration once.
	 */
	public static final String IS_DB_UPGRADE_DONE_KEY = "is_db_upgrade";
	
	// URL Intent data variables change
	private String exactMatch_UriCustomFieldInfo;
	/**
	 * The same brand fields as the exactMatch group above, but filled from the search for the
	 * link's client and passed on as Url_ extras.
	 */
	private String exactMatch_UriCustomFieldDesc;
	private String exactMatch_UriCustomFieldType;
	private Integer exactMatch_UriStyleSheetVersion;
	private Integer exactMatch_UriResouceBundleVersion;
	private String exactMatch_UriClientID;
	private String exactMatch_UriClientName;
	private String exactMatch_UriClientLongName;
	private boolean exactMatch_SaveAsDraft;
	private boolean exactMatch_UriSaveAsDraft;
	
	private boolean exactMatch_HasCustomField;
	private boolean exactMatch_UriHasCustomField;
	private boolean exactMatch_IsCustomFieldOptional;
	private boolean exactMatch_UriIsCustomFieldOptional;
	private boolean exactMatch_IsEnableGallery;
	private boolean exactMatch_UriIsEnableGallery;
	
	// URL - Doc position
	private int urlCreatedDocPosition = 0;
	/**
	 * totalJobSizeInt is the number of jobs read for migration, and currentJobCount is the number
	 * of save replies seen so far. When the two become equal, the migration is marked done.
	 */
	private int totalJobSizeInt = 0;
	private int currentJobCount = 0;

	/**
	 * Returns the instance stored by the last onCreate, or null before any instance has been
	 * created.
	 */
	public static SplashActivity getInstance() {
		return splashActivity;
	}
	
	@Override
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		MMLogger.logInfo(getClass().getSimpleName(), "splashActivity---onCreate:");
		if ( splashActivity != null ) {
			splashActivity = null;
		}
		splashActivity = this;
		
		clearCacheDirectory();
		// Both branches end in proceedApplication: directly when the migration flag is already
		// set, otherwise after the last migrated job has been saved. The timer and network work it
		// starts reply only after onCreate returns, so the Fav_ fields read below are set by then.
		if(!getDbUpgradeStatus()){	
			checkOrStartUpgrade();	
		}else{			
			proceedApplication();
		}
		
		// Runs after proceedApplication so that, when the launcher starts this screen on top of an
		// existing task, the timer just started can be cancelled before finishing. In that case
		// the layout and style setup below are skipped.
		if ( !checkIfRootTask() ) {
			MMLogger.logInfo("XeroxCourier", "Root check passed..");

			getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
			setContentView( R.layout.splash );
			MMLogger.logInfo(getClass().getSimpleName(), "Splash Activity MMPrefs.BUILD_TYPE Value::"
					+ MMPrefs.BUILD_TYPE);

			// Generic builds get their stylesheet from the favourite brand later. Here they only
			// record the density and load the favourite's name and versions.
			if (MMPrefs.BUILD_TYPE==ApplicationType.GENERIC){
				// determining device density for images
				int density = getResources().getDisplayMetrics().densityDpi;
				styleManager.determineScreenDensity = density;
				determineDeviceDensity(density);
				styleManager.actionBarCheck = false;
				clientSelected= getSharedPreferences("ClientSelectedPref", Context.MODE_PRIVATE);
				Fav_clientName=clientSelected.getString("Favouite_clientName", null);
				Fav_resourceVersion=clientSelected.getInt("Favouite_resourceVersion", 0);
				Fav_styleSheetVersion=clientSelected.getInt("Favourite_styleSheetVersion", 0);
				MMLogger.logInfo(getClass().getSimpleName(), "Splash Activity- on Create method Density of the device is:"
						+ density + "Fav_clientName:" + Fav_clientName);				
				
			}else if(MMPrefs.BUILD_TYPE==ApplicationType.BRANDED){
				// determining device density for images and setting stylesheet
				int density = getResources().getDisplayMetrics().densityDpi;
				styleManager.determineScreenDensity = density;
				determineDeviceDensity(density);
				// Branded builds parse the bundled stylesheet straight away and then copy the
				// fixed client settings from the properties file.
				String jsonString = readAndroidResourceFileSystem("android_safecourier_stylesheet.json");
				styleManager.parsingJsonobject(jsonString);
				clientSelected= getSharedPreferences("ClientSelectedPref", Context.MODE_PRIVATE);
				setPrebrandingProperty();
				
			}
		}
	
	}
	
	/**
	 * Branded builds read fixed client settings from the bundled properties file into the client
	 * preferences, and the brand's name into styleManager too; custom field is always stored as
	 * false, and a missing SaveAsDraft or EnableGallery value parses as false.
	 */
	public void setPrebrandingProperty(){
		InputStream input=null;
		try {
			Properties properties = new Properties();
			AssetManager assetManager = getApplicationContext().getAssets();
			input = assetManager.open("preBranding.properties");
			properties.load(input);
			// store the property values in the shared preferences
			settingValueInSharedPrefString("Favourite_clientID",properties.getProperty("ClientId"));
			// styleManager.clientName is the value fetchJobDetailsForTheURL compares a link's
			// client against in branded builds.
			styleManager.clientName = properties.getProperty("ClientName");
			settingValueInSharedPrefString("Favouite_clientName",styleManager.clientName);
			settingValueInSharedPrefBoolean("Favourite_saveAsDraft",Boolean.parseBoolean(properties.getProperty("SaveAsDraft")));
			settingValueInSharedPrefBoolean("Favourite_hasCustomField",false);
			settingValueInSharedPrefBoolean("Favourite_isEnableGallery",Boolean.parseBoolean(properties.getProperty("EnableGallery")));	
		} catch (IOException ex) {
			// A missing or unreadable properties file only logs the stack trace, and the
			// preferences keep whatever they held before.
			ex.printStackTrace();
		} finally{
			if(input!=null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Each of these setters commits synchronously, so the value is on disk when the call returns.
	 * clientSelected must already have been opened by onCreate.
	 */
	public void settingValueInSharedPrefString(String key,String value){
		Editor prefEditor = clientSelected.edit();
		prefEditor.putString(key,value);
		prefEditor.commit();
	}

	public void settingValueInSharedPrefBoolean(String key,boolean value){
		Editor prefEditor = clientSelected.edit();
		prefEditor.putBoolean(key, value);
		prefEditor.commit();
		
	}

	public void settingValueInSharedPrefInteger(String key,Integer value){
		Editor prefEditor = clientSelected.edit();
		prefEditor.putInt(key, value);
		prefEditor.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every time the screen comes to the front, the image order counter is put back to 0.
		resetOrderOfImageCount();
	}
	// Upgrade-Migration: check and upgrade.
	protected void checkOrStartUpgrade() {
		// Get all jobs from old db
		MMRequestJob request = new MMRequestJob();
		// Reads every stored job through JobBuilder. The reply arrives in getJobsHandler.
		request.requestDelegate = new JobBuilder();
		request.requestType = JobBuilder.MMRequestJobType.GetAllJobs;
		
		MMDataApiAsyncTask getAllJobsRequestTask = new MMDataApiAsyncTask(false, getApplicationContext(),
				getJobsHandler, null );
		getAllJobsRequestTask.execute( request );
		
	}

	/**
	 * Migrates each stored job: it makes sure the job has a documentList, appends the job's single
	 * document when that document has pages, then saves the job. Each save reply lands in
	 * saveJobHandler. With no jobs there are no saves to wait for, so the migration is marked done
	 * here at once.
	 */
	private Handler getJobsHandler = new Handler() {
		@Override
		public void handleMessage( final Message msg ) {
			super.handleMessage( msg );
			ArrayList<Job> jobs = new ArrayList<Job>();
			ArrayList<Job> updateJobs = new ArrayList<Job>();
			jobs.clear();
			updateJobs.clear();
			final MMDataResult<ArrayList<Job>> result = (MMDataResult<ArrayList<Job>>) msg.obj;
			jobs.addAll(result.theData);
			// Recorded before any save starts, so saveJobHandler knows how many replies to expect.
			// For 3 jobs, the third reply completes the migration.
			totalJobSizeInt = jobs.size();
			if (jobs.size() != 0) {
				for (int count = 0; count < jobs.size(); count++) {
					final Job localJob = jobs.get(count);
					if (localJob != null && localJob.documentList == null) {
						localJob.documentList = new ArrayList<>();
					}
					if (localJob.document != null && localJob.document.pages.size() > 0) {
						localJob.documentList.add(localJob.document);
					}
					// Update the job.
					saveJobToDB(localJob);
				
				}
			}else{
				updateDbUpgradeStatus(true);
			}
		}
	};

	
	/**
	 * Counts save replies whatever their result. When the count reaches totalJobSizeInt, for
	 * example the 3rd reply of 3, it marks the upgrade done, which also continues startup.
	 */
	private Handler saveJobHandler = new Handler() {

		@Override
		public void handleMessage( final Message msg ) {
			super.handleMessage( msg );
			currentJobCount = currentJobCount + 1;
			System.out.println(" 5555 save job result "+msg.obj);
			if(currentJobCount==totalJobSizeInt){
				System.out.println(" 5555 save job currentJobCount "+currentJobCount+" total totalJobSizeInt "+totalJobSizeInt);
				updateDbUpgradeStatus(true);
			}		
		}
		
	};
	
	/**
	 * Only starts the asynchronous save of one job; completion is reported to saveJobHandler.
	 */
	private void saveJobToDB(Job updatedJob) {
		final MMRequestSaveJob request = new MMRequestSaveJob();
		request.requestDelegate = new JobBuilder();
		request.requestType = JobBuilder.MMRequestJobType.SaveJob;
		request.job = updatedJob;

		final MMDataApiAsyncTask saveJobRequestTask = new MMDataApiAsyncTask(false, getApplicationContext(),
				saveJobHandler, null );
		saveJobRequestTask.execute( request );
	}

	/**
	 * Stores the flag and then calls proceedApplication, so this is the hand-off from migration to
	 * normal startup. Each call starts that startup path again.
	 */
	private void updateDbUpgradeStatus(boolean updateStatus) {
		Context context = getApplicationContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(DB_UPGRADE_PREF_FILE_KEY,
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(IS_DB_UPGRADE_DONE_KEY, updateStatus);
		editor.commit();
		MMLogger.logInfo(getClass().getSimpleName(), "Db Upgrade done ! with totalJobSizeInt : "+totalJobSizeInt);
		proceedApplication();
	}
	
	/**
	 * Defaults to false, so a missing preference means the migration still has to run.
	 */
	private boolean getDbUpgradeStatus() {
		Context context = getApplicationContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(DB_UPGRADE_PREF_FILE_KEY,
				Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(IS_DB_UPGRADE_DONE_KEY, false);
	}
	
	/**
	 * Parses a createJob link if one is present. It then either goes straight to the job fetch,
	 * when the app has already started in this process, or starts the one-second timer that leads
	 * to setupApplication.
	 */
	private void proceedApplication() {
		createdWithJobURL = false;
		final Intent intent = getIntent();
		// Only a link whose text contains createJob counts. Any other intent data is ignored here,
		// and startup proceeds as a normal launch.
		if ((intent.getData() != null) && intent.getData().toString().contains("createJob")) {
			createdWithJobURL = true;
			final Uri data = intent.getData();
			destinationId = data.getQueryParameter("destination_id");
			documentTypeId = data.getQueryParameter("doc_type_id");
			additionalInfo = data.getQueryParameter("additional_info");
			urlClient = data.getQueryParameter("client_short_name");
			// Integer.parseInt throws on null or non-numeric text. So AD=1 or AD=2 sets true, AD=0
			// sets false, and a missing AD keeps the previous value.
			try {
				add_document = (Integer.parseInt( data.getQueryParameter("AD") ) != 0); //Add Document
			} catch (Exception e) {
			}
			try {
				skip_document = (Integer.parseInt( data.getQueryParameter("SD") ) != 0); //Skip Document
			} catch (Exception e) {
			}
			MMLogger.logInfo(getClass().getSimpleName(), "onCreate urlClient_shortname::" + urlClient);

			// A link that arrives while the app is already running needs no setup request or brand
			// search again.
			if (hasAppStarted) {
				fetchJobDetailsForTheURL();
				return;
			}

		}

		// This starts our auto forward timer.
		MMLogger.logInfo( "XeroxCourier", "Intent data: " + intent.getData() );

		// Counts down once over one second; only onFinish does any work.
		timer = new CountDownTimer(1000, 1000) {
			@Override
			public void onTick( final long millisUntilFinished ) {
			}

			@Override
			public void onFinish() {
				// When su is found in one of the searched folders, a dialog is shown whose OK
				// finishes the activity, and setup never starts.
				if (!isRooted()) {
					setupApplication();
				} else {
					showCustomAlertDialogAndDismiss(SplashActivity.this.getString(R.string.phone_rooted),
							SplashActivity.this.getString(R.string.phone_rooted_messgae));
				}
			}
		}.start();
	}


	private void resetOrderOfImageCount() {
		//reseting the Order for the image 
		SharedPreferences orderOfImagePreferences = getSharedPreferences("ORDER_OF_IMAGE", MODE_PRIVATE);
		Editor orderOfImgEditor = orderOfImagePreferences.edit();
		orderOfImgEditor.putInt("ORDER_OF_IMAGE_TO_BE_EDITED", 0);
		orderOfImgEditor.commit();
	}

	/**
	 * Searches brands by the favourite's name. The reply goes to brandRequestHandler, which moves
	 * on to showNextScreen when the reply has a result list.
	 */
	public void fetchAutoSuggesstionsForRecipients( final String searchTerm ) {
		RecipientRequest request = new RecipientRequest();
		request.requestDelegate = new RecipientBuilder();
		request.requestType = RecipientBuilder.WebRequestTypeRecipient.GetBrandSearchResults;
		request.searchTerm = searchTerm;

		// Cancels the earlier search held in the shared field before replacing it.
		if (recipientAsyncTask != null) {
			recipientAsyncTask.cancel(true);
			MMLogger.logInfo("SplashActivity", "Cancelled the recipient async task");
		}
		recipientAsyncTask = new MMDataApiAsyncTask(true, getApplicationContext(), brandRequestHandler, null);
		recipientAsyncTask.execute(request);

	}

	/**
	 * Turns the search results into Brand objects and copies the fields of the entry whose short
	 * name equals the favourite, ignoring case, into the exactMatch fields. The loop does not stop
	 * at a match, so with two matching entries the later one wins.
	 */
	private Handler brandRequestHandler = new Handler() {

		@Override
		public void handleMessage( final Message msg ) {
			super.handleMessage( msg );
			@SuppressWarnings({ "rawtypes", "unchecked" })
			final MMDataResult<GenericServerResonse<List<SingleBrandSearchResult>>> webResult = (MMDataResult) msg.obj;
			// A reply with a result list always proceeds to showNextScreen, even when the list is
			// empty. Without data, a dialog is shown only for a status other than 200, so a 200
			// reply with no data leaves the screen as it is.
			if ((webResult.theData != null) && (webResult.theData.result != null)) {
				suggestions = webResult.theData.result;

				if ((suggestions != null) && (suggestions.size() != 0)) {
					// brandResults is recreated in processResult just before the search starts, so
					// only this reply's results are scanned.
					brandResults.addAll(getBrandNames(suggestions));
					for (int count = 0; count < brandResults.size(); count++) {
						MMLogger.logInfo(getClass().getSimpleName(), "brandResults Client Name::"+brandResults.get(count).client_short_name+"Fav_clientName:"+Fav_clientName);
						if(Fav_clientName.equalsIgnoreCase(brandResults.get(count).client_short_name)){
							exactMatch_ClientName = brandResults.get(count).client_short_name;
							exactMatch_ClientID = brandResults.get(count).client_id;
							exactMatch_StyleSheetVersion = brandResults.get(count).stylesheet_version;
							exactMatch_ResouceBundleVersion = brandResults.get(count).resource_bundle_version;
							exactMatch_ClientLongName = brandResults.get(count).client_name;
							exactMatch_SaveAsDraft = brandResults.get(count).save_as_draft;
							exactMatch_CustomFieldInfo = brandResults.get(count).custom_field_info;
							exactMatch_CustomFieldType = brandResults.get(count).custom_field_type;
							exactMatch_CustomFieldDesc = brandResults.get(count).custom_field_description;
							exactMatch_HasCustomField = brandResults.get(count).has_custom_field_on_summary;
							exactMatch_IsCustomFieldOptional = brandResults.get(count).is_custom_field_optional;
							exactMatch_IsEnableGallery = brandResults.get(count).enable_gallery;
							
							
							MMLogger.logInfo(getClass().getSimpleName(), "exactMatch_ClientName::"+exactMatch_ClientName);
							MMLogger.logInfo(getClass().getSimpleName(), "exactMatch_SaveAsDraft::"
									+ exactMatch_SaveAsDraft);
						}
					}
				}
				else {
					MMLogger.logError(getClass().getSimpleName(), "Brand search service JSON DATA EMPTY!");
				}
				showNextScreen();

				
			} else {
				// response data is missing; report the failure.
				if (webResult.statusCode!=200){
					MMLogger.logError(getClass().getSimpleName(), "Async task  fails of splash activity fails:webResult.statusCode:"+webResult.statusCode);
					// Network loss is checked first, then 503 and 504 count as server down, and
					// any other status counts as a connection failure. Each of these dialogs
					// finishes the activity on OK.
					if ( !MMNetworkConnection.isConnected( SplashActivity.this ) ) {
						showCustomAlertDialogAndDismiss(getString(R.string.app_name) + " "
								+ getString(R.string.no_network_available_msg_splash),
								getString(R.string.no_network_available_detailed_msg_splash));
					}
					else if(webResult.statusCode==503 || webResult.statusCode==504){
							showCustomAlertDialogAndDismiss(SplashActivity.this.getString( R.string.server_error),
								SplashActivity.this.getString( R.string.server_down_error_msg));
					}
					else{
						showCustomAlertDialogAndDismiss(SplashActivity.this.getString( R.string.server_error),
								SplashActivity.this.getString( R.string.unable_to_connect_to_server_error_msg));

					}
				}
			}
		}
	};

	/**
	 * Builds one Brand per search result, keeping the results' order.
	 */
	private ArrayList<Brand> getBrandNames( final List<SingleBrandSearchResult> suggestions ) {

		final ArrayList<Brand> brands = new ArrayList<Brand>();
		for (final SingleBrandSearchResult brand : suggestions) {
			brands.add(getNewBrand(brand));
		}

		return brands;
	}

	/**
	 * Copies the twelve brand fields one by one.
	 */
	private Brand getNewBrand( final SingleBrandSearchResult brand ) {

		final Brand br = new Brand();
		br.client_id = brand.client_id;
		br.client_name = brand.client_name;
		br.client_short_name = brand.client_short_name;
		br.resource_bundle_version = brand.resource_bundle_version;
		br.stylesheet_version = brand.stylesheet_version;
		br.save_as_draft = brand.save_as_draft;
		br.has_custom_field_on_summary = brand.has_custom_field_on_summary;
		br.is_custom_field_optional = brand.is_custom_field_optional;
		br.enable_gallery = brand.enable_gallery;
		br.custom_field_description = brand.custom_field_description;
		br.custom_field_type = brand.custom_field_type;
		br.custom_field_info = brand.custom_field_info;
			return br;
	}
	
	/**
	 * Reads the raw stylesheet resource byte by byte into memory and decodes it as UTF-8. On a
	 * read error it shows a toast and returns null, and that null is then handed to the stylesheet
	 * parser.
	 */
	private String readAndroidResourceFileSystem(String fqFileName) {
		InputStream is = null;
		try
		{
		    is = getApplicationContext().getResources().openRawResource(R.drawable.android_safecourier_stylesheet);
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    int data = is.read();
		    while (data != -1)
		    {
		        bos.write(data);
		        data = is.read();
		    }
		    return bos.toString("UTF-8");
	
		} catch(IOException e) {
		    showToast("IO Error");
		    MMLogger.logError(getClass().getSimpleName(), "Error occurred", e);
		} finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	

	/**
	 * Finishes the splash screen when it was launched from the launcher
	 * while this activity is not the root of its task.
	 *
	 * @return true if the activity was finished.
	 */
	private boolean checkIfRootTask() {
		// Only a launcher-style start (MAIN action with LAUNCHER category) on top of an existing
		// task is finished. Link starts, and starts where this is the task's first activity,
		// continue normally.
		if (!this.isTaskRoot()) {
			final Intent mainIntent = getIntent();
			final String action = mainIntent.getAction();
			if ((mainIntent != null) && mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && (action != null) &&
					action.equals(Intent.ACTION_MAIN)) {
				MMLogger.logInfo("XeroxCourier", "Finishing Splash.");
				if (timer != null) {
					timer.cancel();
				}
				this.finish();
				return true;
			}
		}

		return false;
	}

	/**
	 * A null info is valid, since additional_info is optional. Otherwise it must split into
	 * exactly expectedLength parts, none longer than 300 characters. With doc_type_id 1,2, the
	 * info a,b passes, a alone fails on count, and a,b fails on length when b has 301 characters.
	 */
	private boolean isValidAdditionalInfo( final String info, final int expectedLength) {
		if (info != null) {
			String[] additional_info = splitAdditionalInfo(info);
			if (additional_info.length == expectedLength) {
				for (int i = 0; i < additional_info.length; i++) {
					if (additional_info[i].length() > 300) {
						return false;
					}
				}
				return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Splits on every comma and keeps empty parts, unlike String.split, which drops trailing empty
	 * ones. So a,,b gives three parts, a, gives a and an empty string, and text without commas
	 * gives one part. The caller must pass non-null text.
	 */
	public String[] splitAdditionalInfo( String additionalInfo ) {
		ArrayList<String> info = new ArrayList<String>();
		int index;
		while (additionalInfo.indexOf(",") != -1) {
			index = additionalInfo.indexOf(",");
			info.add(additionalInfo.substring(0, index));
			additionalInfo = additionalInfo.substring(index + 1);
		}
		info.add(additionalInfo);
        String[] add_info= new String[info.size()];
        for(int i=0;i<info.size();i++){        	
        	add_info[i]=info.get(i);
        }
		return add_info;
	}

	/**
	 * Maps densityDpi to the drawable folder name that styleManager uses for images. 480, 320 and
	 * 240 get their own folders, while 120, 160 and every other value fall back to drawable-mdpi.
	 */
	public void determineDeviceDensity(int density) {
		switch (density) {
			case 480 :
				styleManager.folderDensityType = "drawable-xxhdpi";
				break;
			case 320 :
				styleManager.folderDensityType = "drawable-xhdpi";
				break;
			case 240 :
				styleManager.folderDensityType = "drawable-hdpi";
				break;
			case 120 :
				styleManager.folderDensityType = "drawable-mdpi";
				break;
			case 160 :
				styleManager.folderDensityType = "drawable-mdpi";
				break;
			default :
				styleManager.folderDensityType = "drawable-mdpi";
				break;
		}
	}
	
	/**
	 * @category fetches job details for the url
	 * */
	private void fetchJobDetailsForTheURL() {
		// Validates the link and requests its job. The checks run in this order: missing client,
		// wrong client for a branded build, a brand download already running, then the remaining
		// parameters.
		if (urlClient == null) {
			showCustomAlertDialogAndDismissFullyBrand(getString(R.string.invalid_link),
					getString(R.string.not_a_valid_link));
		} else {
			if ((MMPrefs.BUILD_TYPE == ApplicationType.BRANDED) && (!urlClient.equalsIgnoreCase(styleManager.clientName))){
				showCustomAlertDialogAndDismissFullyBrand(getString(R.string.invalid_link),
						getString(R.string.not_a_valid_link));
			} else if (!StyleManager.chkDownloadStarted) {
				MMLogger.logInfo(getClass().getSimpleName(), "In case of auto launch when one is download is in process");
				// Rejects a link that lacks destination_id or doc_type_id, has more than 5
				// document types, or has additional_info that does not match the type count. For
				// doc_type_id 1,2,3,4,5,6 the split gives 6, so the link is refused.
				if ((urlClient == null) || (destinationId == null) || (documentTypeId == null) || (documentTypeId.split(",").length > 5) || !isValidAdditionalInfo(additionalInfo,documentTypeId.split(",").length)) {
					createdWithJobURL = false;
					styleManager.actionBarCheck = false;
					showCustomAlertDialogAndDismiss(getString(R.string.invalid_link),
							getString(R.string.not_a_valid_link));
				} else {
					final RecipientDocumentDetailsRequest request = new RecipientDocumentDetailsRequest();
					request.short_name = urlClient;
					request.recipientServerInternalId = destinationId;
					// Document type ids and additional info are sent as arrays that line up index
					// by index, as isValidAdditionalInfo ensured above.
					request.documentServerInternalId = documentTypeId.split(",");
					if(additionalInfo!=null){
						request.additionalInfo = splitAdditionalInfo(additionalInfo);
					}
					request.requestDelegate = new RecipientBuilder();
					request.requestType = RecipientBuilder.WebRequestTypeRecipient.GetRecipientAndDocumentDetails;
					// The reply is handled by getJobHandler and processGetJob.
					final MMDataApiAsyncTask recipientDocumentDetailsAsyncTask = new MMDataApiAsyncTask(false,
							getApplicationContext(), getJobHandler, null);
					recipientDocumentDetailsAsyncTask.execute(request);
				}
			} else {
				Intent intent = new Intent(getApplicationContext(), BrandSelectionActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
	/**
	 * @category shows a dialog with a message
	 */
	protected void showCustomAlertDialogAndDismissFullyBrand( final String title, final String message ) {
		final CustomDialog.Builder builder = new CustomDialog.Builder( this );
		builder.setTitle( title );
		builder.setMessage( message );
		builder.setNegativeButton( getString( R.string.ok ), new DialogInterface.OnClickListener() {
			@Override
			public void onClick( final DialogInterface dialog, final int which ) {
				dialog.dismiss();
				SplashActivity.this.finish();

			}
		});

		final CustomDialog dialog = builder.create();
		dialog.setCancelable( false );

		if ( ( this != null ) && !isFinishing() ) {
			dialog.show();
		}
	}

	/**
	 * @category shows a dialog with a message
	 */
	protected void showCustomAlertDialogAndDismiss( final String title, final String message ) {
		final CustomDialog.Builder builder = new CustomDialog.Builder( this );
		builder.setTitle( title );
		builder.setMessage( message );
		builder.setNegativeButton( getString( R.string.ok ), new DialogInterface.OnClickListener() {
			@Override
			public void onClick( final DialogInterface dialog, final int which ) {
				dialog.dismiss();
				SplashActivity.this.finish();

			}
		});

		final CustomDialog dialog = builder.create();
		dialog.setCancelable( false );

		if ( ( this != null ) && !isFinishing() ) {
			dialog.show();
		}
	}

	private Handler getJobHandler = new Handler() {

		@Override
		public void handleMessage( final Message msg ) {
			super.handleMessage( msg );
			processGetJob((MMDataResult<Job>) msg.obj );
		}
	};
	
	/**
	 * Stores the job in currentJob, which the jump methods and uriClientBrandRequestHandler read
	 * later. A 200 reply with a job continues only if the job has documents; a null or empty
	 * document list leaves the screen unchanged. Any other reply shows the invalid-link dialog.
	 */
	private void processGetJob( final MMDataResult<Job> result ) {
		currentJob = result.theData;		
        MMLogger.logInfo(getClass().getSimpleName(), "splash...processGetJob The result.statusCode " + result.statusCode);
		if ( !( result.statusCode != 200 ) && (currentJob!=null)) {
           
			if ( currentJob.documentList != null && currentJob.documentList.size() != 0) {
				MMLogger.logInfo(getClass().getSimpleName(), "splash...fetchJobDetailsForTheURL uriClient Val:: " + urlClient);
				   
				    brandUriResults = new ArrayList<Brand>();
                    // Generic builds must first look up the link's brand so its name, versions and
                    // options can be passed on. Branded builds already know their brand and jump
                    // directly.
                    if (MMPrefs.BUILD_TYPE==ApplicationType.GENERIC){
					  fetchBrandsRecipientsForUriClient(urlClient);
					}else{
						 clearingActivityStack();
						 // urlCreatedDocPosition stays 0 in this class, so the first document
						 // decides. It goes to the additional-info screen only when it requires
						 // info and the link supplied none.
						 if ( ( currentJob.documentList.get(urlCreatedDocPosition).isAdditionalInfoRequired ) && ( additionalInfo == null ) ) {
							 MMLogger.logInfo(getClass().getSimpleName(), "pre branded before Additional ");
								jumpAheadToAdditionalInfo();
							} else {
								MMLogger.logInfo(getClass().getSimpleName(), "pre branded before Camera ");
								jumpAheadToCamera();
							}
							
					}
			}
		} else {
			createdWithJobURL = false;
			MMLogger.logInfo(getClass().getSimpleName(),"The destinationId " + destinationId + " documentTypeId " + documentTypeId);
			styleManager.actionBarCheck = false;
			showCustomAlertDialogAndDismiss(getString(R.string.invalid_link),
					getString(R.string.not_a_valid_link));
		}
	}

	
	
	/**
	 * Generic builds route through BrandSelectionActivity with the link brand's Url_ extras and
	 * Jump_To set to Additional_Info, and they mark the launch as link-driven in styleManager.
	 * Branded builds hand the job id, the info and whether it is optional to
	 * WhichActivityToStartActivity. Both paths clear the activities above the target.
	 */
	private void jumpAheadToAdditionalInfo() {
		if(MMPrefs.BUILD_TYPE==ApplicationType.GENERIC){
			MMLogger.logInfo(getClass().getSimpleName(), "inside Additional ");
			MMLogger.logInfo(getClass().getSimpleName(), "currentJob.id-"+currentJob.id);
			styleManager.hit_by_url = true;
			styleManager.flagForAutoLaunch = true;
			final Intent intent = new Intent(getApplicationContext(),BrandSelectionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MMLogger.logInfo(getClass().getSimpleName(), "inside Additional urlClient"+urlClient+"  :currentJob.id"+currentJob.id);
			MMLogger.logInfo(getClass().getSimpleName(), "inside Additional exactMatch_UriClientName"+exactMatch_UriClientName+"  :exactMatch_UriResouceBundleVersion"+exactMatch_UriResouceBundleVersion);
			MMLogger.logInfo(getClass().getSimpleName(), "exactMatch_UriSaveAsDraft::"+exactMatch_UriSaveAsDraft);
			intent.putExtra("Url_Client", exactMatch_UriClientName);
			intent.putExtra("Url_ClientLongName", exactMatch_UriClientLongName);
			intent.putExtra("Url_ClientId", exactMatch_UriClientID);
			intent.putExtra("Url_Resouce_Version", exactMatch_UriResouceBundleVersion);
			intent.putExtra("Url_StyleSheet_Version", exactMatch_UriStyleSheetVersion);
			intent.putExtra("Url_SaveAsDraft", exactMatch_UriSaveAsDraft);
			intent.putExtra("Url_UriCustomFieldInfo", exactMatch_UriCustomFieldInfo);
			intent.putExtra("Url_CustomFieldType", exactMatch_UriCustomFieldType);
			intent.putExtra("Url_CustomFieldDesc", exactMatch_UriCustomFieldDesc);
			intent.putExtra("Url_UriHasCustomField", exactMatch_UriHasCustomField);
			intent.putExtra("Url_UriIsCustomFieldOptional", exactMatch_UriIsCustomFieldOptional);
			intent.putExtra("Url_UriIsEnableGallery", exactMatch_UriIsEnableGallery);
			intent.putExtra("Jump_To","Additional_Info");
			intent.putExtra("Jump_To_JobId",currentJob.id);
			intent.putExtra("Jump_To_ADDITIONAL_INFO", currentJob.documentList.get(urlCreatedDocPosition).additional_info);
			intent.putExtra("Jump_To_IS_ADDITIONAL_INFO_OPTIONAL", currentJob.documentList.get(urlCreatedDocPosition).isAdditionalInfoOptional);
			MMLogger.logInfo(getClass().getSimpleName(), "currentJob.document.isAdditionalInfoOptional::"
					+ currentJob.documentList.get(urlCreatedDocPosition).isAdditionalInfoOptional);
			MMLogger.logInfo(getClass().getSimpleName(), "Jump_To_JobId=intent.getStringExtra(Jump_To)"
					+ intent.getStringExtra("Jump_To"));
			startActivity(intent);
		}else{
			styleManager.flagForAutoLaunch = true;
			final Intent intent = new Intent(getApplicationContext(),
					WhichActivityToStartActivity.class);
			intent.putExtra("job_id", currentJob.id);
			intent.putExtra("additional_info",currentJob.documentList.get(urlCreatedDocPosition).additional_info);
			intent.putExtra("is_additional_info_optional",currentJob.documentList.get(urlCreatedDocPosition).isAdditionalInfoOptional);
			intent.putExtra("start_activity", "additional_info_activity");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	/**
	 * Same routing as jumpAheadToAdditionalInfo, but towards the camera. The generic path passes
	 * fewer brand extras, and the branded path sets no styleManager flags.
	 */
	private void jumpAheadToCamera() {
		if(MMPrefs.BUILD_TYPE==ApplicationType.GENERIC){
			MMLogger.logInfo(getClass().getSimpleName(), "inside Camera ");
			styleManager.hit_by_url = true;
			styleManager.flagForAutoLaunch = true;
			final Intent intent = new Intent(getApplicationContext(),
					BrandSelectionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Url_Client", exactMatch_UriClientName);
			intent.putExtra("Url_ClientId", exactMatch_UriClientID);
			intent.putExtra("Url_ClientLongName", exactMatch_UriClientLongName);
			intent.putExtra("Url_Resouce_Version", exactMatch_UriResouceBundleVersion);
			intent.putExtra("Url_StyleSheet_Version", exactMatch_UriStyleSheetVersion);
			intent.putExtra("Url_SaveAsDraft", exactMatch_UriSaveAsDraft);
			intent.putExtra("Jump_To_JobId",currentJob.id);
			intent.putExtra("Jump_To", "Camera");
			startActivity(intent);
		}else{
			final Intent intent = new Intent(getApplicationContext(),
					WhichActivityToStartActivity.class);
			intent.putExtra("job_id", currentJob.id);
			intent.putExtra("start_activity", "camera_activity");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	/**
	 * Marks the app as started, then either continues a link launch or picks the next screen for a
	 * normal launch.
	 */
	private void showNextScreen() {
		hasAppStarted = true;
		if ( createdWithJobURL ) {
			fetchJobDetailsForTheURL();
		} else {
			MMLogger.logInfo(getClass().getSimpleName(), "Splash Activity showNextScreen ....Fav_clientName::"+Fav_clientName);
			if (MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
				// No favourite yet, so the user chooses a brand.
				if (Fav_clientName == null) {
					final Intent brandSelectionIntent = new Intent(getApplicationContext(),BrandSelectionActivity.class); 
					startActivity(brandSelectionIntent);
					finish();
				}
				else if ((Fav_clientName.equalsIgnoreCase(exactMatch_ClientName))&&(exactMatch_ResouceBundleVersion.intValue()==Fav_resourceVersion.intValue())&&(exactMatch_StyleSheetVersion.intValue()==Fav_styleSheetVersion.intValue())){
					MMLogger.logInfo(getClass().getSimpleName(), "- Favourite and response the equal!!"+ Fav_clientName);
					// Unless styleManager.byPassBrandScreen is set, the brand screen is skipped
					// and existing jobs are loaded. When it is set, the server's values go to
					// brand selection.
					if(!styleManager.byPassBrandScreen){
						UnzipingManager unzipingManager = new UnzipingManager();
							String destinationFilePath = getApplicationContext().getFilesDir().toString() + "/" + Fav_clientName;
							String jsonString = unzipingManager.readFromSD(destinationFilePath);
							styleManager.parsingJsonobject(jsonString);
							styleManager.clientName = Fav_clientName;
							styleManager.imagePath = getApplicationContext().getFilesDir().toString()+"/"+Fav_clientName+"/"+"en-US";
							getAllExistingJobs();

						}
					else{
						final Intent intent = new Intent( getApplicationContext(), BrandSelectionActivity.class );
						intent.putExtra("Response_ClientName", exactMatch_ClientName);
						intent.putExtra("Response_ClientLongName", exactMatch_ClientLongName);
						intent.putExtra("Response_ClientID", exactMatch_ClientID);
						intent.putExtra("Response_BundleVersion", exactMatch_ResouceBundleVersion);
						intent.putExtra("Response_StyleSheetVersion", exactMatch_StyleSheetVersion);
						intent.putExtra("Response_SaveAsDraft", exactMatch_SaveAsDraft);
						intent.putExtra("Response_CustomFieldInfo", exactMatch_CustomFieldInfo);
						intent.putExtra("Response_CustomFieldType", exactMatch_CustomFieldType);
						intent.putExtra("Response_CustomFieldDesc", exactMatch_CustomFieldDesc);
						intent.putExtra("Response_HasCustomField", exactMatch_HasCustomField);
						intent.putExtra("Response_IsCustomFieldOptional", exactMatch_IsCustomFieldOptional);
						intent.putExtra("Response_IsEnableGallery", exactMatch_IsEnableGallery);
						startActivity(intent);
						finish();
					}
				}
				else {
					// Versions differ or no entry matched. The cached stylesheet is still applied,
					// and the server's values are passed on to brand selection.
					UnzipingManager unzipingManager = new UnzipingManager();
					String destinationFilePath = getApplicationContext().getFilesDir().toString() + "/" + Fav_clientName;
					String jsonString = unzipingManager.readFromSD(destinationFilePath);
					styleManager.parsingJsonobject(jsonString);
					styleManager.clientName = Fav_clientName;
					styleManager.imagePath = getApplicationContext().getFilesDir().toString()+"/"+Fav_clientName+"/"+"en-US";
					final Intent intent = new Intent( getApplicationContext(), BrandSelectionActivity.class );
					intent.putExtra("Response_ClientName", exactMatch_ClientName);
					intent.putExtra("Response_ClientLongName", exactMatch_ClientLongName);
					intent.putExtra("Response_ClientID", exactMatch_ClientID);
					intent.putExtra("Response_BundleVersion", exactMatch_ResouceBundleVersion);
					intent.putExtra("Response_StyleSheetVersion", exactMatch_StyleSheetVersion);
					intent.putExtra("Response_SaveAsDraft", exactMatch_SaveAsDraft);
					intent.putExtra("Response_CustomFieldInfo", exactMatch_CustomFieldInfo);
					intent.putExtra("Response_CustomFieldType", exactMatch_CustomFieldType);
					intent.putExtra("Response_CustomFieldDesc", exactMatch_CustomFieldDesc);
					intent.putExtra("Response_HasCustomField", exactMatch_HasCustomField);
					intent.putExtra("Response_IsCustomFieldOptional", exactMatch_IsCustomFieldOptional);
					intent.putExtra("Response_IsEnableGallery", exactMatch_IsEnableGallery);
					startActivity(intent);
					finish();
				}
			} else {
				// Branded builds already have their stylesheet from onCreate and go straight to
				// the existing jobs.
				getAllExistingJobs();

			}
		}
		overridePendingTransition( android.R.anim.fade_in, 0 );
	}
	

	/**
	 * Sends the setup request through AppSetupBuilder. Its Boolean result arrives in
	 * callbackHandler and then processResult.
	 */
	private void setupApplication() {
		final MMAbstractDataRequest request = new MMAbstractDataRequest();
		request.requestDelegate = new AppSetupBuilder();

		final MMDataApiAsyncTask appSetupRequestTask = new MMDataApiAsyncTask(false, getApplicationContext(),
				callbackHandler, null);
		appSetupRequestTask.execute(request);
	}

	private Handler callbackHandler = new Handler() {
		@Override
		public void handleMessage( final Message msg ) {
			super.handleMessage( msg );
			processResult((MMDataResult<Boolean>) msg.obj );
		}
	};

	/**
	 * A failed setup closes the screen after five seconds. On success with a network connection, a
	 * saved favourite triggers the brand search, whose reply leads to showNextScreen; without a
	 * favourite the search is skipped. Without a network connection, a dialog explains and
	 * finishes the activity on OK.
	 */
	private void processResult( final MMDataResult<Boolean> result ) {
		if ( !result.successful ) {
			MMLogger.logInfo(getClass().getSimpleName(), "No internet connection.  Shutting down.");

			new CountDownTimer(5000, 1000) {
				@Override
				public void onTick( final long millisUntilFinished ) {
				}

				@Override
				public void onFinish() {
					finish();
				}
			}.start();
		} else if ( result.successful ) {
			MMLogger.logInfo(getClass().getSimpleName(), "Splash Activity- processResult :Fav_clientName:: "+Fav_clientName+StyleManager.flagLaunchActivity);
			if ( MMNetworkConnection.isConnected( SplashActivity.this ) ) {
				if(Fav_clientName!=null){
					// A fresh list for each search, since brandRequestHandler appends to it.
					brandResults = new ArrayList<Brand>();
					fetchAutoSuggesstionsForRecipients(Fav_clientName);
				}
				else{
					showNextScreen();
				}

			} else {
				showCustomAlertDialogAndDismiss(getString(R.string.app_name) + " "
						+ getString(R.string.no_network_available_msg_splash),
						getString(R.string.no_network_available_detailed_msg_splash));
			}


		}
	}

	@Override
	public boolean onKeyDown( final int keyCode, final KeyEvent event ) {
		// Back cancels the start timer, so setup does not begin after the user has left.
		if ( ( keyCode == KeyEvent.KEYCODE_BACK ) && ( timer != null ) ) {
			timer.cancel();
		}

		return super.onKeyDown( keyCode, event );
	}

	/**
	 * For the Uri Client
	 * 
	 */

	public void fetchBrandsRecipientsForUriClient( final String searchTerm ) {
		RecipientRequest request = new RecipientRequest();
		request.requestDelegate = new RecipientBuilder();
		request.requestType = RecipientBuilder.WebRequestTypeRecipient.GetBrandSearchResults;
		request.searchTerm = searchTerm;

		if (recipientAsyncTask != null) {
			recipientAsyncTask.cancel(true);
			MMLogger.logInfo("SplashActivity", "Cancelled the recipient async task");
		}
		recipientAsyncTask = new MMDataApiAsyncTask(true, getApplicationContext(), uriClientBrandRequestHandler,
				getProgressDialog());
		recipientAsyncTask.execute(request);
	}

	/**
	 * @category for getting brands for the url client
	 */
	private Handler uriClientBrandRequestHandler = new Handler() {

		@Override
		public void handleMessage( final Message msg ) {
			super.handleMessage( msg );
			@SuppressWarnings({ "unchecked", "rawtypes" })
			final MMDataResult<GenericServerResonse<List<SingleBrandSearchResult>>> webResult = (MMDataResult) msg.obj;

			if ((webResult.theData != null) && (webResult.theData.result != null)) {
				suggestionsUriClient = webResult.theData.result;

				// An empty result shows a server error dialog and nothing else happens, since the
				// next check requires results.
				if(suggestionsUriClient.size()==0){
					showCustomAlertDialogAndDismiss(getString( R.string.server_error),
							getString( R.string.unable_tofetch_from_server));
				}

				if ((suggestionsUriClient != null) && (suggestionsUriClient.size() != 0)) {
					brandUriResults.addAll(getUriBrandNames(suggestionsUriClient));
					for (int count = 0; count < brandUriResults.size(); count++) {
					// As in brandRequestHandler, the later of several matches wins. If none match,
					// the Url_ fields stay null but the jump still happens.
					if (urlClient.equalsIgnoreCase(brandUriResults.get(count).client_short_name)) 
						{
							exactMatch_UriClientName = brandUriResults.get(count).client_short_name;
						    exactMatch_UriClientID = brandUriResults.get(count).client_id;
							exactMatch_UriStyleSheetVersion = brandUriResults.get(count).stylesheet_version;
							exactMatch_UriResouceBundleVersion = brandUriResults.get(count).resource_bundle_version;
							exactMatch_UriClientLongName = brandUriResults.get(count).client_name;
							exactMatch_UriSaveAsDraft = brandUriResults.get(count).save_as_draft;
							exactMatch_UriCustomFieldInfo = brandUriResults.get(count).custom_field_info;
							exactMatch_UriCustomFieldType = brandUriResults.get(count).custom_field_type;
							exactMatch_UriCustomFieldDesc = brandUriResults.get(count).custom_field_description;
							exactMatch_UriHasCustomField = brandUriResults.get(count).has_custom_field_on_summary;
							exactMatch_UriIsCustomFieldOptional = brandUriResults.get(count).is_custom_field_optional;
							exactMatch_UriIsEnableGallery = brandUriResults.get(count).enable_gallery;
						}
					}
					MMLogger.logInfo(getClass().getSimpleName(),"exactMatch_UriClientName::"+ exactMatch_UriClientName);
					MMLogger.logInfo(getClass().getSimpleName(),"exactMatch_UriResouceBundleVersion::"+ exactMatch_UriResouceBundleVersion);
					MMLogger.logInfo(getClass().getSimpleName(), "exactMatch_UriSaveAsDraft::"
							+ exactMatch_UriSaveAsDraft);
					clearingActivityStack();
					// Uses the job stored by processGetJob; the first document again decides
					// between additional info and camera.
					if ((currentJob.documentList.get(urlCreatedDocPosition).isAdditionalInfoRequired) && (additionalInfo == null)) {
						MMLogger.logInfo(getClass().getSimpleName(), "before Additional ");
						jumpAheadToAdditionalInfo();
					} else {
						MMLogger.logInfo(getClass().getSimpleName(), "before Camera ");
						jumpAheadToCamera();
					}
				}
				else{
					MMLogger.logInfo(getClass().getSimpleName(),"Brand search service JSON DATA EMPTY!");
				}
				
			}else{
				// response data is missing; report the failure.
				if (webResult.statusCode!=200){
					MMLogger.logInfo(getClass().getSimpleName(),"Async task  fails of splash activity fails:webResult.statusCode:"+ webResult.statusCode);
					if ( !MMNetworkConnection.isConnected( SplashActivity.this ) ) {
						showCustomAlertDialogAndDismiss(getString(R.string.app_name) + " "
								+ getString(R.string.no_network_available_msg_splash),
								getString(R.string.no_network_available_detailed_msg_splash));
					}
					else if((webResult.statusCode==503) || (webResult.statusCode==504)){
							showCustomAlertDialogAndDismiss(SplashActivity.this.getString( R.string.server_error),
								SplashActivity.this.getString( R.string.server_down_error_msg));
					}
					else{
						showCustomAlertDialogAndDismiss(SplashActivity.this.getString( R.string.server_error),
								SplashActivity.this.getString( R.string.unable_to_connect_to_server_error_msg));

					}
				}
			
			}
		}
	};

	private ArrayList<Brand> getUriBrandNames( final List<SingleBrandSearchResult> suggestionsUriClient ) {

		final ArrayList<Brand> brands = new ArrayList<Brand>();
		for (final SingleBrandSearchResult brand : suggestionsUriClient) {
			brands.add(getNewUriBrand(brand));
		}

		return brands;
	}

	/**
	 * Copies the same twelve fields as getNewBrand.
	 */
	private Brand getNewUriBrand( final SingleBrandSearchResult brand ) {

		final Brand br = new Brand();
		br.client_id = brand.client_id;
		br.client_name = brand.client_name;
		br.client_short_name = brand.client_short_name;
		br.resource_bundle_version = brand.resource_bundle_version;
		br.stylesheet_version = brand.stylesheet_version;
		br.save_as_draft = brand.save_as_draft;
		br.has_custom_field_on_summary = brand.has_custom_field_on_summary;
		br.is_custom_field_optional = brand.is_custom_field_optional;
		br.enable_gallery = brand.enable_gallery;
		br.custom_field_description = brand.custom_field_description;
		br.custom_field_type = brand.custom_field_type;
		br.custom_field_info = brand.custom_field_info;
		return br;
	}

	
    /**
     * @return true if the su (superuser) binary is found, false otherwise
     */
    private static boolean isRooted()
    {
        return findBinary("su");
    }
 
    /**
     * @param binaryName
     * @return true if the binary is there otherwise false
     */
    public static boolean findBinary( final String binaryName )
    {
        // Checks eight fixed folders for a file with this name and stops at the first hit. For su,
        // finding /system/xbin/su returns true without looking any further.
        boolean found = false;
        if (!found){
                String[] places = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
                for ( String where : places ){
                        if ( new File( where + binaryName ).exists() )
                        {
                                found = true;
                                break;
                        }
                }
        }
        return found;
    }
	
	
    @Override
	protected void onRestart(){
	super.onRestart();
	// Coming back to this screen after leaving it closes it instead of showing the splash again.
	finish();  // call this to finish the current activity
	}
	 
	 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
