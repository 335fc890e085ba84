/*
 * Runs the document camera screen. It opens the device camera into a preview and captures pages by
 * manual tap, by the preview's auto capture or from the gallery, keeping each image's file path in
 * mCapturedImageFilepath. Each camera picture is saved, encrypted in place and added as a
 * temporary page to the selected document of currentJob, which getJob loads on an async task on
 * every resume and processGetJob stores. The done button hands the path list to ImageEditActivity,
 * or falls back to PagesActivity when nothing was captured. orderOfImage, taken from a broadcast
 * or a one-shot preference, counts images already edited and is subtracted in both the 20-page
 * limit and the on-screen counter. The camera is opened in onResume and released in onPause, so
 * every camera call depends on that window.
 */
package com.cymelia.courier.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.db.encryption.MMAESEncryption;
import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.builder.JobBuilder.MMRequestJobType;
import com.cymelia.courier.enums.MMImageOperationType;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.Page;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.ImageReadWriteManager;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.XeroxConstants;
import com.cymelia.courier.view.CameraCallback;
import com.cymelia.courier.view.CameraPreview;
import com.cymelia.courier.view.CustomDialog;
import com.cymelia.whitelabel.framework.StyleManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click listener, the camera picture callback and the preview's capture-state
 * callback, so buttons, shutter and preview all report back to this one object; the handlers below
 * are built with the no-argument Handler constructor and so run on the thread that created the
 * activity.
 */
@android.annotation.SuppressLint("HandlerLeak")
public class CameraActivity extends AbstractActivity implements OnClickListener, PictureCallback, CameraCallback
{
    private static String TAG = "CameraActivity";
	/**
	 * Recreated in createCameraPreview around the current camera on each resume; null until a
	 * camera has been opened once, which is why the auto-capture helpers check it.
	 */
	private CameraPreview mPreview;
	/**
	 * This hold the Create CameraActivity instance
	 */
	static  CameraActivity cameraActivity = null;

	/**
	 * This holds list of captured images location
	 */
	public  ArrayList<String> mCapturedImageFilepath = new ArrayList<String>();
	
	/**
	 * Stays null when onCreate stops on low disk space; onResume and the GENERIC styling in
	 * onCreate use that null to skip all camera setup.
	 */
	private Button captureButton;

	private Button galleryButton;
	
	/**
	 * Options panel; while it is shown, the gallery, capture and done buttons are disabled and
	 * auto capture is paused.
	 */
	RelativeLayout option_menu;

	private ImageButton doneButton;

	/**
	 * Constants.
	 */
	private final int PICK_IMAGE_FROM_GALLERY = 1;
	
	/**
	 * Shared style holder, used to restyle buttons from imagePath in GENERIC builds and to read
	 * the splash auto-launch flag.
	 */
	private StyleManager styleManager = StyleManager.getShared();
	
	
	//prevents method calling before it is done executing.
	private boolean focusStarted = false;

	/**
	 * Flash mode: 0 = auto (default), 1 = on, 2 = off
	 */
	public static int FLASH_STATUS = 0;
	/**
	 * Flash button; its background reflects FLASH_STATUS, and it is hidden when the device reports
	 * no flash.
	 */
	private Button onButton;

	private Button optionButton;

	/**
	 * Client preferences read in setGalleryBtnVisibility; the gallery button stays visible only
	 * when Favourite_isEnableGallery is true, and a missing value counts as false.
	 */
	private SharedPreferences clientSelected;

	/**
	 * Shows existing pages plus listed captures minus orderOfImage, refreshed by
	 * handleClickedImagesCount.
	 */
	private TextView imageNoClicked;
	private TextView instructionTextView;
	/**
	 * Toggles the persisted auto-capture preference; in GENERIC styling it is checked when auto
	 * capture is on.
	 */
	private ToggleButton manualCaptureButton;
	
	/* Id of the document to which cropped image is to be added referenced against currentJob.documentList 
	 * Alias ==>> Position according to which you have to show the Camera Screen 
	 * */
	private int documentPosToShowInt = 0;
	
	/**
	 * Value of the NAVIGATION_FROM extra; "ADD_PAGE" sends back presses, and done presses with no
	 * images, to PagesActivity.
	 */
	private String navigationFlag;

	/**
	 * This holds the order of image from which is has to be edited
	 */
	private int orderOfImage;
	
