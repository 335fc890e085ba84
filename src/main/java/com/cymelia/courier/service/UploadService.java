/*
 * Runs queued courier work as an IntentService and provides the static job helpers used by the
 * upload and verification steps. Each start turns StartServiceReceiver on, runs
 * JobPerformerMultipleDoc.performPendingJobs on the service's worker thread, then runs
 * VerificationRetriever unless the intent carries receiver_triggered=true, and turns the receiver
 * off again only when neither step found work. Jobs are persisted through MMDbService, status
 * changes are broadcast through NotificationHelper, and later retries are scheduled by setAlarm.
 */
package com.cymelia.courier.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;
import com.prilero.androidshared.utils.NotificationHelper;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.broadcastreceivers.StartServiceReceiver;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.model.xerox.Job;

import java.util.Calendar;

public class UploadService extends IntentService{
	private final static String TAG = "UploadService";

	/**
	 * Passed to the async delete task in deleteJobAndNotify; when it receives a message it
	 * broadcasts VERIFIED with no job attached, using the shared application context.
	 */
	private static Handler deleteJobHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NotificationHelper.broadcastJobStatusChange(
					MMAbstractApplicationAdapter.context, null,
					Job.VERIFIED);
		}

	};

	public UploadService() {
		super("UploadService");
	}

	/**
	 * Sets an alarm to restart this intent service
	 * @param delayInSeconds the delay in seconds from now
	 */
	public static void setAlarm(Context context, int delayInSeconds) {
		Intent myIntent = new Intent(context, UploadService.class);
		// Request code 0 with the same explicit intent yields the same PendingIntent each time, so
		// AlarmManager.set replaces any alarm still scheduled by an earlier call instead of adding
		// another. Example: a delay of 4 fires about 4000 ms after now.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, myIntent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		time.add(Calendar.SECOND, delayInSeconds);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
	}

	
	public static void changeStatusAndNotify(Job job, int status, Context context) {
		job.status = status;
		saveJob(job);
		NotificationHelper.broadcastJobStatusChange(context, job, status);
	}
	
	/**
	 * The status is set only on the in-memory job; the row is removed by id on an async task, and
	 * the VERIFIED broadcast comes from deleteJobHandler rather than from this method.
	 */
	public static void deleteJobAndNotify(Job job, int status, Context context) {
		job.status = status;
		MMRequestJob extRequestJob = new MMRequestJob();
		extRequestJob.requestDelegate = new JobBuilder();
		extRequestJob.requestType = JobBuilder.MMRequestJobType.DeleteJobWithID;
		extRequestJob.jobId = job.id;
		MMDataApiAsyncTask mmDataApiAsyncTask = new MMDataApiAsyncTask(
				false, context, deleteJobHandler, null);
		mmDataApiAsyncTask.execute(new MMAbstractDataRequest[] { extRequestJob });
	}
	
	public static void saveJob(Job job) {
		MMDbService mmDbService = new MMDbService();
		mmDbService.Save(job);
	}
	
  @Override
  protected void onHandleIntent(Intent intent) {
	// A start from the alarm may come in a new process, where no screen has set the shared
	// context yet; it is set as StartServiceReceiver sets it, to the application context.
	if (MMAbstractApplicationAdapter.context == null) {
		MMAbstractApplicationAdapter.context = getApplicationContext();
	}
	ComponentName receiver = new ComponentName(this, StartServiceReceiver.class);
	PackageManager pm = getPackageManager();
	//enable the receiver while there may be work to process
	pm.setComponentEnabledSetting(receiver,
	        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
	        PackageManager.DONT_KILL_APP);
    // True whenever there were pending jobs, even if every one of them failed.
    boolean performedJobs = JobPerformerMultipleDoc.performPendingJobs(this);
    boolean startedVerification = false;
    // Defaults to false, so verification runs unless the starter explicitly set the extra.
    boolean receiverTriggered = intent.getBooleanExtra("receiver_triggered", false);
    if(!receiverTriggered) {
    	startedVerification = VerificationRetriever.performPendingJobs(MMAbstractApplicationAdapter.context);
    }
    //disable receiver only if there is nothing to process
    if(!performedJobs && !startedVerification) {
      pm.setComponentEnabledSetting(receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP); 
    }
	  
  }
}
