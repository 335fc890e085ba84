/*
 * Edits each page image in two stages: crop, where an analysis task finds four corners drawn as
 * handles over a downscaled copy, and adjust, where a preview task renders the cropped result for
 * gamma or binarization tuning. The next button first maps the handles back to full-image
 * coordinates and starts the preview task, then starts full processing, whose completion writes a
 * thumbnail, stores a Page in the job and loads the next path or opens PagesActivity. Corner
 * handles live in static fields in view pixels, and each quarter turn remaps them between portrait
 * and landscape scale frames computed in drawValues. One task field holds whichever background
 * task runs.
 */
package com.cymelia.courier.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.db.encryption.MMAESEncryption;
import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelperBase;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.imagemanager.ApplicationManager;
import com.cymelia.courier.imageprocess.AnalysisTask;
import com.cymelia.courier.imageprocess.AsyncTaskDelegate;
import com.cymelia.courier.imageprocess.Bounds;
import com.cymelia.courier.imageprocess.DelegatingAsyncTask;
import com.cymelia.courier.imageprocess.FullProcessingTask;
import com.cymelia.courier.imageprocess.PreviewProcessingTask;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.Page;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.ImageReadWriteManager;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.view.DrawableImageView;
import com.cymelia.i2s.Base;
import com.cymelia.whitelabel.framework.StyleManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class ImageEditActivity extends AbstractActivity implements View.OnClickListener{

	/**
	 * Corner handle positions in drawableView pixels, stored as the corner minus half the corner
	 * icon's width and height; onSaveClicked and the rotate helpers add that half back. They are
	 * public static so other classes can read them; -1 marks an unset value, restored by
	 * resetCropPointValues before leaving or loading another image.
	 */
	public static int LL_x =-1,UL_x = -1,UR_x=-1,LR_x=-1,LL_y=-1,UL_y=-1,UR_y=-1,LR_y=-1;

	private ImageReadWriteManager mImgReadWiteManager;
	private ApplicationManager refApplicationManager;
	private static final String TAG = "ImageEditActivity";
	private ArrayList<String> filePaths;
	/**
	 * Index into filePaths of the image being edited; it advances after each full processing and,
	 * after a delete, the removed entry's successor slides into the same index.
	 */
	private int orderOfImage = 0;
	/**
	 * Page index passed to deletePageInJob; read once from the "pagePosition" extra.
	 */
	private int pagePosition = 0;
	/**
	 * Binarization level for black-and-white documents: 0, 1 or 2, matching the ".lo", ".md" and
	 * ".hi" preview files and passed unchanged to full processing.
	 */
	private int binarizationSelectedForCurrentImage = FullProcessingTask.BINARIZATION_LEVEL_LOW;
	/**
	 * Gamma for colour documents, derived from the seek bar; 1.0 is the value at the bar's
	 * midpoint of 50.
	 */
	private double gammaSelectedForCurrentImage = 1.0;
	/**
	 * Folder for the preview file; chosen in onCreate between internal and external cache.
	 */
	private File cachePath = null;
	private File resultFile = null;
	private File previewFile = null;
	private File sourceFile = null;

	/**
	 * True when the selected document's color flag is false; it picks the seek bar behaviour and
	 * the op code sent to both processing tasks. It stays false until the asynchronous job load
	 * finishes.
	 */
	private boolean docIsBW;
	protected static final int SHOW_PROGRESS = 101;
	private ProgressDialog displayProgress;
	/**
	 * True while handles are shown; the next button and back key branch on it, and loadImageToView
	 * uses it to decode at quarter size.
	 */
	private boolean isCropMode = true;
	DrawableImageView drawableView;
	ImageView croppedImageView;
	public static ImageView overlayImageView1;
	public RelativeLayout cropLayout;
	public RelativeLayout adjustLayout;
	public RelativeLayout croppingBoundLayout;
	public RelativeLayout adjustImageLayout;

	private TextView current_selected_image_order_label;
	private ImageButton delete;
	private ImageButton rotate;
	private ImageButton adjustDelete;
	private ImageButton adjustRotate;
	private SeekBar adjust_seekbar;
	private Bitmap adjustedBitmap;
	private Bitmap croppedBitmap;
	/**
	 * The upright image last loaded into drawableView; crop mode turns and redraws from it.
	 */
	private Bitmap cropSourceBitmap;
	/**
	 * The one running background task (analysis, preview or full processing); each new task
	 * cancels the previous one, and each delegate clears the field when its task ends.
	 */
	private DelegatingAsyncTask<?,?,?> task;
	/**
	 * Full-image corners computed by onSaveClicked; reused by fullProcess and stored on the saved
	 * Page.
	 */
	private Bounds boundsOfCurrentImage;
	/**
	 * Base path of the preview file for black-and-white documents; the three level images are this
	 * path plus ".lo", ".md" or ".hi".
	 */
	private String binarizedPreviewFilePath;
	/**
	 * Image size reported by the analysis, or by the "bound_width"/"bound_height" extras on
	 * re-edit; it is copied into photoW and photoH and sent in Bounds.
	 */
	public int imageBorderWidth;
	public int imageBorderHeight;
	/**
	 * Last created instance, set in onCreate and returned by getInstance.
	 */
	static ImageEditActivity imageEditActivity;

	/**
	 * The corner values most recently loaded, in the same eight-value layout as borderValues.
	 */
	ArrayList<Integer> initialCoordinates = new ArrayList<Integer>();
	ArrayList<Integer> selectedCoordinates = new ArrayList<Integer>();

	private StyleManager styleManager = StyleManager.getShared();
	/**
	 * Rotation stored on the saved Page, in quarter turns from 0 to 3; 4 is folded back to 0. It
	 * also seeds rotateIndex from the "rotation" extra so a re-edit reopens with the same turn.
	 */
	private int croppedAngle = 0; 
	/**
	 * Quarter turns applied on screen, running 1, 2, 3, 4, 1 as rotate is pressed; both 0 and 4
	 * mean no turn. onBackPressed reloads it from croppedAngle.
	 */
	private int rotateIndex = 0;
	/**
	 * Full-image width and height used by the scale frames and as the pivot for the rotation
	 * helpers.
	 */
	float photoW;
	float photoH;
	/**
	 * The four analysed corners ordered lower-left, upper-left, upper-right, lower-right by
	 * showImageWithBorderValues.
	 */
	Point[] plotCoordinates;
	private String autoLaunchFlag;

	/**
	 * Milliseconds to wait before plotting saved corners on re-edit, so the image view has been
	 * laid out and drawValues reads a non-zero size.
	 */
	private long delayCroppedBoundsLoad = 2000;
	/**
	 * "REEDIT_PAGE" replaces an existing page, while "ADD_PAGE" or null appends new ones; these
	 * values steer saving, deleting, labels and file naming.
	 */
	private String navigationFlag = null;
	private int documentPosToShowInt = 0;
	/**
	 * Returns the instance recorded in onCreate, or null before any instance was created.
	 */
	public static ImageEditActivity getInstance() {
		return imageEditActivity;
	}


	/**
	 * Reads the intent extras, starts the asynchronous job load, builds the views, starts corner
	 * analysis for the current image, loads that image into drawableView and shows the progress
	 * dialog. The AnalysisTask delegate or the delayed re-edit runnable cancels the dialog later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        imageEditActivity = this;
        
        styleManager.setStyleManagerIfStyleIsNull(getApplicationContext());
        
    	// Picks up whatever task the previous instance handed over on a configuration change, or
    	// null on a first launch.
    	task = (DelegatingAsyncTask<?, ?, ?>) getLastNonConfigurationInstance();
		// Uses internal cache only when external storage is not mounted and is removable;
		// otherwise external cache.
		cachePath = !"mounted".equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()
				? getCacheDir() : getExternalCacheDir();

		if(getIntent().getExtras()!=null){
			navigationFlag = getIntent().getStringExtra("NAVIGATION_FROM");
			documentPosToShowInt = getIntent().getIntExtra("CURRNTLY_SELECTED_DOCUMENT_POS", 0);
			autoLaunchFlag  = getIntent().getStringExtra("AUTO_LAUNCH");
		}

		// Reads getExtras() again without the null check above, so this activity expects its
		// extras to be present.
		if(getIntent().getExtras().containsKey("ORDER_OF_IMAGE_TO_BE_EDITED")){
			orderOfImage = getIntent().getIntExtra("ORDER_OF_IMAGE_TO_BE_EDITED", 0);
		}
		// Fixed name in the cache folder, so every preview overwrites the previous one and
		// previewProcess deletes it first.
		previewFile = new File(cachePath, "dc-preview.tif");
		Base.setLogger(3);

		Base.setVariable("XE_DAG_PATH", this.getApplication().getPackageResourcePath()+"/assets");
		setContentView(R.layout.image_manipulation);
		refApplicationManager = ((ApplicationManager) getApplicationContext()); 
		// List of image paths to edit in order; deletions and the re-edit flow remove entries from
		// it in place.
		filePaths = getIntent().getStringArrayListExtra("file_path");
		if(getIntent().getExtras().containsKey("pagePosition")){
			pagePosition = getIntent().getIntExtra("pagePosition", 0);
		}
		// A stored rotation means a re-edit that must reopen turned; rotateIndex starts equal to
		// it.
		if(getIntent().getExtras().containsKey("rotation")){
			croppedAngle = getIntent().getIntExtra("rotation", 0);
			rotateIndex = croppedAngle;
		}

		setTitle(getResources().getString(R.string.crop));

		// The job arrives later through getJobHandler, so currentJob and docIsBW are not ready for
		// the rest of onCreate.
		getJob();

		initUI();


		// Show the "up" carat
		((ActionBarHelperBase) getActionBarHelper()).setHome(true);

		// initView loads the image before it starts the analysis task (or the delayed saved-corner
		// plot). With a stored rotation the image is loaded with visibility 4 (View.INVISIBLE);
		// applyMatrix sets the view visible again once drawValues reapplies the turns.
		initView(croppedAngle != 0 ? 4 : View.VISIBLE, false);


		if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC){
			dynamicUI_ImageEditActivity(styleManager.imagePath);
		}
		displayProgress.setMessage("Loading.. ");
		showDialog(SHOW_PROGRESS);
	}


	/**
	 * Applies downloaded style assets from the given folder to the crop and adjust buttons, the
	 * seek bar and the page label; called only for GENERIC builds.
	 */
	private void dynamicUI_ImageEditActivity(String unzipingPath) {
		delete.setTag("src");
        styleManager.ApplyStyle(delete, "removeImageObject", unzipingPath);
        
        rotate.setTag("src");
        styleManager.ApplyStyle(rotate, "editImageRotateButtonObject", unzipingPath);
        
        adjustDelete.setTag("src");
        styleManager.ApplyStyle(adjustDelete, "removeImageObject", unzipingPath);
        
        adjustRotate.setTag("src");
        styleManager.ApplyStyle(adjustRotate, "editImageRotateButtonObject", unzipingPath);
        
        styleManager.ApplyStyle(adjust_seekbar, "EditImageProgressBarObject", unzipingPath);
		
        styleManager.ApplyStyle(current_selected_image_order_label, "textColorOnAssetColorObject", unzipingPath);

		
	}
	
	
	/**
	 * Keeps the loaded job, derives docIsBW from the selected document's color flag, then
	 * refreshes the page label, which needs the job's page count.
	 */
	private void processGetJob(MMDataResult<Job> result){
		currentJob = result.theData;
		docIsBW = !currentJob.documentList.get(documentPosToShowInt).color;
		setCurrentSelectedImageOrderLabel();
		MMLogger.logInfo(TAG, "processGetJob docIsBW "+ docIsBW);
	}

	/**
	 * Requests the job named by the "job_id" extra through a GetJob request; the result is
	 * delivered to getJobHandler on the main thread.
	 */
	private void getJob(){
		MMRequestJob jobRequest = new MMRequestJob();
		jobRequest.jobId = getIntent().getStringExtra("job_id");
		jobRequest.requestDelegate = new JobBuilder();
		jobRequest.requestType = JobBuilder.MMRequestJobType.GetJob;
		new MMDataApiAsyncTask(false,getApplicationContext(), getJobHandler,null).execute(jobRequest);
	}

	/**
	 * Saves currentJob as it stands; the result handler does nothing, so the call is
	 * fire-and-forget.
	 */
	private void saveJob(){
		MMRequestSaveJob request = new MMRequestSaveJob();
		request.requestDelegate = new JobBuilder();
		request.requestType = JobBuilder.MMRequestJobType.SaveJob;
		request.job = currentJob;
		new MMDataApiAsyncTask(false,getApplicationContext(), saveJobHandler,null).execute(request);
	}

	/**
	 * Builds a Page for the file at the given index with the result file name, current bounds and
	 * rotation, puts it in the selected document, then saves the job with a new lastModified.
	 * Called from FullProcessingDelegate once processing returned a result.
	 */
	private void saveJobToDb(int orderOfImage,String fileName){

		// A rotation of 4 quarter turns is the same as none, so it is saved as 0.
		if(croppedAngle == 4){
			croppedAngle = 0;
		}

		String filePath = filePaths.get(orderOfImage);
		Page p = new Page();
		p.originalFilePath = filePath;
		p.fileName = fileName;
		p.metaData.bounds = boundsOfCurrentImage;
		p.metaData.rotation = croppedAngle;

		if(currentJob!= null && currentJob.documentList.get(documentPosToShowInt) != null && currentJob.documentList.get(documentPosToShowInt).pages != null){
			// Re-edit overwrites the page at the "pagePosition" extra (defaulting to the file
			// index); other flows append to the end.
			if(navigationFlag != null && navigationFlag.equalsIgnoreCase("REEDIT_PAGE")){
				int pagePosInt = getIntent().getIntExtra("pagePosition", orderOfImage);
				currentJob.documentList.get(documentPosToShowInt).pages.set(pagePosInt, p);
			}
			else{
				currentJob.documentList.get(documentPosToShowInt).pages.add(p);
			}
		}
		else{
			// When the document has no page list yet, a new list is created holding only this
			// page.
			currentJob.documentList.get(documentPosToShowInt).pages = new ArrayList<Page>();
			currentJob.documentList.get(documentPosToShowInt).pages.add(p);
		}
		MMRequestSaveJob request = new MMRequestSaveJob();
		request.requestDelegate = new JobBuilder();
		request.requestType = JobBuilder.MMRequestJobType.SaveJob;
		// The job's modification time is stamped just before the save request is sent.
		currentJob.lastModified = new Date();
		request.job = currentJob;
		new MMDataApiAsyncTask(false,getApplicationContext(), saveJobHandler,null).execute(request);
	}



	/**
	 * Created on the thread that builds the activity, so processGetJob runs on the UI thread and
	 * may touch views.
	 */
	private Handler getJobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			processGetJob((MMDataResult<Job>) msg.obj);
		}
	};

	/**
	 * Receives save completion only; no follow-up action depends on it.
	 */
	private Handler saveJobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Removes the current image and then moves on through pageDeleteHandler. On re-edit the page
	 * is deleted from the stored job by an asynchronous request and navigation waits for its
	 * reply; otherwise the file on disk is deleted and navigation is posted at once.
	 * CameraActivity, if alive, is told to drop the same position.
	 */
	private void deletePageInJob(String jobId,int pagePosition){
		if(navigationFlag != null && navigationFlag.equals("REEDIT_PAGE")){
			// The entry is removed before the request, so the image after it now sits at
			// orderOfImage.
			filePaths.remove(orderOfImage);
			MMRequestJob request = new MMRequestJob();
			request.requestDelegate = new JobBuilder();
			request.requestType = JobBuilder.MMRequestJobType.DeletePage;
			request.jobId = jobId;
			request.page = currentJob.documentList.get(documentPosToShowInt).pages.get(pagePosition);
			request.pagePosition = pagePosition;
			request.documentPosition = documentPosToShowInt;
			new MMDataApiAsyncTask(false,getApplicationContext(), pageDeleteHandler,null).execute(request);
		}
		else{
			// Both size checks guard against an index past the list end; the file is deleted only
			// when its path is non-null.
			if(filePaths.size() > orderOfImage && filePaths.get(orderOfImage) != null){
				File imgFile  = new File(filePaths.get(orderOfImage));
				imgFile.delete();
			}

			if(filePaths.size() > orderOfImage){
				filePaths.remove(orderOfImage);
			}
			// Posted rather than called directly, so navigation runs after this click handler
			// returns.
			pageDeleteHandler.sendEmptyMessage(0);
		}

		// Runs in both branches, before pageDeleteHandler navigates.
		if(null != CameraActivity.getInstance()){
			CameraActivity.getInstance().removeFile(orderOfImage);
		}
	}

	/**
	 * Fires after a page delete; navigation happens here for both the stored-job and the
	 * local-file paths.
	 */
	private Handler pageDeleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handleNavigationAfterDelete();
		}
	};


	/**
	 * After a removal, orderOfImage already points at the next entry; if none is left (for example
	 * size 2 and index 2), the flow goes to PagesActivity.
	 */
	private void handleNavigationAfterDelete(){
		if(orderOfImage <= filePaths.size()-1){
			proceedToAnalyseNextImageInList();
		}
		else{
			proceedToPagesActivity();
		}
	}


	/**
	 * Saves the job, opens PagesActivity for the same document and job, forwarding the auto-launch
	 * flag when it was set, then finishes this screen.
	 */
	private void proceedToPagesActivity(){
		saveJob();
		displayProgress.cancel();
		Intent intent = new Intent(ImageEditActivity.this, PagesActivity.class);
		intent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", documentPosToShowInt);
		if(autoLaunchFlag != null && autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")){
			intent.putExtra("AUTO_LAUNCH", "INTENT_FROM_AUTO_ACTIVITY");
		}
		intent.putExtra("job_id", currentJob.id);
		// CLEAR_TOP removes activities above an existing PagesActivity so the back stack does not
		// grow with each pass.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resetCropPointValues();
		startActivity(intent);
		finish();
	}


	/**
	 * Returns the screen to crop mode with neutral settings for the image now at orderOfImage,
	 * then starts its analysis and loads it.
	 */
	private void proceedToAnalyseNextImageInList(){
		isCropMode  = true;
		rotateIndex = 0;
		croppedAngle = 0;

		// Resetting the bar to 50 matches the gamma of 1.0 set next.
		adjust_seekbar.setProgress(50);
		gammaSelectedForCurrentImage = 1.0;
		binarizationSelectedForCurrentImage = FullProcessingTask.BINARIZATION_LEVEL_LOW;
		setTitle(getResources().getString(R.string.crop));

		cropLayout.setVisibility(View.VISIBLE);
		adjustLayout.setVisibility(View.INVISIBLE);

		setCurrentSelectedImageOrderLabel();
		resetCropPointValues();
		// Old bitmaps are recycled before loadImageToView replaces croppedBitmap and
		// adjustedBitmap.
		resetBitmaps();
		initView(View.VISIBLE, true);
		displayProgress.setMessage("Loading.. ");
	}

	/**
	 * Finds all views, attaches this activity as click listener for the crop and adjust buttons,
	 * and wires the seek bar to the adjust logic.
	 */
	private void initUI(){
		displayProgress = new ProgressDialog(this);
		drawableView = (DrawableImageView)findViewById(R.id.drawableView);
		overlayImageView1 = (ImageView) findViewById(R.id.overlayImage);
		cropLayout = (RelativeLayout)findViewById(R.id.crop_layout);
		adjustLayout = (RelativeLayout)findViewById(R.id.adjust_layout);
		croppingBoundLayout = (RelativeLayout) findViewById(R.id.cropping_bounds_layout);
		adjustImageLayout = (RelativeLayout) findViewById(R.id.cropped_image_layout);
		current_selected_image_order_label = (TextView)findViewById(R.id.order_of_image_label);
		croppedImageView = (ImageView) findViewById(R.id.croped_image_view);

		delete = (ImageButton) findViewById(R.id.delete);	
		delete.setOnClickListener(this);
		rotate = (ImageButton) findViewById(R.id.rotate);
		rotate.setOnClickListener(this);
		adjustRotate = (ImageButton) findViewById(R.id.adjustRotate);
		adjustRotate.setOnClickListener(this);
		adjustDelete = (ImageButton) findViewById(R.id.adjustDelete);
		adjustDelete.setOnClickListener(this);
		adjust_seekbar = (SeekBar)findViewById(R.id.adjust_seekbar);
		adjust_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// For black-and-white documents the thumb snaps to 0, 50 or 100 to show the chosen
			// level when the finger lifts.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(docIsBW){
					if(binarizationSelectedForCurrentImage == FullProcessingTask.BINARIZATION_LEVEL_LOW){
						seekBar.setProgress(0);
					}
					else if(binarizationSelectedForCurrentImage == FullProcessingTask.BINARIZATION_LEVEL_MEDIUM){
						seekBar.setProgress(50);
					}
					else{
						seekBar.setProgress(100);
					}
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			// Black-and-white documents switch between three pre-rendered files and react only to
			// user drags; colour documents recompute gamma on every change, including programmatic
			// setProgress calls.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(docIsBW){
					if(fromUser){
						// Bands: below 33 is level 0, 34 to 65 is level 1, above 66 is level 2;
						// exactly 33 or 66 keeps the current level. Each file is loaded only when
						// the level actually changes.
						if(progress < 33 && binarizationSelectedForCurrentImage != FullProcessingTask.BINARIZATION_LEVEL_LOW){
							binarizationSelectedForCurrentImage = FullProcessingTask.BINARIZATION_LEVEL_LOW;
							loadImageToView(croppedImageView, binarizedPreviewFilePath+".lo", View.VISIBLE, true);
						}
						else if(progress > 33 && progress < 66 && binarizationSelectedForCurrentImage != FullProcessingTask.BINARIZATION_LEVEL_MEDIUM){
							binarizationSelectedForCurrentImage = FullProcessingTask.BINARIZATION_LEVEL_MEDIUM;
							loadImageToView(croppedImageView, binarizedPreviewFilePath+".md", View.VISIBLE, true);
						}
						else if(progress > 66 && binarizationSelectedForCurrentImage != FullProcessingTask.BINARIZATION_LEVEL_HIGH){
							binarizationSelectedForCurrentImage = FullProcessingTask.BINARIZATION_LEVEL_HIGH;
							loadImageToView(croppedImageView, binarizedPreviewFilePath+".hi", View.VISIBLE, true);
						}
					}
				}
				else{
					// Maps progress 0..100 to gamma 2^(1 - progress/50): 0 gives 2.0, 50 gives
					// 1.0, 100 gives 0.5, and 25 gives about 1.41.
					gammaSelectedForCurrentImage = Math.pow(2,(1 - ((2.0*progress)/100)));
					adjustedBitmap = applyGamma(gammaSelectedForCurrentImage, croppedBitmap);
					croppedImageView.setTag("adjust");
					croppedImageView.setImageBitmap(adjustedBitmap);
					MMLogger.logInfo(TAG, "seek bar changed value "+ gammaSelectedForCurrentImage);
				}
			}
		});
	}

	/**
	 * Prepares the adjust stage after the preview arrives: restyles the adjust buttons in GENERIC
	 * builds and recentres the seek bar.
	 */
	private void updateUI() {

		if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC){
			styleManager.ApplyStyle(adjustDelete, "removeImageObject", styleManager.imagePath);
	        styleManager.ApplyStyle(adjustRotate, "editImageRotateButtonObject", styleManager.imagePath);
			if(adjust_seekbar == null){
				adjust_seekbar = (SeekBar)findViewById(R.id.adjust_seekbar);
				styleManager.ApplyStyle(adjust_seekbar, "EditImageProgressBarObject", styleManager.imagePath);
			}
		}
		// For colour documents, if the bar was not already 50, this triggers onProgressChanged,
		// which replaces adjustedBitmap with a gamma-1.0 copy of croppedBitmap.
		adjust_seekbar.setProgress(50);
	}


	/**
	 * Writes into the layout's own title bar text when one exists, falling back to the platform
	 * title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		TextView titleView = (TextView)findViewById(R.id.titlebar_txt);
		if(titleView != null){
			titleView.setText(title);
		}
		else{
			super.setTitle(title);
		}
	}

	/**
	 * Shows "N of M" for the image in view. When adding, N counts saved pages plus one and M adds
	 * the remaining files: with 2 pages, 3 files and index 0 it shows "3 of 5", and after one save
	 * it shows "4 of 5". Re-edit shows the page position against the page count.
	 */
	private void setCurrentSelectedImageOrderLabel(){
		int pagesCount = 0;
		// && binds tighter than ||, so this branch runs for "ADD_PAGE" or for no flag at all.
		if(navigationFlag != null && navigationFlag.equalsIgnoreCase("ADD_PAGE") || navigationFlag == null){
			pagesCount =  currentJob.documentList.get(documentPosToShowInt).pages.size();
			current_selected_image_order_label.setText((pagesCount + 1) + " of " + ((filePaths.size() + pagesCount)-orderOfImage));
		}
		else if(navigationFlag != null && navigationFlag.equalsIgnoreCase("REEDIT_PAGE")){
			// Falls back to orderOfImage when the "pagePosition" extra is missing.
			int pagePosInt = getIntent().getIntExtra("pagePosition", orderOfImage);
			current_selected_image_order_label.setText((pagePosInt + 1) + " of " + currentJob.documentList.get(documentPosToShowInt).pages.size());
		}
	}

	/**
	 * Inflates the next button and styles it for GENERIC builds.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.recipients_menu, menu);
        
        if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC){
        	MenuItem titleBarActionButton = menu.findItem(R.id.title_bar_action_button);
        	styleManager.ApplyStyleMenuItem(titleBarActionButton, "nextActionbarSelectorObject", styleManager.imagePath);
        }
        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The next button acts twice per image: first it ends crop mode and starts the preview; a
	 * second press starts full processing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.title_bar_action_button:
			MMLogger.logInfo(TAG, "next clicked ");
			// isCropMode is cleared before onSaveClicked, so the image loaded when the preview
			// ends is decoded at full size.
			if(isCropMode){
				isCropMode = false;
				onSaveClicked();
				showDialog(0);
				displayProgress.show();
			}
			else{
				// fullProcess depends on sourceFile and boundsOfCurrentImage set by the earlier
				// preview step.
				fullProcess();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loads the current image into the view, then starts corner detection for it. A re-edit that
	 * carries saved corners skips analysis and plots them after a delay; any other case runs an
	 * AnalysisTask whose delegate plots the result.
	 */
	private void initView(int visibility, boolean saveAdustedBitmap){
		final String filePath = filePaths.get(orderOfImage);
		boolean decoded = false;
		try {
			// MMAESEncryption.decodeFile is run on the path before the image is read; the
			// saved-corner branch and the analysis task below run encodeFile on it again.
			MMAESEncryption.decodeFile(filePath);
			decoded = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!decoded){
			// The file is still encrypted; encrypting it again below would lose it.
			showToast("IO Error");
			// onCreate shows the progress dialog only after this returns.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					displayProgress.cancel();
				}
			});
			return;
		}
		loadImageToView(drawableView, filePath, visibility, saveAdustedBitmap);
		
		if(navigationFlag != null && navigationFlag.equalsIgnoreCase("REEDIT_PAGE")) {

			// Saved corners arrive as eight integers in the borderValues layout, along with the
			// image size they belong to.
			if(getIntent().getExtras().containsKey("corner_points")){
				final ArrayList<Integer> borderValues=getIntent().getExtras().getIntegerArrayList("corner_points");
				if(borderValues != null){
					// Delayed so drawValues, which divides by the view's width and height, sees
					// real dimensions rather than zero.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							imageBorderWidth = getIntent().getIntExtra("bound_width", 0);
							imageBorderHeight = getIntent().getIntExtra("bound_height", 0);
							photoW = imageBorderWidth;
							photoH = imageBorderHeight;
							initialCoordinates = borderValues;
							showImageWithBorderValues(borderValues);
							
							try {
								// Runs after plotting; failures are only printed.
								MMAESEncryption.encodeFile(filePath);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
							displayProgress.cancel();

						}
					}, delayCroppedBoundsLoad);
				}
				else {
					MMLogger.logError(TAG, "Error doing analysis on image file");
					showToast("IO Error");
				}
			}
			else{
				// Assigned to task so back press or a later step can cancel it.
				AnalysisTask t= new AnalysisTask();
				t.setDelegate(new AnalysisDelegate());
				task = t;
				t.execute(filePath);
			}
		}
		else{
			AnalysisTask t= new AnalysisTask();
			t.setDelegate(new AnalysisDelegate());
			task = t;
			t.execute(filePath);
		}
	}

	/**
	 * Decodes the file, turns it upright from its EXIF orientation and shows it. The result always
	 * becomes croppedBitmap and becomes adjustedBitmap only when the flag is set. Any failure,
	 * such as a missing file, is printed and leaves the view unchanged.
	 */
	public void loadImageToView(ImageView imageView, String filePath, int visibility, boolean saveAdustedBitmap) {

		try {
			final File imageFile = new File(filePath);
			final FileInputStream fis = new FileInputStream(imageFile);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// In crop mode, sampling by 4 decodes a quarter of the width and height, so a
			// 4000x3000 photo is held as 1000x750.
			if(isCropMode){
				options.inSampleSize = 4;
			}

			Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
			fis.close();

			// The EXIF angle is applied here so the on-screen bitmap matches the upright image the
			// corner maths uses.
			int rotateAngle = getCameraPhotoOrientation(filePath);

			Matrix matrix = new Matrix();
			matrix.postRotate(rotateAngle);
			Bitmap rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// Every call overwrites croppedBitmap, including the black-and-white level previews,
			// which later rotations and gamma then work on.
			croppedBitmap = rotatedBmp;
			if(imageView == drawableView){
				cropSourceBitmap = rotatedBmp;
			}
			MMLogger.logInfo(TAG, "loadImageToView bitmap.getWidth(), bitmap.getHeight()"+ bitmap.getWidth()+" : "+ bitmap.getHeight());
			imageView.setImageBitmap(rotatedBmp);
			imageView.setVisibility(visibility);
			// Callers pass true whenever the shown image should also become the thumbnail source.
			if(saveAdustedBitmap){
				adjustedBitmap = croppedBitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}

	/**
	 * Only SHOW_PROGRESS returns the shared dialog, made non-cancellable so the user cannot
	 * dismiss it while a task runs.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		switch (id) {
		case SHOW_PROGRESS:
			displayProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			displayProgress.setCancelable(false);
			displayProgress.setCanceledOnTouchOutside(false);
			return displayProgress;
		default:
			return super.onCreateDialog(id);
		}

	}
	/**
	 * Cancels the running task. In crop mode it records the current index in the "ORDER_OF_IMAGE"
	 * preferences (except on re-edit) and finishes as cancelled. In adjust mode it returns to crop
	 * mode and reapplies the saved turns, because onSaveClicked had turned the handles back to the
	 * unrotated frame.
	 */
	@Override
	public void onBackPressed() {
		if (task != null) {
			task.cancel(true);
			MMLogger.logInfo(TAG, "task cancelled "+task.isCancelled());
		}
		if(isCropMode){
			// Re-edit has no capture order to resume, so nothing is stored for it.
			if(navigationFlag == null || (navigationFlag != null && !navigationFlag.equalsIgnoreCase("REEDIT_PAGE"))){
				SharedPreferences orderOfImagePreferences = getSharedPreferences("ORDER_OF_IMAGE", Context.MODE_PRIVATE);
				SharedPreferences.Editor orderOfImgEditor = orderOfImagePreferences.edit();
				orderOfImgEditor.putInt("ORDER_OF_IMAGE_TO_BE_EDITED", orderOfImage);
				orderOfImgEditor.commit();
			}
			resetCropPointValues();
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		else{
			// Drops the preview files made for the adjust stage before returning to crop.
			clearCacheDirectory();
			isCropMode =true;
			rotateIndex = croppedAngle;
			setTitle(getResources().getString(R.string.crop));
			cropLayout.setVisibility(View.VISIBLE);
			adjustLayout.setVisibility(View.GONE);
			croppedBitmap = cropSourceBitmap;
			// Replays the quarter turns one at a time, 1 up to rotateIndex, since each step
			// switches between the portrait and landscape frames; the image itself is then turned
			// in a single step.
			if(rotateIndex != 0){
				int rotateInd = 0;
				while(rotateInd != rotateIndex){
					++rotateInd;
					rotateCropViewHierarchyForRevertCalculations(rotateInd);
				}
				applyMatrix(croppedBitmap, (ImageView)drawableView, (rotateIndex * 90f));
			}
			drawableView.invalidate();
		}
	}

	/**
	 * Recycles both working bitmaps, clears view containers and listeners, empties filePaths and
	 * drops references before the platform teardown.
	 */
	@Override
	protected void onDestroy() {
		bitmapRecycler(croppedBitmap);
		bitmapRecycler(adjustedBitmap);
		if(mImgReadWiteManager != null){
			mImgReadWiteManager = null;
		}
		if(refApplicationManager != null){
			refApplicationManager = null;
		}

		displayProgress = null;
		drawableView = null;
		overlayImageView1 = null;
		cropLayout.removeAllViews();
		cropLayout = null;
		adjustLayout.removeAllViews();
		adjustLayout = null;
		croppingBoundLayout.removeAllViews();
		croppingBoundLayout = null;
		adjustImageLayout.removeAllViews();
		adjustImageLayout = null;

		current_selected_image_order_label = null;
		croppedImageView = null;
		delete.setOnClickListener(null);
		rotate.setOnClickListener(null);
		adjustRotate.setOnClickListener(null);
		adjustDelete.setOnClickListener(null);

		delete = null;
		rotate = null;
		adjustRotate = null;
		adjustDelete = null;
		adjust_seekbar = null;
		if(filePaths != null){
			filePaths.clear();
			filePaths = null;
		}
		if(imageEditActivity == this){
			imageEditActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * Recycles the bitmap if present and requests collection; any exception is ignored.
	 */
	private void bitmapRecycler(Bitmap bitmap){
		try {
			if (bitmap != null) {
				bitmap.recycle();
			}
			System.gc(); // collect garbage
			Runtime.getRuntime().gc(); 
		} catch (Exception e) {
		}  	
	}


	/*
	 * Release all the bitmaps created during Capture and preview
	 */
	public void resetBitmaps() {

		// croppedBitmap and adjustedBitmap may be the same object, since loadImageToView with the
		// flag set assigns one to the other.
		try 
		{
			if(croppedBitmap != null){
				croppedBitmap.recycle();
			}

			if(adjustedBitmap != null){
				adjustedBitmap.recycle();
			}

			System.gc(); // collect garbage
			Runtime.getRuntime().gc();

		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Marks all eight static handle coordinates unset with -1.
	 */
	private void resetCropPointValues(){

		LL_x =-1;
		UL_x = -1;
		UR_x=-1;
		LR_x=-1;
		LL_y=-1;
		UL_y=-1;
		UR_y=-1;
		LR_y=-1;

	}
	/**
	 * Turns the eight border values into four points (x from index i, y from index i+4) and orders
	 * them lower-left, upper-left, upper-right, lower-right before mapping them onto the view.
	 */
	@SuppressLint("NewApi")
	private void showImageWithBorderValues(ArrayList<Integer> borderValues) {

		plotCoordinates = new Point[] {
				new Point((int)(borderValues.get(0)), (int)(borderValues.get(4))),
				new Point((int)(borderValues.get(1)), (int)(borderValues.get(5))),
				new Point((int)(borderValues.get(2)), (int)(borderValues.get(6))),
				new Point((int)(borderValues.get(3)), (int)(borderValues.get(7))),
		};


		// Sorting by x puts the two left corners first and the two right corners last.
		Arrays.sort(plotCoordinates, new PointCmp());       
		// Screen y grows downward, so of the left pair the larger y is the lower-left and goes
		// first. Example: (10,300),(12,20),(390,310),(400,25) sorted by x keeps (10,300) before
		// (12,20).
		if(plotCoordinates[0].y < plotCoordinates[1].y){
			Point temp = new Point(plotCoordinates[0].x, plotCoordinates[0].y);
			plotCoordinates[0].x = plotCoordinates[1].x;
			plotCoordinates[0].y = plotCoordinates[1].y;
			plotCoordinates[1].x = temp.x;
			plotCoordinates[1].y = temp.y;
		}
		// Of the right pair, the smaller y is upper-right and goes third; in the example (390,310)
		// and (400,25) swap, giving upper-right (400,25) and lower-right (390,310).
		if(plotCoordinates[2].y > plotCoordinates[3].y){
			Point temp = new Point(plotCoordinates[3].x, plotCoordinates[3].y);
			plotCoordinates[3].x = plotCoordinates[2].x;
			plotCoordinates[3].y = plotCoordinates[2].y;
			plotCoordinates[2].x = temp.x;
			plotCoordinates[2].y = temp.y;
		}
		drawValues(drawableView);

	}

	/**
	 * Converts the on-screen handles to full-image corners, stores them as boundsOfCurrentImage
	 * and starts the preview of the current file. Rotations are first unwound so the conversion
	 * uses the unrotated portrait frame.
	 */
	protected void onSaveClicked() {

		MMLogger.logInfo(TAG, "image clean type in save ");

		int[] newarray = new int[8];
		ArrayList<Integer> coordinates = new ArrayList<Integer>();

		MMLogger.logInfo(TAG, "bm values before save "+LL_x+","+UL_x+","+UR_x+","+LR_x+","+LL_y+","+UL_y+","+UR_y+","+LR_y);

		// Steps rotateInd upward until it wraps to 0, remapping once per step: from 1 it calls
		// with 2, 3 and 0, which with the first turn makes four quarter turns. At 0 or 4 nothing
		// is done.
		int rotateInd = rotateIndex;
		if(rotateInd == 4){
			rotateInd = 0;
		}
		// After this loop LL_x and the other static fields hold the handles as they would be
		// without rotation.
		while(rotateInd != 0){
			++rotateInd;
			if(rotateInd == 4){
				rotateInd = 0;
			}
			rotateCropViewHierarchyForRevertCalculations(rotateInd);
		}

		Bitmap bima = BitmapFactory.decodeResource(this.getResources(),R.drawable.android_crop_bound_corner);

		// Half the icon size is added back to undo the offset drawValues subtracted when placing
		// the handle.
		final int iconWidth = bima.getWidth() / 2;
		final int iconHeight = bima.getHeight() / 2;

		// Inverse of drawValues: (handle + half icon - offset) * scale. With scale 4, offset 0 and
		// half icon 20, a handle at 230 maps to (230 + 20 - 0) * 4 = 1000 image pixels.
		newarray[0]=(int)((((float)(LL_x + iconWidth) - XoffsetDueToScalingOnOriginalImagePortrait))*scaleFactorOnOriginalImagePortrait);
		newarray[1]=(int)((((float)(UL_x + iconWidth) - XoffsetDueToScalingOnOriginalImagePortrait))*scaleFactorOnOriginalImagePortrait);
		newarray[2]=(int)((((float)(UR_x + iconWidth) - XoffsetDueToScalingOnOriginalImagePortrait))*scaleFactorOnOriginalImagePortrait);
		newarray[3]=(int)((((float)(LR_x + iconWidth) - XoffsetDueToScalingOnOriginalImagePortrait))*scaleFactorOnOriginalImagePortrait);
		newarray[4]=(int)((((float)(LL_y + iconHeight) - YoffsetDueToScalingOnOriginalImagePortrait))*scaleFactorOnOriginalImagePortrait);
		newarray[5]=(int)((((float)(UL_y + iconHeight) - YoffsetDueToScalingOnOriginalImagePortrait))*scaleFactorOnOriginalImagePortrait);
		newarray[6]=(int)((((float)(UR_y + iconHeight) - YoffsetDueToScalingOnOriginalImagePortrait))*scaleFactorOnOriginalImagePortrait);
		newarray[7]=(int)((((float)(LR_y + iconHeight) - YoffsetDueToScalingOnOriginalImagePortrait))*scaleFactorOnOriginalImagePortrait);

		for (int i = 0; i < newarray.length; i++) {
			MMLogger.logInfo(TAG, "newarray[i] "+ newarray[i]);
			coordinates.add(newarray[i]);
		}


		MMLogger.logInfo(TAG, "rotate bm values for process : "+ String.valueOf(coordinates.get(0))+","
				+String.valueOf(coordinates.get(1))+","+String.valueOf(coordinates.get(2))+","+String.valueOf(coordinates.get(3))+
				","+String.valueOf(coordinates.get(4))+","+String.valueOf(coordinates.get(5))+","+String.valueOf(coordinates.get(6))+","+String.valueOf(coordinates.get(7)));
		
		MMLogger.logInfo(TAG, "imageBorderWidth, imageBorderHeight : "+ imageBorderWidth+" : "+imageBorderHeight);
		
		// Corners are passed in the order upper-left, upper-right, lower-left, lower-right, picked
		// from the LL, UL, UR, LR layout by index.
		boundsOfCurrentImage = new Bounds(imageBorderWidth, imageBorderHeight, 
				new Point(coordinates.get(1),coordinates.get(5)), new Point(coordinates.get(2),coordinates.get(6)),
				new Point(coordinates.get(0),coordinates.get(4)), new Point(coordinates.get(3),coordinates.get(7)));

		// The source path is the original file, not the downscaled preview, so bounds are in
		// full-image pixels.
		previewProcess(new File(filePaths.get(orderOfImage)),boundsOfCurrentImage);

	}

	/**
	 * Starts preview rendering of the cropped source into previewFile. The op is 2 for
	 * black-and-white documents and 1 otherwise, and the angle comes from rotateIndex. sourceFile
	 * is set here for later use by fullProcess.
	 */
	private void previewProcess(File pic, Bounds bound){
		// Cancelling without interrupt lets the previous task end on its own while its delegate's
		// onCancelled clears its files.
		if (task != null) {
			task.cancel(false);
		}
		// Removed first so a stale preview from another image cannot be shown.
		previewFile.delete();
		sourceFile = pic;
		int op;
		if(docIsBW){
			op = PreviewProcessingTask.DOC;
		}
		else{
			op = PreviewProcessingTask.PHOTO;
		}
		int angle = 0;
		MMLogger.logInfo(TAG, "rotateIndex : "+ rotateIndex);
		// Quarter turns become the angle the task gets: 1 to 270, 2 to 180, 3 to 90, and 0 or 4 to
		// 0, so each clockwise turn on screen lowers the angle by 90 modulo 360.
		if(rotateIndex ==0 || rotateIndex ==4){
			angle = 0;
		}
		else if(rotateIndex ==1){
			angle = 270;
		}
		else if(rotateIndex ==2){
			angle = 180;
		}
		else if(rotateIndex ==3){
			angle = 90;
		}
		
		PreviewProcessingTask t = new PreviewProcessingTask();
		t.setDelegate(new PreviewProcessingDelegate());
		task = t;
		// The view size from drawValues is sent along with the bounds.
		t.execute(new PreviewProcessingTask.PreviewProcessingRequest(sourceFile, previewFile, op, bound, angle, calculatedWidth, calculatedHeight));

	}

	/**
	 * Starts full processing of sourceFile into the "edited" file for the chosen name, with the
	 * same op and angle rules as the preview plus the chosen binarization level and gamma.
	 */
	private void fullProcess(){

		if(task != null){
			task.cancel(false);
		}

		String resultFileName = null;

		// Re-edit reuses the page's existing file name so its edited file and thumbnail are
		// replaced; the old thumbnail is removed from the memory cache so it is not shown again.
		if(navigationFlag != null && navigationFlag.equalsIgnoreCase("REEDIT_PAGE")) {
			int pagePosInt = getIntent().getIntExtra("pagePosition", 0);
			if(currentJob.documentList.get(documentPosToShowInt).pages != null && !currentJob.documentList.get(documentPosToShowInt).pages.isEmpty()){
				Page currentPage = currentJob.documentList.get(documentPosToShowInt).pages.get(pagePosInt);
				resultFileName = currentPage.fileName;

				refApplicationManager.removeBitmapToMemoryCache(ImageReadWriteManager.getFilePath(resultFileName, "thumbnail"));
				MMLogger.logInfo(getClass().getSimpleName(), "fullProcess : resultFileName PageRe-edit" + resultFileName);
			}
		}
		else{
			// New pages are named by the current time in milliseconds.
			resultFileName = String.valueOf(System.currentTimeMillis());
			MMLogger.logInfo(getClass().getSimpleName(), "fullProcess : resultFileName camera-captured" + resultFileName);
		}

		// resultFile is kept so onCancelled can delete a partly written output.
		final String resultFilePath = ImageReadWriteManager.getFilePath(resultFileName, "edited");
		resultFile = new File(resultFilePath);

		int op;
		if(docIsBW){
			op = FullProcessingTask.DOC;
		}
		else{
			op = FullProcessingTask.PHOTO;
		}

		int angle = 0;
		MMLogger.logInfo(TAG, "rotateIndex : "+ rotateIndex);
		if(rotateIndex ==0 || rotateIndex ==4){
			angle = 0;
		}
		else if(rotateIndex ==1){
			angle = 270;
		}
		else if(rotateIndex ==2){
			angle = 180;
		}
		else if(rotateIndex ==3){
			angle = 90;
		}
		final FullProcessingTask t = new FullProcessingTask();
		t.setDelegate(new FullProcessingDelegate(resultFileName));
		task = t;
		// The last two arguments are fixed values passed unchanged to the task.
		t.execute(new FullProcessingTask.FullProcessingRequest(sourceFile, resultFile, op, 
				angle, binarizationSelectedForCurrentImage, gammaSelectedForCurrentImage, boundsOfCurrentImage, 0.8, 80));
	}

	/**
	 * Portrait values describe the image upright; landscape values describe it after a quarter
	 * turn, with width and height swapped. drawValues fills both.
	 */
	float scaleFactorOnOriginalImagePortrait;
	int XoffsetDueToScalingOnOriginalImagePortrait, YoffsetDueToScalingOnOriginalImagePortrait;
	float scaleFactorOnOriginalImageLandscape;
	int XoffsetDueToScalingOnOriginalImageLandscape, YoffsetDueToScalingOnOriginalImageLandscape;
	//drawing values on the ovrlayImageView
	int calculatedHeight, calculatedWidth, oldH, oldW; 
	Point[] rotatedPlotCoordinates;
	/**
	 * Computes both scale frames for the current view size, then places the handles from
	 * plotCoordinates in the portrait frame. On re-edit it then replays the saved turns.
	 */
	private void drawValues(final ImageView imageview){

		calculatedHeight= imageview.getHeight();
		calculatedWidth= imageview.getWidth();

		MMLogger.logInfo(TAG, "drawValues photo in draw values  "+ photoW+","+photoH);
		MMLogger.logInfo(TAG, "drawValues calculated w h in draw values  "+ calculatedWidth+","+calculatedHeight);

		//portrait orientation calculation
		float w=photoW/calculatedWidth;	
		float h=photoH/calculatedHeight;

		// Scale is the larger of the two ratios so the whole image fits, and the short side gets a
		// centring offset. Photo 2000x1500 in a 500x800 view: w = 4, h = 1.875, so scale 4 and Y
		// offset (800 - 1500/4) / 2 = 212.
		if(w>h){
			scaleFactorOnOriginalImagePortrait=w;
			XoffsetDueToScalingOnOriginalImagePortrait = 0;
			YoffsetDueToScalingOnOriginalImagePortrait = (int) ((float)calculatedHeight - photoH / scaleFactorOnOriginalImagePortrait);
			YoffsetDueToScalingOnOriginalImagePortrait = YoffsetDueToScalingOnOriginalImagePortrait/2;

		}else{
			scaleFactorOnOriginalImagePortrait=h;
			YoffsetDueToScalingOnOriginalImagePortrait = 0;
			XoffsetDueToScalingOnOriginalImagePortrait = (int) ((float)calculatedWidth - photoW / scaleFactorOnOriginalImagePortrait);
			XoffsetDueToScalingOnOriginalImagePortrait = XoffsetDueToScalingOnOriginalImagePortrait/2;
		}

		//Landscape orientation calculation
		w = photoH/calculatedWidth;	
		// Same fit for a quarter turn: in the example w = 1500/500 = 3 and h = 2000/800 = 2.5, so
		// scale 3 and Y offset (int)(800 - 666.7) / 2 = 66.
		h=photoW/calculatedHeight;

		if(w>h){
			scaleFactorOnOriginalImageLandscape = w;
			XoffsetDueToScalingOnOriginalImageLandscape = 0;
			YoffsetDueToScalingOnOriginalImageLandscape = (int) ((float)calculatedHeight - photoW / scaleFactorOnOriginalImageLandscape);
			YoffsetDueToScalingOnOriginalImageLandscape = YoffsetDueToScalingOnOriginalImageLandscape/2;

		}else{
			scaleFactorOnOriginalImageLandscape = h;
			YoffsetDueToScalingOnOriginalImageLandscape = 0;
			XoffsetDueToScalingOnOriginalImageLandscape = (int) ((float)calculatedWidth - photoH / scaleFactorOnOriginalImageLandscape);
			XoffsetDueToScalingOnOriginalImageLandscape = XoffsetDueToScalingOnOriginalImageLandscape/2;
		}

		MMLogger.logInfo(TAG, "drawValues  plotCoordinates "+ plotCoordinates[0].x+","+plotCoordinates[1].x+","+plotCoordinates[2].x+","+plotCoordinates[3].x+","
				+plotCoordinates[0].y+","+plotCoordinates[1].y+","+plotCoordinates[2].y+","+plotCoordinates[3].y);

		// The icon is decoded only to learn its size; it is recycled right after.
		Bitmap bitmapImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.android_crop_bound_corner);

		final int iconWidth = bitmapImage.getWidth() / 2;
		final int iconHeight = bitmapImage.getHeight() / 2;

		// Dispose the bitmapImage variable
		if (bitmapImage != null) {
			bitmapImage.recycle();
		}
		MMLogger.logInfo(TAG, "iconWidth "+ iconWidth+" icon height "+iconHeight);
		// Image point / scale - half icon + offset. In the example, corner x 1000 becomes 1000/4 -
		// 20 + 0 = 230 with a 40-pixel icon.
		LL_x=(int)((plotCoordinates[0].x)/scaleFactorOnOriginalImagePortrait)- iconWidth + XoffsetDueToScalingOnOriginalImagePortrait;
		UL_x=(int)((plotCoordinates[1].x)/scaleFactorOnOriginalImagePortrait)- iconWidth + XoffsetDueToScalingOnOriginalImagePortrait;
		UR_x=(int)((plotCoordinates[2].x)/scaleFactorOnOriginalImagePortrait)- iconWidth + XoffsetDueToScalingOnOriginalImagePortrait;
		LR_x=(int)((plotCoordinates[3].x)/scaleFactorOnOriginalImagePortrait)- iconWidth + XoffsetDueToScalingOnOriginalImagePortrait;
		LL_y=(int)((plotCoordinates[0].y)/scaleFactorOnOriginalImagePortrait) - iconHeight + YoffsetDueToScalingOnOriginalImagePortrait;
		UL_y=(int)((plotCoordinates[1].y)/scaleFactorOnOriginalImagePortrait) - iconHeight + YoffsetDueToScalingOnOriginalImagePortrait;
		UR_y=(int)((plotCoordinates[2].y)/scaleFactorOnOriginalImagePortrait) - iconHeight + YoffsetDueToScalingOnOriginalImagePortrait;
		LR_y=(int)((plotCoordinates[3].y)/scaleFactorOnOriginalImagePortrait) - iconHeight + YoffsetDueToScalingOnOriginalImagePortrait;
		// Re-edit opens with the stored turns, so the handles go through the same per-step
		// remapping as a back press from adjust.
		if(navigationFlag != null && navigationFlag.equalsIgnoreCase("REEDIT_PAGE")){

			if(rotateIndex != 0){
				int rotateInd = 0;
				while(rotateInd != rotateIndex){
					++rotateInd;
					rotateCropViewHierarchyForRevertCalculations(rotateInd);
				}
				applyMatrix(croppedBitmap, (ImageView)drawableView, (rotateIndex * 90f));
			}
		}
		drawableView.invalidate();
	}

	/*function to apply gamma values from the bitmap tha is passed to the function*/
	public Bitmap applyGamma(double gammaValue, Bitmap bitmap) {
		// Builds a 256-entry lookup table and applies it to red, green and blue of every pixel,
		// producing a new ARGB_8888 bitmap; a null input returns null. Color.rgb sets alpha to
		// opaque, so transparency is not carried over.
		if(bitmap !=null){
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

			int[] gammaArray = new int[256];
			for (int i = 0; i < gammaArray.length; ++i) {
				// out = 255 * (in/255)^gamma truncated: for in 128, gamma 2 gives 64 and gamma 0.5
				// gives 180, so gamma above 1 darkens and below 1 lightens.
				gammaArray[i] = (int) (255 * (Math.pow((i / 255.0f), gammaValue)));
			}

			for (int j = 0; j < pixels.length; j++){
				int argb1 = pixels[j];
				int r1 = Color.red(argb1);
				int g1 = Color.green(argb1);
				int b1 = Color.blue(argb1);

				r1 = gammaArray [r1];
				g1 = gammaArray [g1];
				b1 = gammaArray [b1];

				pixels[j] = Color.rgb(r1, g1, b1);
			}
			return  Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		}
		else{
			return null;
		}
	}


	/**
	 * Finishes one image: writes and encodes its thumbnail and edited file, stores the page, then
	 * moves to the next file or to PagesActivity. It keeps the file name chosen in fullProcess.
	 */
	private class FullProcessingDelegate implements AsyncTaskDelegate<FullProcessingTask.FullProcessingRequest, Integer, FullProcessingTask.FullProcessingRequest> {

		String fileName;
		public FullProcessingDelegate(String fName){
			this.fileName = fName;

		}

		@Override
		public void onProgressUpdate(Integer... progresses) {
		}

		@Override
		public void onPostExecute(FullProcessingTask.FullProcessingRequest result) {
			MMLogger.logInfo(TAG, "full process task post execute ");
			task = null;
			if (result != null) {
				try
				{
					MMLogger.logInfo(TAG, "result.getSource().getName() "+ result.getSource().getName());

					// The thumbnail is built from adjustedBitmap, the last adjusted image shown,
					// rather than from the processed file.
					String thumbnailFilePath = ImageReadWriteManager.getFilePath(fileName, "thumbnail");
					createThumbnail(thumbnailFilePath);
					String editedFilePath = ImageReadWriteManager.getFilePath(fileName, "edited");
					
					MMAESEncryption.encodeFile(editedFilePath);

					// Preview files are no longer needed once the edited file exists.
					clearCacheDirectory();

					MMLogger.logInfo(TAG, "get the next image to analyse and process filePaths.size() :"+filePaths.size()+" orderOfImage :"+orderOfImage);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				MMLogger.logError("clean", "Error processing image file");
				showToast("IO Error");
				displayProgress.cancel();
				return;
			}
			// Runs only after processing returned a result, so a page entry is added and the flow
			// advances.
			saveJobToDb(orderOfImage,fileName);
			// Advanced after saving because saveJobToDb reads filePaths at the old index.
			orderOfImage++;
			if(filePaths.size() > orderOfImage){
				MMLogger.logInfo(TAG, "getting next image for analyzing");
				proceedToAnalyseNextImageInList();
			}
			else{
				proceedToPagesActivity();
			}
		}

		/**
		 * Deletes the partial output and the preview so the next attempt starts clean.
		 */
		@Override
		public void onCancelled(FullProcessingTask.FullProcessingRequest result) {
			resultFile.delete();
			previewFile.delete();
		}

		@Override
		public void onPreExecute() {
			displayProgress.setMessage("Processing.. ");
			showDialog(SHOW_PROGRESS);
		}

	}

	/**
	 * Saves a thumbnail made from adjustedBitmap to the given path, then runs encodeFile on it;
	 * failures show a toast and do not stop the flow.
	 */
	public void createThumbnail(String targetThumnailFilePath){
		MMLogger.logInfo(getClass().getSimpleName(), "fullProcess : createThumbnail path" +targetThumnailFilePath );
		ImageReadWriteManager.save(ImageReadWriteManager.getThumbnailFromBitmap(adjustedBitmap), 100, targetThumnailFilePath);
		try {
			MMAESEncryption.encodeFile(targetThumnailFilePath);
		} catch (FileNotFoundException e1) {
			showToast("File Not Found Error");
			e1.printStackTrace();
		} catch (IOException e1) {
			showToast("IO Error");
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; a missing tag, any other value
	 * or a read failure gives 0.
	 */
	public static int getCameraPhotoOrientation(String imagePath){
		int rotate = 0;
		try {
			final File imageFile = new File(imagePath);

			int orientation =new ExifInterface(imageFile.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION , ExifInterface.ORIENTATION_NORMAL );

			MMLogger.logInfo("Image orientation", "Exif orientation: " + orientation);

			MMLogger.logInfo(TAG, "imagePath in image Quality"+imagePath+" imageFile.getAbsolutePath() "+
					imageFile.getAbsolutePath());

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate =  90;
				break;
			}
			MMLogger.logInfo("Image orientation", "Rotate value: " + rotate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rotate;
	}

	/**
	 * Returns the path without its last slash-separated segment: "/a/b/c.jpg" gives "/a/b".
	 */
	public static String getDirectoryPathFromFileName(String filename) {

		String filePath = filename;
		String[] fileParameter = filePath.split("/");
		String fileName  = fileParameter[fileParameter.length - 1];
		MMLogger.logInfo(TAG, "file path "+ filePath);
		String dirPath = filePath.replace("/"+fileName, "");
		MMLogger.logInfo(TAG, "dirPath "+ dirPath);
		return dirPath;
	}

	/**
	 * Orders points by x only; equal x counts as equal, and Arrays.sort keeps such points in input
	 * order.
	 */
	class PointCmp implements Comparator<Point> {
		@Override
		public int compare(Point a, Point b) {
			return a.x < b.x ? -1 : a.x > b.x ? 1 : 0;
		}
	}

	/**
	 * Receives the detected corners, records the image size as photoW/photoH, and plots the
	 * corners; a null result shows an error toast instead.
	 */
	private class AnalysisDelegate implements AsyncTaskDelegate<String, Integer, Bounds> {


		@Override
		public void onProgressUpdate(Integer... progresses) {

		}

		/**
		 * The dialog is cancelled first so it closes whether or not corners were found.
		 */
		@Override
		public void onPostExecute(Bounds result) {
			MMLogger.logInfo(TAG, "post execute of analysis delegate");
			displayProgress.cancel();
			task = null;

			if (result != null) {


				String text = "Corners: " +
						result.getULPoint().x+","+result.getULPoint().y + "|" + result.getURPoint().x+","+ result.getURPoint().y+  "|" +
						result.getLLPoint().x+ ","+result.getLLPoint().y + "|" + result.getLRPoint().x+","+ result.getLRPoint().y+ " Size: " +
						result.getWidth()+"x"+result.getHeight();
				MMLogger.logInfo(TAG, "text "+ text);

				// Flattened as all x values then all y values, in LL, UL, UR, LR order, the same
				// layout the re-edit extras use.
				ArrayList<Integer>	borderValues = new ArrayList<Integer>();
				borderValues.add(result.getLLPoint().x);
				borderValues.add(result.getULPoint().x);
				borderValues.add(result.getURPoint().x);
				borderValues.add(result.getLRPoint().x);
				borderValues.add(result.getLLPoint().y);
				borderValues.add(result.getULPoint().y);
				borderValues.add(result.getURPoint().y);
				borderValues.add(result.getLRPoint().y);

				// The analysed size becomes the full-image size behind every later scale
				// calculation.
				imageBorderWidth = result.getWidth();
				imageBorderHeight = result.getHeight();

				photoW = imageBorderWidth;
				photoH = imageBorderHeight;
				
				MMLogger.logInfo(TAG, "result in draw values  "+ result.getWidth()+","+result.getHeight());

				initialCoordinates = borderValues;

				showImageWithBorderValues(borderValues);
			} else {
				MMLogger.logError(TAG, "Error doing analysis on image file");
				showToast("IO Error");
			}
		}

		@Override
		public void onCancelled(Bounds result) {
		}

		@Override
		public void onPreExecute() {
			displayProgress.setMessage("Analyzing Image..");
			showDialog(SHOW_PROGRESS);
		}
	}

	/**
	 * Shows the rendered preview and switches the screen to the adjust stage, even when rendering
	 * failed.
	 */
	private class PreviewProcessingDelegate implements AsyncTaskDelegate<PreviewProcessingTask.PreviewProcessingRequest, Integer, PreviewProcessingTask.PreviewProcessingRequest> {

		@Override
		public void onProgressUpdate(Integer... progresses) { 

		}

		@Override
		public void onPostExecute(PreviewProcessingTask.PreviewProcessingRequest result) {
			displayProgress.cancel();
			MMLogger.logInfo(TAG, "PreviewProcessingTask post execute ");
			task = null;
			if (result != null) {
				MMLogger.logInfo(TAG, "result.getSource().getName() "+ result.getSource().getName());
				MMLogger.logInfo(TAG, "result.getPreview() path -- "+result.getTarget().getAbsolutePath());
				try {
					// Black-and-white previews come as three level files, and ".md" is shown first
					// to match the seek bar's midpoint.
					if(docIsBW){
						binarizedPreviewFilePath = result.getTarget().getAbsolutePath();
						loadImageToView(croppedImageView, binarizedPreviewFilePath+".md", View.VISIBLE, true);
					}
					else{
						loadImageToView(croppedImageView, result.getTarget().getAbsolutePath(), View.VISIBLE, true);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				MMLogger.logError("clean", "Error processing image file");
				showToast("IO Error");
			}
			// The adjust stage is shown whether or not the preview loaded.
			setTitle(getResources().getString(R.string.adjust));
			cropLayout.setVisibility(View.GONE);
			adjustLayout.setVisibility(View.VISIBLE);
			// Must follow the layout switch, since it resets the seek bar that the adjust layout
			// holds.
			updateUI();
		}

		/**
		 * Removes any partly written preview.
		 */
		@Override
		public void onCancelled(PreviewProcessingTask.PreviewProcessingRequest result) {
			previewFile.delete();
		}

		@Override
		public void onPreExecute() {
			displayProgress.setMessage("Processing.. ");
			showDialog(SHOW_PROGRESS);
		}


	}

	/**
	 * Delete drops the current image; rotate turns it a quarter clockwise, moving the crop handles
	 * in crop mode or turning the preview in adjust mode.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
		case R.id.adjustDelete:
			deletePageInJob(currentJob.id,pagePosition);
			break;
		case R.id.rotate:
		case R.id.adjustRotate:
			MMLogger.logInfo(TAG, "rotateIndex "+ rotateIndex);
			// Wraps 4 to 0 before incrementing, so rotateIndex cycles 1, 2, 3, 4 and never exceeds
			// 4.
			if(rotateIndex == 4){
				rotateIndex = 0;
			}
			++rotateIndex;
			if(isCropMode){

				// Only crop-mode turns are recorded as the page rotation, with 4 stored as 0.
				croppedAngle = rotateIndex;

				if(croppedAngle == 4){
					croppedAngle = 0;
				}
				rotateCropViewHierarchy(rotateIndex);
				drawableView.invalidate();
			}
			else if(!isCropMode){
				// In adjust mode rotateIndex still advances, so the angle sent to fullProcess
				// includes these turns.
				rotateAdjustViewHierarchy();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the shown preview by 90 degrees. For colour documents croppedBitmap is also turned so
	 * later gamma changes work on the turned image; for black-and-white documents the three level
	 * files on disk are turned so switching levels keeps the orientation.
	 */
	@SuppressLint("NewApi")
	private void rotateAdjustViewHierarchy() {
		if(croppedBitmap != null){
			// applyMatrix turns the bitmap currently displayed, which may already hold a gamma
			// adjustment, and stores it in adjustedBitmap.
			applyMatrix(((BitmapDrawable) croppedImageView.getDrawable()).getBitmap(), croppedImageView, 90f);

			// The colour branch then turns croppedBitmap and sets adjustedBitmap to a copy of it
			// with the selected gamma applied.
			if(!docIsBW){
				Matrix matrix = new Matrix();
				matrix.postRotate(90f);
				croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);
				adjustedBitmap = applyGamma(gammaSelectedForCurrentImage, croppedBitmap);
			}
			else{
				//If original doc is BW, its binarization is to be rotated
				if(binarizedPreviewFilePath != null && !binarizedPreviewFilePath.trim().equals("")){
					// Each level file is rewritten in place, so every extra turn adds another 90
					// degrees to all three.
					RotateImageFileBy90Degree(binarizedPreviewFilePath+".lo");
					RotateImageFileBy90Degree(binarizedPreviewFilePath+".md");
					RotateImageFileBy90Degree(binarizedPreviewFilePath+".hi");
				}
			}
		}
	}



	/**
	 * Decodes the file, turns it 90 degrees clockwise and overwrites it as JPEG at quality 85;
	 * write errors are printed only.
	 */
	private void RotateImageFileBy90Degree(String filePath){
		Bitmap bmp = BitmapFactory.decodeFile(filePath);

		Matrix matrix = new Matrix();
		matrix.postRotate(90f);

		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(filePath);
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the handles for one clockwise quarter turn: converts them to image pixels in the
	 * current frame, rotates them about the image centre, maps them back to the view in the other
	 * frame, and shows the image turned by rotateIndex * 90 degrees.
	 */
	private void rotateCropViewHierarchy(int rotateIndex) {

		MMLogger.logInfo(TAG,"rotateCropViewHierarchy rotateIndex : "+rotateIndex);

		int XoffsetDueToScalingBefore, YoffsetDueToScalingBefore, XoffsetDueToScalingAfter, YoffsetDueToScalingAfter;
		float scaleFactorOnOriginalImageBefore, scaleFactorOnOriginalImageAfter;

		// Odd turns go from portrait to landscape frame, even turns from landscape back to
		// portrait.
		if(rotateIndex == 1 || rotateIndex == 3){
			XoffsetDueToScalingBefore = XoffsetDueToScalingOnOriginalImagePortrait;
			YoffsetDueToScalingBefore = YoffsetDueToScalingOnOriginalImagePortrait;
			scaleFactorOnOriginalImageBefore = scaleFactorOnOriginalImagePortrait;
			XoffsetDueToScalingAfter = XoffsetDueToScalingOnOriginalImageLandscape;
			YoffsetDueToScalingAfter = YoffsetDueToScalingOnOriginalImageLandscape;
			scaleFactorOnOriginalImageAfter = scaleFactorOnOriginalImageLandscape;
		}
		else{
			XoffsetDueToScalingBefore = XoffsetDueToScalingOnOriginalImageLandscape;
			YoffsetDueToScalingBefore = YoffsetDueToScalingOnOriginalImageLandscape;
			scaleFactorOnOriginalImageBefore = scaleFactorOnOriginalImageLandscape;
			XoffsetDueToScalingAfter = XoffsetDueToScalingOnOriginalImagePortrait;
			YoffsetDueToScalingAfter = YoffsetDueToScalingOnOriginalImagePortrait;
			scaleFactorOnOriginalImageAfter = scaleFactorOnOriginalImagePortrait;
		}

		Bitmap bitmapImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.android_crop_bound_corner);

		final int iconWidth = bitmapImage.getWidth() / 2;
		final int iconHeight = bitmapImage.getHeight() / 2;

		MMLogger.logInfo(TAG,"rotateCropViewHierarchy before rotate : (" + UL_x + "," + UL_y + ")(" + UR_x + "," + UR_y + ")(" + LL_x + "," + LL_y + ")(" + LR_x + "," + LR_y + ")");

		// Inverse of the drawValues mapping in the "before" frame, the same formula onSaveClicked
		// uses.
		Point ll = new Point((int)((LL_x + iconWidth - XoffsetDueToScalingBefore) * scaleFactorOnOriginalImageBefore),
				(int)((LL_y + iconHeight - YoffsetDueToScalingBefore) * scaleFactorOnOriginalImageBefore));
		Point ul = new Point((int)((UL_x + iconWidth - XoffsetDueToScalingBefore) * scaleFactorOnOriginalImageBefore),
				(int)((UL_y + iconHeight - YoffsetDueToScalingBefore) * scaleFactorOnOriginalImageBefore));
		Point ur = new Point((int)((UR_x + iconWidth - XoffsetDueToScalingBefore) * scaleFactorOnOriginalImageBefore),
				(int)((UR_y + iconHeight - YoffsetDueToScalingBefore) * scaleFactorOnOriginalImageBefore));
		Point lr = new Point((int)((LR_x + iconWidth - XoffsetDueToScalingBefore) * scaleFactorOnOriginalImageBefore),
				(int)((LR_y + iconHeight - YoffsetDueToScalingBefore)  * scaleFactorOnOriginalImageBefore));

		Point[] newSelectedPoint = {ll, ul, ur, lr};

		// The pivot is half the image's current width: photoH after an odd turn begins in
		// portrait? No—before an odd turn the upright width is photoW, but the rotation helper
		// gives x' = 2 * pivot - y, so the pivot must be half the new width, photoH. Example for a
		// 2000x1500 photo: (1000, 300) becomes (1500 - 300, 1000) = (1200, 1000).
		if(rotateIndex == 1 || rotateIndex == 3){
			rotatedPlotCoordinates = rotateBoundPointsClockWiseBy90Degree(newSelectedPoint, (int)photoH/2);
		}
		else{
			rotatedPlotCoordinates = rotateBoundPointsClockWiseBy90Degree(newSelectedPoint, (int)photoW/2);
		}
		// The image is turned from the unrotated croppedBitmap by the full angle, not by 90 from
		// the previous view.
		applyMatrix(croppedBitmap, (ImageView)drawableView, (rotateIndex * 90f));

		// Points keep their LL, UL, UR, LR labels through the turn, so after a turn the value in
		// LL_x may no longer be the visual lower-left; onSaveClicked's unwind returns them to
		// matching places.
		LL_x=(int)((rotatedPlotCoordinates[0].x)/scaleFactorOnOriginalImageAfter)- iconWidth + XoffsetDueToScalingAfter;
		UL_x=(int)((rotatedPlotCoordinates[1].x)/scaleFactorOnOriginalImageAfter)- iconWidth + XoffsetDueToScalingAfter;
		UR_x=(int)((rotatedPlotCoordinates[2].x)/scaleFactorOnOriginalImageAfter)- iconWidth + XoffsetDueToScalingAfter;
		LR_x=(int)((rotatedPlotCoordinates[3].x)/scaleFactorOnOriginalImageAfter)- iconWidth + XoffsetDueToScalingAfter;
		LL_y=(int)((rotatedPlotCoordinates[0].y)/scaleFactorOnOriginalImageAfter) - iconHeight + YoffsetDueToScalingAfter;
		UL_y=(int)((rotatedPlotCoordinates[1].y)/scaleFactorOnOriginalImageAfter) - iconHeight + YoffsetDueToScalingAfter;
		UR_y=(int)((rotatedPlotCoordinates[2].y)/scaleFactorOnOriginalImageAfter) - iconHeight + YoffsetDueToScalingAfter;
		LR_y=(int)((rotatedPlotCoordinates[3].y)/scaleFactorOnOriginalImageAfter) - iconHeight + YoffsetDueToScalingAfter;

		MMLogger.logInfo(TAG,"rotateCropViewHierarchy after rotate : (" + UL_x + "," + UL_y + ")(" + UR_x + "," + UR_y + ")(" + LL_x + "," + LL_y + ")(" + LR_x + "," + LR_y + ")");
	}


	/**
	 * Same handle remapping as rotateCropViewHierarchy but without changing the image or
	 * redrawing; used to replay or unwind turns before a single image update.
	 */
	private void rotateCropViewHierarchyForRevertCalculations(int rotateIndex) {

		int XoffsetDueToScalingBefore, YoffsetDueToScalingBefore, XoffsetDueToScalingAfter, YoffsetDueToScalingAfter;
		float scaleFactorOnOriginalImageBefore, scaleFactorOnOriginalImageAfter;

		if(rotateIndex == 1 || rotateIndex == 3){
			XoffsetDueToScalingBefore = XoffsetDueToScalingOnOriginalImagePortrait;
			YoffsetDueToScalingBefore = YoffsetDueToScalingOnOriginalImagePortrait;
			scaleFactorOnOriginalImageBefore = scaleFactorOnOriginalImagePortrait;
			XoffsetDueToScalingAfter = XoffsetDueToScalingOnOriginalImageLandscape;
			YoffsetDueToScalingAfter = YoffsetDueToScalingOnOriginalImageLandscape;
			scaleFactorOnOriginalImageAfter = scaleFactorOnOriginalImageLandscape;
		}
		else{
			XoffsetDueToScalingBefore = XoffsetDueToScalingOnOriginalImageLandscape;
			YoffsetDueToScalingBefore = YoffsetDueToScalingOnOriginalImageLandscape;
			scaleFactorOnOriginalImageBefore = scaleFactorOnOriginalImageLandscape;
			XoffsetDueToScalingAfter = XoffsetDueToScalingOnOriginalImagePortrait;
			YoffsetDueToScalingAfter = YoffsetDueToScalingOnOriginalImagePortrait;
			scaleFactorOnOriginalImageAfter = scaleFactorOnOriginalImagePortrait;
		}

		Bitmap bitmapImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.android_crop_bound_corner);

		final int iconWidth = bitmapImage.getWidth() / 2;
		final int iconHeight = bitmapImage.getHeight() / 2;
		MMLogger.logInfo(TAG,"rotateCropViewHierarchy before rotate : (" + UL_x + "," + UL_y + ")(" + UR_x + "," + UR_y + ")(" + LL_x + "," + LL_y + ")(" + LR_x + "," + LR_y + ")");

		Point ll = new Point((int)((LL_x + iconWidth - XoffsetDueToScalingBefore) * scaleFactorOnOriginalImageBefore),
				(int)((LL_y + iconHeight - YoffsetDueToScalingBefore) * scaleFactorOnOriginalImageBefore));
		Point ul = new Point((int)((UL_x + iconWidth - XoffsetDueToScalingBefore) * scaleFactorOnOriginalImageBefore),
				(int)((UL_y + iconHeight - YoffsetDueToScalingBefore) * scaleFactorOnOriginalImageBefore));
		Point ur = new Point((int)((UR_x + iconWidth - XoffsetDueToScalingBefore) * scaleFactorOnOriginalImageBefore),
				(int)((UR_y + iconHeight - YoffsetDueToScalingBefore) * scaleFactorOnOriginalImageBefore));
		Point lr = new Point((int)((LR_x + iconWidth - XoffsetDueToScalingBefore) * scaleFactorOnOriginalImageBefore),
				(int)((LR_y + iconHeight - YoffsetDueToScalingBefore)  * scaleFactorOnOriginalImageBefore));

		Point[] newSelectedPoint = {ll, ul, ur, lr};

		if(rotateIndex == 1 || rotateIndex == 3){
			rotatedPlotCoordinates = rotateBoundPointsClockWiseBy90Degree(newSelectedPoint, (int)photoH/2);
		}
		else{
			rotatedPlotCoordinates = rotateBoundPointsClockWiseBy90Degree(newSelectedPoint, (int)photoW/2);
		}
		LL_x=(int)((rotatedPlotCoordinates[0].x)/scaleFactorOnOriginalImageAfter)- iconWidth + XoffsetDueToScalingAfter;
		UL_x=(int)((rotatedPlotCoordinates[1].x)/scaleFactorOnOriginalImageAfter)- iconWidth + XoffsetDueToScalingAfter;
		UR_x=(int)((rotatedPlotCoordinates[2].x)/scaleFactorOnOriginalImageAfter)- iconWidth + XoffsetDueToScalingAfter;
		LR_x=(int)((rotatedPlotCoordinates[3].x)/scaleFactorOnOriginalImageAfter)- iconWidth + XoffsetDueToScalingAfter;
		LL_y=(int)((rotatedPlotCoordinates[0].y)/scaleFactorOnOriginalImageAfter) - iconHeight + YoffsetDueToScalingAfter;
		UL_y=(int)((rotatedPlotCoordinates[1].y)/scaleFactorOnOriginalImageAfter) - iconHeight + YoffsetDueToScalingAfter;
		UR_y=(int)((rotatedPlotCoordinates[2].y)/scaleFactorOnOriginalImageAfter) - iconHeight + YoffsetDueToScalingAfter;
		LR_y=(int)((rotatedPlotCoordinates[3].y)/scaleFactorOnOriginalImageAfter) - iconHeight + YoffsetDueToScalingAfter;

		MMLogger.logInfo(TAG,"rotateCropViewHierarchy after rotate : (" + UL_x + "," + UL_y + ")(" + UR_x + "," + UR_y + ")(" + LL_x + "," + LL_y + ")(" + LR_x + "," + LR_y + ")");
	}

	/**
	 * Shows inputBitmap turned by the given angle, stores the turned copy in adjustedBitmap, makes
	 * the view visible and closes the progress dialog if it is showing; a null bitmap does
	 * nothing.
	 */
	private void applyMatrix(Bitmap inputBitmap, ImageView targetImgView,float rotateAngle){
		if(inputBitmap != null){
			targetImgView.setVisibility(View.VISIBLE);

			int bmpWidth = inputBitmap.getWidth();
			int bmpHeight = inputBitmap.getHeight();
			MMLogger.logInfo(TAG,"rotateAngle "+ rotateAngle);
			MMLogger.logInfo(TAG,"bmpWidth "+ bmpWidth+ "bmpHeight "+ bmpHeight);
			Matrix matrix = new Matrix();
			matrix.postRotate(rotateAngle);
			Bitmap resizedBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
			// Every rotation therefore changes the thumbnail source used by createThumbnail.
			adjustedBitmap = resizedBitmap;
			targetImgView.setImageBitmap(null);
			Drawable d =  new BitmapDrawable(getResources(), resizedBitmap);
			targetImgView.setImageDrawable(d);
			// This is how the dialog from onCreate closes when a stored rotation is reapplied.
			if(displayProgress != null && displayProgress.isShowing()){
				displayProgress.cancel();
			}
		}
	}

	/**
	 * Rotates each point 90 degrees clockwise in screen coordinates about (newOrigin, newOrigin):
	 * shift, map (x, y) to (-y, x), shift back. The input points are changed in place, and a null
	 * or empty array returns null. With origin 100, (150, 120) becomes (80, 150).
	 */
	private Point[] rotateBoundPointsClockWiseBy90Degree(Point[] inputPointArray, int newOrigin){
		Point resultPoint[] = null;
		MMLogger.logInfo(TAG,"rotateBoundPointsClockWiseBy90Degree newOrigin "+newOrigin); // newOrigin is half of an image dimension

		if(inputPointArray != null && inputPointArray.length > 0){
			resultPoint = new Point[4];  
			for(int i =0; i<inputPointArray.length;i++){
				MMLogger.logInfo(TAG,"rotateBoundPointsClockWiseBy90Degree original point "+ inputPointArray[i].x+","+inputPointArray[i].y);
				resultPoint[i] = new Point(0,0);
				// The input points are changed in place, so callers must not reuse the array after
				// the call.
				inputPointArray[i].x = inputPointArray[i].x - newOrigin;
				inputPointArray[i].y = inputPointArray[i].y - newOrigin;

				MMLogger.logInfo(TAG,"rotateBoundPointsClockWiseBy90Degree shifted original point "+ inputPointArray[i].x+","+inputPointArray[i].y);
				// With y pointing down, (x, y) to (-y, x) sends right to down, a clockwise turn on
				// screen.
				resultPoint[i].x = -inputPointArray[i].y;
				resultPoint[i].y = inputPointArray[i].x;

				MMLogger.logInfo(TAG,"rotateBoundPointsClockWiseBy90Degree shifted result point "+ resultPoint[i].x+","+resultPoint[i].y);
				// Shifting back by the same origin gives x' = 2 * origin - y and y' = x, which
				// with origin at half the new width is the standard clockwise remap of an image.
				resultPoint[i].x=	resultPoint[i].x + newOrigin;
				resultPoint[i].y =resultPoint[i].y + newOrigin;

				MMLogger.logInfo(TAG,"rotateBoundPointsClockWiseBy90Degree result point "+ resultPoint[i].x+","+resultPoint[i].y);

			}
		}
		return resultPoint;
	}

}