	/**
	 * This is a broadcast receiver for order of image.
	 */
	private BroadcastReceiver mOrderOfImageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MMLogger.logInfo(CameraActivity.TAG, "onReceive ");
			// Only the image-order action that carries an ORDER_OF_IMAGE_TO_BE_EDITED extra
			// updates orderOfImage; the next onResume replaces the value again from the
			// ORDER_OF_IMAGE preference.
			if(intent.getAction().equalsIgnoreCase("com.cymelia.courier.ORDER_OF_IMAGE_ACTION"))
			{
				if(intent.getExtras().containsKey("ORDER_OF_IMAGE_TO_BE_EDITED"))
				{
					orderOfImage = intent.getIntExtra("ORDER_OF_IMAGE_TO_BE_EDITED", 0);
					MMLogger.logInfo(CameraActivity.TAG, "Received orderOfImage "+orderOfImage);
				}
			}
		}
	};

	/**
	 * Overlay faded out in onCaptureShutter to imitate a shutter flash.
	 */
	private ImageView flash_view;

	/**
	 * Receives the result of the save started by saveJobToDb and clears focusStarted, so the
	 * manual capture button can start the next single capture only after the previous page has
	 * been stored.
	 */
	public Handler saveJobHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			focusStarted = false;
		}
	};

	/**
	 * Value of the AUTO_LAUNCH extra; INTENT_FROM_AUTO_ACTIVITY is passed on to whichever screen
	 * this activity opens next.
	 */
	private String autoLaunchFlag;

	/**
	 * Delivers the job loaded by getJob to processGetJob; msg.obj is cast unchecked to
	 * MMDataResult<Job>.
	 */
	private Handler getJobHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			processGetJob((MMDataResult<Job>) msg.obj);
		}
	};

	/**
	 * When checked, the camera guide overlay is hidden.
	 */
	private ToggleButton hideImageButton;

	/**
	 * When checked, the instruction text is hidden.
	 */
	private ToggleButton insImageButton;

	/**
	 * Returns the instance most recently stored by onCreate, or null before any has been created.
	 */
	public static CameraActivity getInstance()
	{
		return cameraActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.camera_activity);
		// The image-order receiver is registered before any other setup, so broadcasts sent while
		// this screen exists reach it; onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cymelia.courier.ORDER_OF_IMAGE_ACTION");
		registerReceiver(mOrderOfImageReceiver, intentFilter);
		
		// Extras are optional; without them documentPosToShowInt stays 0 and both flags stay null.
		if(getIntent().getExtras()!=null)
		{
			navigationFlag=getIntent().getStringExtra("NAVIGATION_FROM");
			documentPosToShowInt = getIntent().getIntExtra("CURRNTLY_SELECTED_DOCUMENT_POS", 0);
			autoLaunchFlag = getIntent().getStringExtra("AUTO_LAUNCH");
		}
		if(cameraActivity != null)
		{
			cameraActivity = null;
		}
		cameraActivity = this;
		// With low disk space the UI is never prepared, so captureButton stays null and both the
		// GENERIC styling below and the camera work in onResume are skipped until the dialog
		// finishes the activity.
		if(isSdCardOnLowDiskSpace())
		{
			showAlertDialogAndFinish(getString(R.string.sd_card_low_disk_space));
		}
		else
		{
			prepareCameraScreen();
		}
		styleManager.setStyleManagerIfStyleIsNull(getApplicationContext());
		if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC && captureButton != null)
		{
			dynamicUI_CameraActivity(styleManager.imagePath);
		}
		MMLogger.logInfo(TAG, "Camera --styleManager.flagForAutoLaunch"+styleManager.flagForAutoLaunch);
		// When the style holder's auto-launch flag is set, the splash activity instance is
		// finished and the flag cleared, so later camera screens leave the splash alone.
		if(styleManager.flagForAutoLaunch)
		{
			SplashActivity.getInstance().finish();
			styleManager.flagForAutoLaunch = false;
		}
	}

	/**
	 * GENERIC-build styling: the manual capture toggle is styled, and checked when auto capture is
	 * on, to match the stored setting, and the instruction text is set for that mode.
	 */
	private void dynamicUI_CameraActivity(String unzipingPath) {
		
		styleManager.ApplyStyle(captureButton, "camera2CaptureButtonObject", unzipingPath);
		styleManager.ApplyStyle(galleryButton, "camera2GalleryButtonObject", unzipingPath);
		styleManager.ApplyStyle(optionButton, "CameraOptionButtonObject", styleManager.imagePath);
		styleManager.ApplyStyle(onButton, "CameraFlashAutoButtonObject", styleManager.imagePath);
		ImageView hide_guide = (ImageView) findViewById(R.id.cameraGuides);
		styleManager.ApplyStyle(hide_guide, "CameraGuideButtonObject", styleManager.imagePath);
		
		if(!isAutoCaptureEnabled())
		{
			styleManager.ApplyStyle(manualCaptureButton, "GuideInstructionHideButtonObject", styleManager.imagePath);
			setInstuctionText(R.string.instructions_manual_capture);
		}
		else
		{
			manualCaptureButton.setChecked(true);
			styleManager.ApplyStyle(manualCaptureButton, "GuideInstructionShowButtonObject", styleManager.imagePath);
			setInstuctionText(R.string.instructions_auto_capture_1);
		}
		
		styleManager.ApplyStyle(hideImageButton, "GuideInstructionHideButtonObject", styleManager.imagePath);
		styleManager.ApplyStyle(insImageButton, "GuideInstructionHideButtonObject", styleManager.imagePath);
	}

	/**
	 * Prepares Camera base UI. To be called from oncreate 
	 */
	private void prepareCameraScreen() {
		if(getIntent().hasExtra("pagePosition"))
		{
			getIntent().getIntExtra("pagePosition", -1);
		}
		// Views must be looked up first, because the visibility and listener steps use the fields
		// that initUI fills.
		initUI();
		setGalleryBtnVisibility();
		setManualCaptureButtonVisibility();
		setListeners();
	}
	/**
	 * Empties the captured path list and zeroes the stored image order, starting a fresh capture
	 * batch; the image files themselves are not deleted here.
	 */
	public void resetCapturedImageArray(){
		if(mCapturedImageFilepath != null && mCapturedImageFilepath.size()>0){
			mCapturedImageFilepath.clear();
		}
		resetOrderOfImageCount();
	}

	/**
	 * Writes 0 to the ORDER_OF_IMAGE preference through the stored instance and does nothing when
	 * there is none; commit writes synchronously.
	 */
	public void resetOrderOfImageCount() {
		if(getInstance()!=null)
		{
			SharedPreferences orderOfImagePreferences = getInstance().getSharedPreferences("ORDER_OF_IMAGE", Context.MODE_PRIVATE);
			SharedPreferences.Editor orderOfImgEditor = orderOfImagePreferences.edit();
			orderOfImgEditor.putInt("ORDER_OF_IMAGE_TO_BE_EDITED", 0);
			orderOfImgEditor.commit();
		}
	}

	/**
	 * Drops the path at imageIndex when the index is below the list size; the file on disk is left
	 * in place.
	 */
	public void removeFile( int imageIndex){
		if(mCapturedImageFilepath != null &&  imageIndex < mCapturedImageFilepath.size())
		{
			mCapturedImageFilepath.remove(imageIndex);
		}
	}
	/**
	 * Auto capture is stopped before the preview views are removed and the camera is released, so
	 * the preview stops driving a camera that is about to be freed; focusStarted is cleared so a
	 * capture cut off by the pause does not block the capture button after resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		pauseAutoCapture();
		((FrameLayout) findViewById(R.id.camera2_camera_preview)).removeAllViews();
		releaseCamera();
		focusStarted = false;
	}
	
	/**
	 * When captureButton is null, because onCreate hit low disk space, all camera work is skipped.
	 * Otherwise the order is: open the camera and preview, hide the flash control if needed, sync
	 * the capture button, take the one-shot image order, start loading the job, then start auto
	 * capture.
	 */
	@Override
	protected void onResume() {
		if(captureButton == null)
		{
			super.onResume();
			return;
		}
		//This code creates preview every time we come on camera screen
	    createCameraPreview();

	    if(mCamera != null)
	    {	
	    	handleFlashControlVisibility();
      }      
	    setManualCaptureButtonVisibility();
		// getOrderOfImage also resets the stored value to 0, so an order handed over by another
		// screen applies to one resume only.
		orderOfImage = getOrderOfImage();
		//This method gets the current job to check the pages of job and setting the visibility of done button on resuming
		getJob();
		// The job load is asynchronous, so this limit check uses whatever currentJob already held;
		// if no job is loaded yet, the check's catch lets it pass.
		resumeAutoCapture();
		
		super.onResume();
		
		System.out.println("##### Heap utilization statistics [MB] #####");
	}

	/**
	 * Gets the camera from getCameraInstance and, only when one is available, replaces the frame's
	 * views with a new CameraPreview that is given the activity for both callback arguments;
	 * returns false without touching the frame when no camera could be had.
	 */
	private boolean createCameraPreview()
	{
		boolean retval = false;
		mCamera = getCameraInstance();
		if (mCamera != null)
		{
			retval= true;
			mPreview = new CameraPreview(getApplicationContext(), mCamera, this, this);
			FrameLayout preview = (FrameLayout) findViewById(R.id.camera2_camera_preview);
			preview.removeAllViews();
			preview.addView(mPreview);
			MMLogger.logInfo("camera", "Preview OK");
		}
		
		return retval;	
	}
	
	/**
	 * Hides the flash button when the device has no flash; nothing in this method shows it again,
	 * and it is only called with a non-null camera.
	 */
	private void handleFlashControlVisibility()
	{
		//Hide the flash control if there is no flash on the device 
		   boolean isFlashAvailable = isFlashAvailableOnDevice(mCamera);		      
	       if(!isFlashAvailable)
	       {
              findViewById(R.id.camera2_on_button).setVisibility(View.GONE);
        }
	}
	
	/**
	 * True only when the package manager reports a camera flash and the camera lists flash modes;
	 * getSupportedFlashModes returns null when the camera does not support flash.
	 */
	private boolean  isFlashAvailableOnDevice(Camera camera) {
		boolean retVal =false;
		boolean hasFlash = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
		Camera.Parameters params = camera.getParameters();
		if (params.getSupportedFlashModes() == null || !hasFlash) {
			retVal = false;
		} else {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Only the done button gets its click listener here; the other buttons are wired in
	 * setListeners.
	 */
	private void initUI() {
		captureButton = (Button) findViewById(R.id.camera2_capture_button);
		galleryButton = (Button) findViewById(R.id.camera2_gallery_button);
		doneButton = (ImageButton) findViewById(R.id.camera2_done_button);
		doneButton.setOnClickListener(this);
		onButton = (Button)findViewById(R.id.camera2_on_button);
		optionButton = (Button)findViewById(R.id.camera2_option_button);
		option_menu = (RelativeLayout) findViewById(R.id.optionmenulayout);
		manualCaptureButton = (ToggleButton) findViewById(R.id.cameraButton_ToggleBtn);
		hideImageButton = (ToggleButton)findViewById(R.id.hideguide_ToggleBtn);
		insImageButton = (ToggleButton)findViewById(R.id.hideinstructions_ToggleBtn);
		imageNoClicked = (TextView) findViewById(R.id.number_of_images_clicked);
		instructionTextView = (TextView) findViewById(R.id.camera2Instructions);
		flash_view = (ImageView) findViewById(R.id.camera_capture_flash_view);
	}

	private void setGalleryBtnVisibility() {
		clientSelected = getSharedPreferences("ClientSelectedPref",Context.MODE_PRIVATE);
		boolean isGalleryEnabled = clientSelected.getBoolean("Favourite_isEnableGallery", false);
		if (!isGalleryEnabled) {
			galleryButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The manual capture button is shown only when auto capture is off; the preference defaults to
	 * on, so the button starts hidden until the user switches modes.
	 */
	private void setManualCaptureButtonVisibility() {
		if(isAutoCaptureEnabled()) {
			captureButton.setVisibility(View.GONE);
		} else {
			captureButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void setListeners() {
		captureButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		onButton.setOnClickListener(this);
		optionButton.setOnClickListener(this);
		manualCaptureButton.setOnClickListener(this);
		hideImageButton.setOnClickListener(this);
		insImageButton.setOnClickListener(this);
	}

	/**
	 * Allows another image while the pages already in the selected document plus listed captures,
	 * minus those already edited, stays below 20. For example, 12 pages, 10 captures and
	 * orderOfImage 3 give 19, so capture is allowed; one more capture makes 20 and blocks it. Any
	 * exception, for example when no job is loaded yet, leaves the result true.
	 */
	private boolean checkImageCaptureLimit()
	{
		boolean canCaptureMore = true;
		try 
		{
			//Pages already in the document plus images still waiting to be edited
			int pagesCount = currentJob.documentList.get(documentPosToShowInt).pages.size();
			pagesCount += mCapturedImageFilepath.size();
	        canCaptureMore = (pagesCount - orderOfImage < 20);
		} 
		catch (Exception e) 
		{	
		}
        return canCaptureMore;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the gallery picker only while under the page limit; the chosen image arrives in
		// onActivityResult with request code PICK_IMAGE_FROM_GALLERY.
		case R.id.camera2_gallery_button:
			if (checkImageCaptureLimit()) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				photoPickerIntent.setAction(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, PICK_IMAGE_FROM_GALLERY);
			} else {
				showToast(getString(R.string.maximum_pages_reached_msg));
			}
			break;

		case R.id.camera2_capture_button:
			
			if (checkImageCaptureLimit()) {			
				// focusStarted blocks a second single capture until the save handler, an
				// encryption failure in onPictureTaken or onPause clears it.
				if (!focusStarted && mCamera != null) {
					focusStarted = true;
					mPreview.startSingleCapture();
				}
			} else {
				showAlertDialog(getString(R.string.maximum_pages_reached_msg));
			}
			break;

		case R.id.camera2_done_button:
			// Auto capture is stopped before leaving; with an empty list, startImageEditActivity
			// may open the pages screen or do nothing.
			mPreview.stopCapture();
			startImageEditActivity(mCapturedImageFilepath);
			break;

		// Flash cycles auto (0), on (1), off (2), then back to auto. The static status and button
		// image change even with no camera open, and getCameraInstance applies the status when a
		// camera is next opened. The preview is restarted after each parameter change, and an
		// exception from the camera skips the status and image update.
		case R.id.camera2_on_button:
			if (FLASH_STATUS == 0) {
				try {
					if(mCamera!=null)
					{
						Parameters params = mCamera.getParameters();
						params.setFlashMode(Parameters.FLASH_MODE_ON);
						mCamera.setParameters(params);
						mCamera.startPreview();
					}
					FLASH_STATUS = 1;
					onButton.setBackgroundResource(R.drawable.camera_flash_on_btn_selector);
					if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
					{
						styleManager.ApplyStyle(onButton, "CameraFlashOnButtonObject", styleManager.imagePath);
					}
				} catch (Exception e) {
				}

			} else if (FLASH_STATUS == 1) {
				try {
					if(mCamera!=null)
					{
						Parameters params = mCamera.getParameters();
						params.setFlashMode(Parameters.FLASH_MODE_OFF);	
						mCamera.setParameters(params);		
						mCamera.startPreview();
					}
					FLASH_STATUS = 2;
					onButton.setBackgroundResource(R.drawable.camera_flash_off_btn_selector);
					if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
					{
						styleManager.ApplyStyle(onButton, "CameraFlashOffButtonObject", styleManager.imagePath);
					}
				} catch (Exception e) {
				}

			} else if (FLASH_STATUS == 2) {
				try {
					if(mCamera!=null)
					{
						Parameters params = mCamera.getParameters();
						params.setFlashMode(Parameters.FLASH_MODE_AUTO);	
						mCamera.setParameters(params);		
						mCamera.startPreview();
					}
					FLASH_STATUS = 0;
					onButton.setBackgroundResource(R.drawable.camera_flash_auto_btn_selector);
					if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
					{
						styleManager.ApplyStyle(onButton, "CameraFlashAutoButtonObject", styleManager.imagePath);
					}
				} catch (Exception e) {
				}

			}
			break;

		case R.id.camera2_option_button:
			// Toggles the panel, then reads its new state: auto capture resumes when the panel is
			// now hidden and pauses while it is shown.
			handleOptionsMenuVisibility(!option_menu.isShown());
			/*resume autoCapture for first hide/show flip*/
			if(!option_menu.isShown()){
				resumeAutoCapture();
			}else{
				pauseAutoCapture();
			}
			
			break;
			
		case R.id.cameraButton_ToggleBtn:
			
			// Flips the stored auto-capture mode; the capture button is shown only in manual mode
			// and the instructions follow the new mode, while the preview's auto capture is not
			// started or stopped here.
			if (isAutoCaptureEnabled()) {
				if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
				{
					styleManager.ApplyStyle(manualCaptureButton, "GuideInstructionHideButtonObject", styleManager.imagePath);
				}
				setAutoCaptureMode(false);
				captureButton.setVisibility(View.VISIBLE);
				setInstuctionText(R.string.instructions_manual_capture);
			} else {
				if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
				{
					styleManager.ApplyStyle(manualCaptureButton, "GuideInstructionShowButtonObject", styleManager.imagePath);
				}
				setAutoCaptureMode(true);
				captureButton.setVisibility(View.GONE);
				setInstuctionText(R.string.instructions_auto_capture_1);
			}
			break;
		   
		case R.id.hideguide_ToggleBtn:
			
			// The guide is restyled on every toggle, and its visibility is then set from the
			// toggle's checked state.
			ImageView hide_guide = (ImageView) findViewById(R.id.cameraGuides);
			
			if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
			{
				styleManager.ApplyStyle(hide_guide, "CameraGuideButtonObject", styleManager.imagePath);
			}
			if(!hideImageButton.isChecked())
			{
				if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
				{
					styleManager.ApplyStyle(hideImageButton, "GuideInstructionHideButtonObject", styleManager.imagePath);
				}
				hide_guide.setVisibility(View.VISIBLE);
				
			}
			else if(hideImageButton.isChecked())
			{
				if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
				{
					styleManager.ApplyStyle(hideImageButton, "GuideInstructionShowButtonObject", styleManager.imagePath);
				}
				hide_guide.setVisibility(View.GONE);
				
			}
			
			break;
			
		case R.id.hideinstructions_ToggleBtn:
			
			// Hiding uses INVISIBLE rather than GONE, so the instruction text keeps its space in
			// the layout.
			if(!insImageButton.isChecked())
			{
				if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
				{
					styleManager.ApplyStyle(insImageButton, "GuideInstructionHideButtonObject", styleManager.imagePath);
				}
				instructionTextView.setVisibility(View.VISIBLE);
			}
			else if(insImageButton.isChecked())
			{
				if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
				{
					styleManager.ApplyStyle(insImageButton, "GuideInstructionShowButtonObject", styleManager.imagePath);
				}
				instructionTextView.setVisibility(View.INVISIBLE);
			}
			
			break;
			
		default:
			break;
		}

	}

	/**
	 * Appends a temp page that points at the captured file, marks the document and the job as
	 * being edited, and saves the whole job on an async task, with saveJobHandler run on
	 * completion. The document's tempPages must already be non-null, which onPictureTaken ensures
	 * before calling.
	 */
	private void saveJobToDb(int imageIndex) {
		Page tempPage= new Page();
		tempPage.originalFilePath = mCapturedImageFilepath.get(imageIndex);
		currentJob.documentList.get(documentPosToShowInt).tempPages.add(tempPage);
		currentJob.documentList.get(documentPosToShowInt).isDocEdited = true;
		currentJob.isJobEditing = true;
		MMRequestSaveJob request = new MMRequestSaveJob();
		request.requestDelegate = new JobBuilder();
		request.requestType = MMRequestJobType.SaveJob;
		request.job = currentJob;

		new MMDataApiAsyncTask(false, getApplicationContext(),
				saveJobHandler, null)
				.execute(new MMAbstractDataRequest[] { request });
	}

	/**
	 * Held only between onResume and onPause; null when the camera could not be opened or has been
	 * released.
	 */
	private Camera mCamera;

	/**
	 * Reuses the held camera or opens the default one and configures it: autofocus when supported,
	 * flash from FLASH_STATUS when flash exists, the largest picture size, JPEG at quality 100,
	 * and a 90-degree turn for portrait. A failure to open is logged and null is returned.
	 */
	public Camera getCameraInstance() {
		Camera c = null;
		if (mCamera != null) {
			c = mCamera;
		} else {
			try {
				// attempt to get a Camera instance
				c = Camera.open(); 
				Parameters parameters = c.getParameters();
				if (parameters.getSupportedFocusModes().contains(
						Camera.Parameters.FOCUS_MODE_AUTO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
				boolean isFlashAvailable = isFlashAvailableOnDevice(c);
				if (isFlashAvailable) {
					if (FLASH_STATUS == 0) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					} else if (FLASH_STATUS == 1) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					} else if (FLASH_STATUS == 2) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					}
				}
				parameters.set("orientation", "portrait");

				List<Size> sizes = parameters.getSupportedPictureSizes();
				// Pick the largest supported picture size.
				int w=0,h=0;
				for (Camera.Size size : sizes) {
					// Takes a size when its area is larger than the current pick, whatever the
					// list order.
					if (size.width * size.height > w * h) {
						w = size.width;
						h = size.height;
					}
				}
				parameters.setPictureSize(w, h);
		
				// setRotation marks saved pictures as turned 90 degrees, while
				// setDisplayOrientation turns the on-screen preview; both serve the portrait
				// layout.
				parameters.setRotation(90);
				parameters.setPictureFormat(ImageFormat.JPEG);				
				parameters.setJpegQuality(100);
				c.setParameters(parameters);
				c.setDisplayOrientation(90);
				c.setParameters(parameters);
				MMLogger.logInfo("camera", "camera caught handle");
			} catch (Exception e) {
				MMLogger.logError(TAG, "Camera is not available (in use or does not exist)", e);
			}

		}
		return c; // returns null if camera is unavailable
	}

	/**
	 * The field is nulled after release, so getCameraInstance opens a fresh camera next time and
	 * the second call from onDestroy does nothing.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			MMLogger.logInfo("camera", "camera released");
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Set the visibility of the option menu dynamic based on the parameter
	 * @param makeVisible
	 */
	private void handleOptionsMenuVisibility(boolean makeVisible) {
		// While the panel is shown, the capture, gallery and done buttons are disabled; GENERIC
		// builds restyle the option button from the style holder, and other builds use fixed
		// drawables.
		if (makeVisible) {
			option_menu.setVisibility(View.VISIBLE);
			if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
			{
				styleManager.ApplyStyle(optionButton, "CameraDoneSelecterObject", styleManager.imagePath);
			}
			else
			{
				optionButton.setBackgroundResource(R.drawable.android_camera_options_done_btn_selector);
			}
			galleryButton.setEnabled(false);
			captureButton.setEnabled(false);
			doneButton.setEnabled(false);
		} else {
			option_menu.setVisibility(View.GONE);
			if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
			{
				styleManager.ApplyStyle(optionButton, "CameraOptionButtonObject", styleManager.imagePath);
			}
			else
			{
				optionButton.setBackgroundResource(R.drawable.camera_options_btn_onclick);
			}
			galleryButton.setEnabled(true);
			captureButton.setEnabled(true);
			doneButton.setEnabled(true);
		}
	}

	/**
	 * Shows or hides the done button and the image counter together; when shown, the counter is
	 * refreshed through runOnUiThread, which runs at once when already on the UI thread.
	 */
	private void handleDoneButtonVisibility(boolean visiblity) {
		
		if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC)
		{
			doneButton.setTag("src");
			styleManager.ApplyStyle(doneButton, "doneButtonSelectorObject", styleManager.imagePath);
			styleManager.ApplyStyle(imageNoClicked, "HistoryNumberImageObject", styleManager.imagePath);
		}
		if (visiblity) {
			doneButton.setVisibility(View.VISIBLE);
			findViewById(R.id.number_of_images_clicked).setVisibility(View.VISIBLE);
			
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					handleClickedImagesCount();
				}
			});

		} else {
			doneButton.setVisibility(View.GONE);
			findViewById(R.id.number_of_images_clicked).setVisibility(View.GONE);
		}
	}

	/**
	 * handles the safe calling of image count by basing it on Job Clicked  + no. of page -Page Edited + Images remaining to edit in queue  
	 */
	private void handleClickedImagesCount() {
		// Example: 5 existing pages, 3 listed captures and orderOfImage 2 show 6. currentJob must
		// be loaded, since the document list is indexed directly.
		imageNoClicked = (TextView) findViewById(R.id.number_of_images_clicked);
		int pagesCount = currentJob.documentList.get(documentPosToShowInt).pages.size();
		pagesCount += mCapturedImageFilepath.size();
		pagesCount = pagesCount -  orderOfImage;
		imageNoClicked.setText("" + pagesCount);
	}

	/**
	 * Start image edit Activity if atleast one image is captured otherwise
	 * return to pages screen.
	 * 
	 * @param filePaths
	 */
	private void startImageEditActivity(ArrayList<String> filePaths) {

		// With images, opens ImageEditActivity with the path list, job id, document position and
		// image order, and passes on the operation type (NORMAL when absent), page position,
		// return-history flag and both navigation flags; CLEAR_TOP removes screens above an
		// existing instance. With no images, PagesActivity opens only for ADD_PAGE or a document
		// that already has pages; otherwise the camera screen stays.
		if (filePaths != null && filePaths.size() > 0) {
			
		
			Intent newIntent = new Intent(getApplicationContext(),ImageEditActivity.class);
			newIntent.putExtra("INTENT_IMAGE_OPERATION_TYPE",
					getIntent().getStringExtra("INTENT_IMAGE_OPERATION_TYPE") == null ? MMImageOperationType.NORMAL.thisValue
							: getIntent().getStringExtra("INTENT_IMAGE_OPERATION_TYPE"));
			newIntent.putExtra("job_id", currentJob.id);
			newIntent.putExtra("file_path", filePaths);
			if (getIntent().hasExtra("pagePosition")) 
			{
				newIntent.putExtra("pagePosition", getIntent().getExtras().getInt("pagePosition"));
			}
			newIntent.putExtra(XeroxConstants.RETURN_BACK_HISTORY, getIntent().getBooleanExtra(XeroxConstants.RETURN_BACK_HISTORY, false));
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newIntent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", documentPosToShowInt);
			//Coming from Add Page via Auto Activity
			if(autoLaunchFlag!=null && autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY"))
			{
				newIntent.putExtra("AUTO_LAUNCH", "INTENT_FROM_AUTO_ACTIVITY");
			}
			//If coming via Add Page
			if(navigationFlag!=null && navigationFlag.equalsIgnoreCase("ADD_PAGE"))
			{
				newIntent.putExtra("NAVIGATION_FROM", "ADD_PAGE");
			}
			
			newIntent.putExtra("ORDER_OF_IMAGE_TO_BE_EDITED", orderOfImage);
			MMLogger.logInfo(TAG, "orderOfImage "+orderOfImage);
			startActivity(newIntent);
			
		} else if((navigationFlag!=null && navigationFlag.equalsIgnoreCase("ADD_PAGE")) ||
			(currentJob != null && currentJob.documentList != null && currentJob.documentList.get(documentPosToShowInt).pages !=null && currentJob.documentList.get(documentPosToShowInt).pages.size() > 0)) {
			Intent newintent = new Intent(this, PagesActivity.class);
			newintent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS",documentPosToShowInt);
			newintent.putExtra("job_id", currentJob.id);
			//Coming from Add Page via Auto Activity
			if(autoLaunchFlag!=null && autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY"))
			{
				newintent.putExtra("AUTO_LAUNCH", "INTENT_FROM_AUTO_ACTIVITY");
			}
			startActivity(newintent);
		}
	}

	@Override
	public void onBackPressed() {
		// A back press while the options panel is open only closes it and resumes auto capture.
		if(option_menu!=null && option_menu.isShown())
		{
			handleOptionsMenuVisibility(false);
			resumeAutoCapture();
			return;
		}
		
		   // Deletes the files of images not yet edited, from index orderOfImage to the end; with
		   // five paths and orderOfImage 2, indexes 2 to 4 are deleted while their paths stay in
		   // the list.
		   for(int i=orderOfImage;i<mCapturedImageFilepath.size();i++)
		   {
			 File file = new File(mCapturedImageFilepath.get(i));
			 file.delete();
		   }
		// For ADD_PAGE the pages screen is opened and this activity finished, and the normal back
		// handling below still runs.
		if((navigationFlag!=null && navigationFlag.equalsIgnoreCase("ADD_PAGE")))
		{
			showPagesScreen();
		}
		if(option_menu!=null && option_menu.isShown())
			handleOptionsMenuVisibility(false);
		else
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful gallery pick is handled. The MediaStore DATA column gives the file
		// path; JPEG files, judged by extension, are copied into a new captured path, PNG, GIF and
		// BMP are re-encoded to JPEG, and the new file is encrypted in place. Unlike camera
		// pictures, these images are not added to the job here.
		if (requestCode == PICK_IMAGE_FROM_GALLERY && resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Remembered so the catch block can remove every path added during this pick; with 3
			// paths before and one added, index 3 is removed and its file deleted.
			int pathCountBefore = mCapturedImageFilepath.size();
			try {
				Cursor imageCursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				String imagePath = null;
				if (imageCursor == null) {
					showToast(getString(R.string.please_select_a_valid_image));
				} else {
					// startManagingCursor ties the cursor's lifetime to the activity.
					startManagingCursor(imageCursor);
					imageCursor.moveToFirst();
					int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex == -1) {
						showToast(getString(R.string.please_select_a_valid_image));
					} else {
						imagePath = imageCursor.getString(columnIndex);
						if (imagePath == null) {
							showToast(getString(R.string.please_select_a_valid_image));
						} else {
							if (imagePath.endsWith(".jpg") || imagePath.endsWith(".JPG")
									|| imagePath.endsWith(".jpeg") || imagePath.endsWith(".JPEG")) {
								
								// The current time in milliseconds names the new file, which
								// ImageReadWriteManager.getFilePath places under "original".
								String filenameString = "" + System.currentTimeMillis();
								mCapturedImageFilepath.add(ImageReadWriteManager
										.getFilePath(filenameString, "original"));
									
								handleDoneButtonVisibility(true);
							    byte[] imagebytearray = ImageReadWriteManager.getByteArrayFromImage(imagePath);
							    ImageReadWriteManager.save(imagebytearray, mCapturedImageFilepath.get(mCapturedImageFilepath.size()-1));
							    handleDoneButtonVisibility(true);
							    MMAESEncryption.encodeFile(mCapturedImageFilepath.get(mCapturedImageFilepath.size() - 1));
							    
							} else if ((imagePath.endsWith(".png")) || (imagePath.endsWith(".gif")) ||
									(imagePath.endsWith(".bmp")))
							{
								imageFormatConversion(imagePath);
								MMAESEncryption.encodeFile(mCapturedImageFilepath.get(mCapturedImageFilepath.size() - 1));
								handleDoneButtonVisibility(true);
							}
							else if((imagePath.endsWith(".png")) || (imagePath.endsWith(".gif")) ||
									 (imagePath.endsWith(".bmp")) || (imagePath.endsWith(".jpg")) || (imagePath.endsWith(".jpeg")))
								      {
								  		 
							  	     }
								      else 
								      {
								    	showToast(getString(R.string.please_select_a_valid_image_format));
								      }
						}
					}
				}
			} catch (Exception e) {
				MMLogger.logError("Exception",
						"Exception in CameraActivity onActivityResult", e);
				for(int i=mCapturedImageFilepath.size()-1;i>=pathCountBefore;i--)
				{
					new File(mCapturedImageFilepath.remove(i)).delete();
				}
				showToast(getString(R.string.please_select_a_valid_image));
			}
		}
	}

	/**
	 * Stores the loaded job and shows the done button and counter only when pages plus captures
	 * minus orderOfImage is above zero; for example, no pages, two captures and orderOfImage 2
	 * give 0 and hide them.
	 */
	private void processGetJob(MMDataResult<Job> jobData) {
		currentJob = jobData.theData;
		int pagesCount = currentJob.documentList.get(documentPosToShowInt).pages.size();
		pagesCount += mCapturedImageFilepath.size();
     	if(pagesCount - orderOfImage >0)
		{
			handleDoneButtonVisibility(true);
		}
		else
		{
			handleDoneButtonVisibility(false);
		}
	}

	
	/**
	 * Loads the job named by the job_id extra on an async task; the result reaches processGetJob
	 * through getJobHandler.
	 */
	private void getJob() {
		// Create job request
		MMRequestJob request = new MMRequestJob();
		request.jobId = getIntent().getStringExtra("job_id");
		request.requestDelegate = new JobBuilder();
		request.requestType = MMRequestJobType.GetJob;

		// execute job request
		new MMDataApiAsyncTask(false, getApplicationContext(), getJobHandler,
				null).execute(new MMAbstractDataRequest[] { request });
	}

	/**
	 * Reads the stored image order and writes 0 straight back, so each stored value is consumed by
	 * a single call; returns 0 when none is stored.
	 */
	private int getOrderOfImage() {
		SharedPreferences orderOfImagePreferences = getSharedPreferences("ORDER_OF_IMAGE", Context.MODE_PRIVATE);
		int orderInt = orderOfImagePreferences.getInt("ORDER_OF_IMAGE_TO_BE_EDITED", 0);
		SharedPreferences.Editor orderOfImgEditor = orderOfImagePreferences.edit();
		orderOfImgEditor.putInt("ORDER_OF_IMAGE_TO_BE_EDITED", 0);
		orderOfImgEditor.commit();
		return orderInt;
	}

	/**
	 * Opens the pages screen for the same job and document with CLEAR_TOP and finishes this
	 * activity.
	 */
	private void showPagesScreen() {
		Intent newintent = new Intent(this, PagesActivity.class);
		newintent.putExtra("job_id", currentJob.id);
		newintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newintent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", documentPosToShowInt);
		//Coming from Add Page via Auto Activity
		if(autoLaunchFlag!=null && autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY"))
		{
			newintent.putExtra("AUTO_LAUNCH", "INTENT_FROM_AUTO_ACTIVITY");
		}
		startActivity(newintent);
		finish();
	}

	/**
	 * Shows a non-cancelable message and closes the screen when it is dismissed
	 * @param message
	 */
	protected void showAlertDialogAndFinish(String message) {
		// Called from onCreate before any camera UI exists, when storage is low.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(message);
		builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		CustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
	System.out.println("1212 ---ondestroy");
	 super.onDestroy();
       // The camera is normally already released in onPause; this covers any case where it is
       // still held.
       releaseCamera();
		// Pairs with registerReceiver in onCreate, which runs unconditionally before the low-disk
		// check, so the receiver is registered by the time this runs.
		unregisterReceiver(mOrderOfImageReceiver);
	}	
	
	
	
	/**
	 * Re-encodes the picked image as a JPEG into a new captured image file.
	 * @param targetThumnailFilePath
	 */
	private void imageFormatConversion(String targetThumnailFilePath) {
		// The new path is added to the list whether or not the source file exists; without the
		// source, the stream stays empty and an empty array is saved under that path.
		String filenameString = "" + System.currentTimeMillis();
		mCapturedImageFilepath.add(ImageReadWriteManager.getFilePath(filenameString, "original"));
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		File imagePath = new File(targetThumnailFilePath);
		if(imagePath.exists())
		{
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath.getAbsolutePath());
			// Compresses at quality 100 and decodes again before the final quality-100 JPEG.
			Bitmap convertedImageBitmap = codec(bitmap, Bitmap.CompressFormat.JPEG, 100);
			convertedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
		}
		byte[] data = bytearrayoutputstream.toByteArray();
		ImageReadWriteManager.save(data, mCapturedImageFilepath.get(mCapturedImageFilepath.size() - 1));
		try
		{
			bytearrayoutputstream.close() ;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Compresses the bitmap into memory and decodes the bytes back, returning a bitmap that has
	 * passed through the given format once; decodeByteArray returns null when the bytes cannot be
	 * decoded.
	 */
	private static Bitmap codec(Bitmap src, Bitmap.CompressFormat format,int quality) 
	{   
		ByteArrayOutputStream os = new ByteArrayOutputStream();
	    src.compress(format, quality, os);
	   
	    byte[] array = os.toByteArray();
	    try
		{
			os.flush();
			os.close();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	    return BitmapFactory.decodeByteArray(array, 0, array.length);
	}
	
	/**
	 * Method displays instruction relevant to state of capture
	 * @param resourceId
	 */
	private void setInstuctionText(int resourceId) {
		// Every instruction update passes through the page-limit check, so at the limit the
		// maximum-pages message replaces whatever text was requested.
		if (checkImageCaptureLimit()) {
			instructionTextView.setText(getResources().getString(resourceId));
    	} else {
    		instructionTextView.setText(getResources().getString(R.string.maximum_pages_reached_msg));
    	}
	}
	
	/**
	 * The idle, shaking and next states all restore the default instruction for the current mode.
	 */
	@Override
	public void onCaptureIdle() {
		if(isAutoCaptureEnabled()) {
			setInstuctionText(R.string.instructions_auto_capture_1);
		} else {
			setInstuctionText(R.string.instructions_manual_capture);
		}
	}
	@Override
	public void onCaptureShaking() {
		if(isAutoCaptureEnabled()) {
			setInstuctionText(R.string.instructions_auto_capture_1);
		} else {
			setInstuctionText(R.string.instructions_manual_capture);
		}
	}
	
	/**
	 * Frame data from a stable preview is not used here; pictures arrive through onPictureTaken.
	 */
	@Override
	public void onCaptureStable(byte[] data) {
	}

	@Override
	public void onCaptureNext() {
		if(isAutoCaptureEnabled()) {
			setInstuctionText(R.string.instructions_auto_capture_1);
		} else {
			setInstuctionText(R.string.instructions_manual_capture);
		}
	}
	
	@Override
	public void onCaptureTaking() {
		// Shown while the picture is being taken; onCaptureShutter's delayed task restores the
		// mode's default text.
		setInstuctionText(R.string.instructions_taking_picture);
	}

	/**
	 * Fades the flash overlay from opaque to clear over 300 ms and hides it when the fade ends,
	 * with fillAfter keeping the final alpha; 800 ms later the instruction text returns to the
	 * mode default.
	 */
	@Override
	public void onCaptureShutter() {
		MMLogger.logInfo("camera", "Capture Shutter");
		flash_view.setVisibility(View.VISIBLE);
	    AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
	    alpha.setDuration(300);
	    alpha.setInterpolator(new AccelerateInterpolator());
	    alpha.setFillAfter(true);
	    alpha.setAnimationListener(new Animation.AnimationListener() {
	      public void onAnimationEnd(Animation animation)
	      {
	    	  flash_view.setVisibility(View.GONE);
	      }
	      public void onAnimationRepeat(Animation animation)
	      {}

	      public void onAnimationStart(Animation animation)
	      {}
	    });
	    flash_view.startAnimation(alpha);
	    
	    //Restore the instruction text shortly after the shutter
	    instructionTextView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isAutoCaptureEnabled()) {
					setInstuctionText(R.string.instructions_auto_capture_1);
				} else {
					setInstuctionText(R.string.instructions_manual_capture);
				}
			}
		}, 800);
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		MMLogger.logInfo(TAG,"Camera Activity onPictureTaken called");
	
		// Adds a timestamped path, shows the done button so the counter already includes it, saves
		// the JPEG bytes there, then encrypts the file in place.
		String filenameString = "" + System.currentTimeMillis();
		mCapturedImageFilepath.add(ImageReadWriteManager.getFilePath(filenameString, "original"));
		handleDoneButtonVisibility(true);
		ImageReadWriteManager.save(data, mCapturedImageFilepath.get(mCapturedImageFilepath.size() - 1));
		
		// Every failure type shows the same toast, deletes the file, drops its path and clears
		// focusStarted so the capture can be retried.
		try {
			MMAESEncryption.encodeFile(mCapturedImageFilepath.get(mCapturedImageFilepath.size() - 1));
		} catch (FileNotFoundException e) {
			showToast(getString(R.string.encryption_exception));
			e.printStackTrace();
			// On encryption failure the file and its path are dropped and no page is added to the
			// job.
			new File(mCapturedImageFilepath.remove(mCapturedImageFilepath.size() - 1)).delete();
			focusStarted = false;
			return;
		} catch (IOException e) {
			showToast(getString(R.string.encryption_exception));
			e.printStackTrace();
			new File(mCapturedImageFilepath.remove(mCapturedImageFilepath.size() - 1)).delete();
			focusStarted = false;
			return;
		} catch (Exception e)
		{
			showToast(getString(R.string.encryption_exception));
			e.printStackTrace();
			new File(mCapturedImageFilepath.remove(mCapturedImageFilepath.size() - 1)).delete();
			focusStarted = false;
			return;
		}

		// tempPages is created on first use as a copy of the document's pages, so the saved temp
		// list holds the existing pages followed by the new captures.
		if (currentJob.documentList.get(documentPosToShowInt).tempPages != null) {
			saveJobToDb(mCapturedImageFilepath.size() - 1);
		} else {
			currentJob.documentList.get(documentPosToShowInt).tempPages = new ArrayList<Page>();
			//Temp pages start as a copy of the document's pages
			currentJob.documentList.get(documentPosToShowInt).tempPages
					.addAll(currentJob.documentList.get(documentPosToShowInt).pages);
			saveJobToDb(mCapturedImageFilepath.size() - 1);
		}
		
		// Once the save is queued, reaching the limit pauses auto capture and shows both the
		// maximum-pages text and the dialog.
		if (!checkImageCaptureLimit()) 
		{
			pauseAutoCapture();
			setInstuctionText(R.string.maximum_pages_reached_msg);
			showAlertDialog(getString(R.string.maximum_pages_reached_msg));
		}
	}
	
	/**
	 * Does nothing without a preview or when auto capture is off; at the page limit it shows the
	 * maximum-pages text and dialog instead of starting capture.
	 */
	private void resumeAutoCapture()
	{
		if(mPreview != null && isAutoCaptureEnabled())
		{
			if (checkImageCaptureLimit()) {
			mPreview.startCapture();
			}else {
				setInstuctionText(R.string.maximum_pages_reached_msg);
				showAlertDialog(getString(R.string.maximum_pages_reached_msg));
			}
		}
	}

	/**
	 * Stops auto capture if it is running
	 */
	private void pauseAutoCapture()
	{
		if(mPreview != null && mPreview.isCaptureRunning()) 
		{
			mPreview.stopCapture();
		}
	}
	
	/**
	 * Auto capture counts as on when the preference has never been written.
	 */
	@SuppressLint("CommitPrefEdits")
	public boolean isAutoCaptureEnabled() {
		SharedPreferences pref = getSharedPreferences(
				"autoCapturePref", Context.MODE_PRIVATE);
		return pref.getBoolean("auto_capture", true);
	}
	
	/**
	 * Stores the mode with commit, which writes synchronously, so an isAutoCaptureEnabled call
	 * right after sees the new value.
	 */
	@SuppressLint("CommitPrefEdits")
	private void setAutoCaptureMode(boolean status)
	{
		SharedPreferences pref = getSharedPreferences(
				"autoCapturePref", Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putBoolean("auto_capture", status);
		edit.commit();
		
	}

}
