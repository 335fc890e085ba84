/*
 * Shows the pages of one document in a job as a drag-and-drop grid, where the user can reorder,
 * delete, re-edit or add pages. onCreate reads the job id and document index from the launching
 * intent and starts an asynchronous GetJob request. getJobHandler receives the result, stores it
 * in currentJob and builds the adapter. Delete and reorder events come back from the adapter
 * through pageItemHandler and become DeletePage or UpdatePageSquence requests.
 * pageOperationHandler then drops the adapter and fetches the job again, so the grid is rebuilt
 * from the stored job. The action button saves the job and moves on to DocumentsActivity.
 */
package com.cymelia.courier.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelperBase;
import com.cymelia.courier.adapter.PagesAdapter;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.imagemanager.ApplicationManager;
import com.cymelia.courier.imageprocess.Bounds;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.Page;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.UIWorkarounds;
import com.cymelia.courier.view.CustomDialog;
import com.cymelia.courier.view.PagesDragNDropGridView;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.ArrayList;
import java.util.List;

public class PagesActivity extends AbstractActivity implements AdapterView.OnItemClickListener {

   /**
    * Set by initUIAfterGettingJob: true when a blank trailing Page was appended as the add-page
    * cell, false when the document already holds 20 or more pages.
    */
   public static boolean ADDED_PAGE = false;
   /**
    * The most recently created instance, returned by getInstance and reassigned on every onCreate.
    */
   private static PagesActivity galleryActivity;
   LinearLayout BackgroundLayout;
   private TextView mLimitationJobsTxt, mNoJobsTxt, mDocumentTypeValue;
   private PagesAdapter mAdapter;
   private PagesDragNDropGridView mPagesGridView;
   private String navigationFlag;
   private ProgressDialog displayProgress;
   private ApplicationManager refApplicationManager;
   /**
    * Index into currentJob.documentList of the document whose pages are shown; it stays 0 when the
    * intent has no extras or lacks this extra.
    */
   private int documentPosToShowInt = 0;
   /**
    * Copy of the shown document's pages, plus the blank add-page entry when there is room; the
    * adapter works on this copy, not on the job's own list.
    */
   private List<Page> pagesList;
   private StyleManager styleManager = StyleManager.getShared();
   /**
    * To know whether the pages screen was auto-launched from the auto activity.
    */
   private String autoLaunchFlag;
   
   public static PagesActivity getInstance() {
      return galleryActivity;
   }

   /**
    * Sets up the views in initUI before getJob starts the fetch, so the grid and the document type
    * label exist when initUIAfterGettingJob fills them from the asynchronous result.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (galleryActivity != null) {
         galleryActivity = null;
      }
      galleryActivity = PagesActivity.this;
      refApplicationManager = ((ApplicationManager) getApplicationContext());
      if (this.getIntent().getExtras() != null) {
         navigationFlag = this.getIntent().getStringExtra("NAVIGATION_FROM");
         documentPosToShowInt = this.getIntent().getIntExtra("CURRNTLY_SELECTED_DOCUMENT_POS", 0);
         autoLaunchFlag = this.getIntent().getStringExtra("AUTO_LAUNCH");
      }
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      setContentView(R.layout.xerox_pages);
      setTitle(R.string.Pages);
      initUI();
      getJob();
      ((ActionBarHelperBase) getActionBarHelper()).setHome(true);
      styleManager.setStyleManagerIfStyleIsNull(getApplicationContext());
      if (MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
         dynamicUI_GalleryActivity(styleManager.imagePath);
      }
      
      // Prints heap figures to standard output in megabytes; mb is 1048576 bytes, so for example
      // 52428800 used bytes prints as 50.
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

   /**
    * Applies the generic build's styles from the given image path to the text views and the page
    * container background. It is only called for GENERIC builds, so BackgroundLayout can stay
    * null, which is why onDestroy checks it.
    */
   private void dynamicUI_GalleryActivity(String unzipingPath) {
      styleManager.ApplyStyle(mLimitationJobsTxt, "textColorObject", unzipingPath);
      styleManager.ApplyStyle(mNoJobsTxt, "textColorObject", unzipingPath);
      BackgroundLayout = (LinearLayout) findViewById(R.id.pages_container);
      styleManager.ApplyStyle(BackgroundLayout, "AppBackgroundObject", unzipingPath);
   }

   @SuppressLint("HandlerLeak")
   private void getJob() {
      MMRequestJob jobRequest = new MMRequestJob();
      jobRequest.jobId = this.getIntent().getStringExtra("job_id");
      jobRequest.requestDelegate = new JobBuilder();
      jobRequest.requestType = JobBuilder.MMRequestJobType.GetJob;
      // The request runs off the UI thread, and getJobHandler later receives the MMDataResult in
      // msg.obj.
      new MMDataApiAsyncTask(false, getApplicationContext(), getJobHandler, null).execute(jobRequest);
   }

   private Handler getJobHandler = new Handler() {
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         processGetJob((MMDataResult<Job>) msg.obj);
      }
   };

   private void processGetJob(MMDataResult<Job> result) {
      currentJob = result.theData;
      initUIAfterGettingJob();
   }

   /**
    * Builds the grid only when no adapter exists; pageOperationHandler clears mAdapter before
    * refetching so the grid is rebuilt. Example: a document with 3 pages yields a 4-item list
    * whose last item is an empty Page used as the add-page cell; with 20 pages no cell is added.
    */
   private void initUIAfterGettingJob() {
      if (currentJob != null && mAdapter == null && mDocumentTypeValue != null
              && currentJob.documentList != null && !currentJob.documentList.isEmpty()) {
         pagesList = new ArrayList<Page>(currentJob.documentList.get(documentPosToShowInt).pages);
         if (pagesList != null && pagesList.size() < 20) {
            pagesList.add(new Page());
            ADDED_PAGE = true;
         } else {
            ADDED_PAGE = false;
         }
         mAdapter = new PagesAdapter(mPagesGridView, this, pagesList, currentJob.id, pageItemHandler);
         mPagesGridView.setAdapter(mAdapter);
         if(currentJob.documentList.get(documentPosToShowInt).typeName != null) {
            mDocumentTypeValue.setText(currentJob.documentList.get(documentPosToShowInt).typeName);
         }
      }
   }

   private void initUI() {
      displayProgress = new ProgressDialog(this);
      mPagesGridView = (PagesDragNDropGridView) findViewById(R.id.xerox_gallery_list);
      mPagesGridView.setCurrentActivityRef(this);
      mPagesGridView.setOnItemClickListener(this);
      // In case, to show the message while there is no scanning done
      mNoJobsTxt = (TextView) findViewById(R.id.xerox_gallery_no_results_found_txt);
      mDocumentTypeValue = (TextView) findViewById(R.id.document_type_name);
      UIWorkarounds.setOverscrollFooter(mPagesGridView,null);
   }

   /**
    * Dispatches adapter events by msg.arg1. A value of 0 carries the page position as an Integer
    * in msg.obj and a thumbnail path in the data Bundle. A value of 1 carries an int[] of {from,
    * to} drag positions. Other values are ignored.
    */
   private Handler pageItemHandler = new Handler() {
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         switch (msg.arg1) {
         case PagesAdapter.PAGE_DELETE_INT:
            MMLogger.logInfo("pageItemHandler,0", "pageItemHandler" + msg.obj);
            ensurePageDeletion(msg);
            break;
         case PagesAdapter.PAGE_SEQUENCE_UPDATE_INT:
            MMLogger.logInfo("pageItemHandler,1", "pageItemHandler" + msg.obj);
            updatePageSequence((int[]) msg.obj);
            break;
         default:
            break;
         }
      }
   };

   /**
    * Asks for confirmation before deleting, numbering the page from one, so position 2 shows as
    * page 3. The yes button is wired as the negative button; only it marks the document and job as
    * edited and deletes. The dialog cannot be cancelled, so the user must pick a button.
    */
   protected void ensurePageDeletion(Message msg) {
      final int position = (Integer) msg.obj;
      Bundle imageData = msg.getData();
      final String deletePageThumnailBitmapPath = imageData.getString(PagesAdapter.DELETE_THUMBNAIL_KEY);
      CustomDialog.Builder builder = new CustomDialog.Builder(this);
      builder.setTitle(R.string.page_remove_alert_title);
      builder.setMessage(getString(R.string.page_remove_alert_message) + " " + String.valueOf(position + 1) + "?");
      builder.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            currentJob.documentList.get(documentPosToShowInt).isDocEdited = true;
            currentJob.isJobEditing = true;
            deletePage(position, deletePageThumnailBitmapPath);
         }
      });
      builder.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });
      CustomDialog dialog = builder.create();
      dialog.setCancelable(false);
      dialog.show();
   }

   /**
    * Sends a reorder request for the shown document: dragDropArray[0] is the original position and
    * dragDropArray[1] the drop position.
    */
   private void updatePageSequence(int[] dragDropArray) {
      MMRequestJob request = new MMRequestJob();
      request.requestDelegate = new JobBuilder();
      request.requestType = JobBuilder.MMRequestJobType.UpdatePageSquence;
      request.jobId = currentJob.id;
      request.fromPosition = dragDropArray[0];
      request.toPosition = dragDropArray[1];
      request.documentPosition = documentPosToShowInt;
      new MMDataApiAsyncTask(false, getApplicationContext(), pageOperationHandler, null).execute(request);
   }

   /**
    * Completion handler shared by delete and reorder. Clearing mAdapter lets initUIAfterGettingJob
    * build a fresh adapter from the refetched job; otherwise that method would skip the rebuild
    * and keep the old pages.
    */
   private Handler pageOperationHandler = new Handler() {
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         mAdapter = null;
         getJob();
      }
   };

   /**
    * Evicts the page's cached thumbnail before sending the delete request, so the memory cache no
    * longer holds a bitmap for the removed page.
    */
   private void deletePage(int pagePosition, String thumbnailPath) {
      refApplicationManager.removeBitmapToMemoryCache(thumbnailPath);
      currentJob.documentList.get(documentPosToShowInt).isDocEdited = true;
      currentJob.isJobEditing = true;
      deletePageInJob(currentJob.id, pagePosition);
   }

   private void deletePageInJob(String jobId, int pagePosition) {
      MMRequestJob request = new MMRequestJob();
      request.requestDelegate = new JobBuilder();
      request.requestType = JobBuilder.MMRequestJobType.DeletePage;
      request.jobId = jobId;
      // The Page is taken from the job's own list, so pagePosition must index a real page and
      // never the add-page cell.
      request.page = currentJob.documentList.get(documentPosToShowInt).pages.get(pagePosition);
      request.pagePosition = pagePosition;
      request.documentPosition = documentPosToShowInt;
      new MMDataApiAsyncTask(false, getApplicationContext(), pageOperationHandler, null).execute(request);
   }

   /**
    * Reuses the recipients menu layout; in GENERIC builds the action button is styled from
    * styleManager.imagePath.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.recipients_menu, menu);
      if (MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {
         MenuItem titleBarActionButton = menu.findItem(R.id.title_bar_action_button);
         styleManager.ApplyStyleMenuItem(titleBarActionButton, "nextActionbarSelectorObject",
                 styleManager.imagePath);
      }
      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Saves currentJob; saveJobHandler then opens DocumentsActivity.
    */
   private void saveJob() {
      MMRequestSaveJob request = new MMRequestSaveJob();
      request.requestDelegate = new JobBuilder();
      request.requestType = JobBuilder.MMRequestJobType.SaveJob;
      request.job = currentJob;
      new MMDataApiAsyncTask(false, getApplicationContext(), saveJobHandler, null).execute(request);
   }

   /**
    * Sends the same SaveJob request but with no handler, so no result comes back to this activity.
    */
   private void saveJobForEditUpdate() {
      MMRequestSaveJob request = new MMRequestSaveJob();
      request.requestDelegate = new JobBuilder();
      request.requestType = JobBuilder.MMRequestJobType.SaveJob;
      request.job = currentJob;
      new MMDataApiAsyncTask(false, getApplicationContext(), null, null).execute(request);
   }

   private Handler saveJobHandler = new Handler() {
      @SuppressLint("HandlerLeak")
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         startDocumentsActivity();
      }
   };

   /**
    * The action button does nothing until a job has loaded. If the shown document has no pages, an
    * alert is shown and nothing is saved. When documentList is null or empty, the save still runs.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case R.id.title_bar_action_button:
         MMLogger.logInfo(this.getClass().getSimpleName(), "############# currentJob : " + currentJob);
         if (currentJob != null) {
            if (null != currentJob.documentList && !currentJob.documentList.isEmpty()
                    && currentJob.documentList.get(documentPosToShowInt).pages.isEmpty()) {
               showAlertDialog(getString(R.string.no_scanned_pages));
            } else {
               saveJob();
            }
         }
         break;
      }
      return super.onOptionsItemSelected(item);
   }

   /**
    * Passes on the job id and the auto-launch marker, clears activities above DocumentsActivity
    * and finishes this one, so back does not return here.
    */
   private void startDocumentsActivity() {
      Intent intent = new Intent(getApplicationContext(), DocumentsActivity.class);
      intent.putExtra("NAVIGATION_FROM", "INTENT_FROM_PAGES_ACTIVITY");
      if (autoLaunchFlag != null
              && autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")) {
         intent.putExtra("AUTO_LAUNCH", "INTENT_FROM_AUTO_ACTIVITY");
      }
      intent.putExtra("job_id", this.getIntent().getStringExtra("job_id"));
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
   }

   /**
    * A position equal to the document's page count is the add-page cell, which exists only below
    * 20 pages. Example: with 3 pages, positions 0 to 2 open ImageEditActivity for that page and
    * position 3 opens CameraActivity to add a page.
    */
   @Override
   public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      Intent intent;
      if (position == currentJob.documentList.get(documentPosToShowInt).pages.size()) {
         // Clears images already captured by a live CameraActivity before a new capture starts for
         // this document.
         if (CameraActivity.getInstance() != null) {
            CameraActivity.getInstance().resetCapturedImageArray();
         }
         intent = new Intent(getApplicationContext(), CameraActivity.class);
         intent.putExtra("NAVIGATION_FROM", "ADD_PAGE");
         if (autoLaunchFlag != null
                 && autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")) {
            intent.putExtra("AUTO_LAUNCH",
                    "INTENT_FROM_AUTO_ACTIVITY");
         }
         intent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", documentPosToShowInt);
         intent.putExtra("job_id", this.getIntent().getStringExtra("job_id"));
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(intent);
         finish();
      } else {
         ArrayList<String> imageFilepath = new ArrayList<String>();
         Page page = (Page) adapterView.getItemAtPosition(position);
         imageFilepath.add(page.originalFilePath);
         intent = new Intent(getApplicationContext(), ImageEditActivity.class);
         // Re-editing marks the document and job as edited before the edit screen opens.
         currentJob.documentList.get(documentPosToShowInt).isDocEdited = true;
         currentJob.isJobEditing = true;
         intent.putExtra("NAVIGATION_FROM", "REEDIT_PAGE");
         intent.putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", documentPosToShowInt);
         if (autoLaunchFlag != null
                 && autoLaunchFlag.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")) {
            intent.putExtra("AUTO_LAUNCH",
                    "INTENT_FROM_AUTO_ACTIVITY");
         }
         intent.putExtra("job_id", this.getIntent().getStringExtra("job_id"));
         intent.putExtra("job_id", this.getIntent().getStringExtra("job_id"));
         intent.putExtra("pagePosition", position);
         intent.putExtra("file_path", imageFilepath);
         // Crop size, corner points and rotation are sent only when the page has saved bounds;
         // otherwise the editor gets only the file path and position.
         if (page.metaData.bounds != null) {
            intent.putExtra("bound_height", page.metaData.bounds.getHeight());
            intent.putExtra("bound_width", page.metaData.bounds.getWidth());
            intent.putIntegerArrayListExtra("corner_points", getCropPointsList(page.metaData.bounds));
            intent.putExtra("rotation", page.metaData.rotation);
         }
         startActivity(intent);
      }
   }

   /**
    * Flattens the four corners into eight ints: the x values of lower-left, upper-left,
    * upper-right and lower-right at indexes 0 to 3, then their y values in the same order at 4 to
    * 7. So indexes i and i+4 belong to the same corner.
    */
   private ArrayList<Integer> getCropPointsList(Bounds oldSavedBounds) {
      ArrayList<Integer> borderValues = new ArrayList<Integer>();
      borderValues.add(oldSavedBounds.getLLPoint().x);
      borderValues.add(oldSavedBounds.getULPoint().x);
      borderValues.add(oldSavedBounds.getURPoint().x);
      borderValues.add(oldSavedBounds.getLRPoint().x);
      borderValues.add(oldSavedBounds.getLLPoint().y);
      borderValues.add(oldSavedBounds.getULPoint().y);
      borderValues.add(oldSavedBounds.getURPoint().y);
      borderValues.add(oldSavedBounds.getLRPoint().y);
      return borderValues;
   }

   /**
    * Back is intercepted: it calls showUpBtnDoneAlertDialogForPages with the current document
    * index and returns false. All other keys go to the superclass.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean value = false;
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         showUpBtnDoneAlertDialogForPages(documentPosToShowInt);
      } else {
         value = super.onKeyDown(keyCode, event);
      }
      return value;
   }

   /**
    * Sets the reverse slide to match the one set in onCreate; it is set after super.finish() so
    * that it applies to this exit.
    */
   @Override
   public void finish() {
      super.finish();
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
   }

   /**
    * Releases views, the list and the adapter. The grid's adapter is detached and the grid
    * reference dropped only when an adapter was built.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      if (galleryActivity == this) {
         galleryActivity = null;
      }
      mNoJobsTxt = null;
      mLimitationJobsTxt = null;
      mDocumentTypeValue = null;
      refApplicationManager = null;
      if (pagesList != null) {
         pagesList.clear();
         pagesList = null;
      }
      mPagesGridView.setCurrentActivityRef(null);
      mPagesGridView.setOnItemClickListener(null);
      if (mAdapter != null) {
         mAdapter.clear();
         mAdapter = null;
         mPagesGridView.setAdapter(null);
         mPagesGridView = null;
      }
      // Only set for the generic build type
      if (BackgroundLayout != null) {
         BackgroundLayout.removeAllViews();
         BackgroundLayout = null;
      }
   }

}
