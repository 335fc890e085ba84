package com.cymelia.courier.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This Intent Service fetches all existing jobs in db, adds the current
 * document of each job to its document list and saves the job back. Once
 * done, it saves 'is_db_upgrade true' to preferences.
 * 
 */

public class DBUpgradeService extends IntentService {

	private static final String TAG = "DBUpgradeService";
	public static final String DB_UPGRADE_PREF_FILE_KEY = "db_upgrade_pref_file";
	public static final String IS_DB_UPGRADE_DONE_KEY = "is_db_upgrade";

	private int totalJobSizeInt = 0;
	private int currentJobCount = 0;
	private int savedJobCount = 0;

	public DBUpgradeService() {
		super("DBUpgradeService");
	}

	/**
	 * Jobs are loaded asynchronously, so this returns before the upgrade finishes and the handlers
	 * below complete it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		getAllExistingJobs();
	}

	/**
	 * This Method will fetch all existing Jobs .
	 */
	protected void getAllExistingJobs() {

		MMRequestJob requestJob = new MMRequestJob();
		requestJob.requestDelegate = new JobBuilder();
		requestJob.requestType = JobBuilder.MMRequestJobType.GetAllJobs;

		MMDataApiAsyncTask asyncTask = new MMDataApiAsyncTask(false,
				getApplicationContext(), getJobsHandler, null);

		asyncTask.execute(new MMAbstractDataRequest[] { requestJob });

	}

	private Handler getJobsHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			ArrayList<Job> jobList = new ArrayList<Job>();
			jobList.clear();
			ArrayList<Job> updatedJobList = new ArrayList<Job>();
			updatedJobList.clear();
			// Assumes the result data is a collection of jobs; anything else fails the cast here.
			jobList.addAll((Collection<? extends Job>) ((MMDataResult) msg.obj).theData);
			totalJobSizeInt = jobList.size();
			savedJobCount = 0;
			// With no jobs no save is queued, so the flag must be written here or it would never
			// be set.
			if (jobList.size() != 0) {
				for (int count = 0; count < jobList.size(); count++) {
					currentJobCount = count;
					Job jobToEdit = jobList.get(count);
					// The null check guards only the list creation; a null job still reaches the
					// add below and throws.
					if (jobToEdit != null && jobToEdit.documentList == null) {
						jobToEdit.documentList = new ArrayList<Document>();
					}
					// Copies the single current document into the list, the step the upgrade
					// exists for; running it twice would add the document twice.
					jobToEdit.documentList.add(jobToEdit.document);
					saveJobToDB(jobToEdit);
				}
			} else {

				updateDbUpgradeStatus(true);
			}

		}
	};

	/**
	 * This Method will save the edited job to the Db.
	 * 
	 * @param updatedJob
	 */
	private void saveJobToDB(Job updatedJob) {

		MMRequestSaveJob requestJob = new MMRequestSaveJob();
		requestJob.requestDelegate = new JobBuilder();
		requestJob.requestType = JobBuilder.MMRequestJobType.SaveJob;
		requestJob.job = updatedJob;

		MMDataApiAsyncTask task = new MMDataApiAsyncTask(false,
				getApplicationContext(), saveJobHandler, null);
		task.execute(new MMAbstractDataRequest[] { requestJob });

	}

	private Handler saveJobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Completion is judged by counting save replies, so the flag is written only once
			// every queued save has replied.
			savedJobCount++;
			if (savedJobCount == totalJobSizeInt) {

				updateDbUpgradeStatus(true);
			}
		}
	};

	/**
	 * This Method will update the Db Upgrade status in the shared preferences.
	 * 
	 * @param isUpgradeDone
	 */
	private void updateDbUpgradeStatus(boolean isUpgradeDone) {

		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences(DB_UPGRADE_PREF_FILE_KEY,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		// The saved flag is what marks the upgrade as done; it is written with commit, so it is
		// stored synchronously.
		edit.putBoolean(IS_DB_UPGRADE_DONE_KEY, isUpgradeDone);
		edit.commit();
		MMLogger.logInfo(getClass().getSimpleName(),
				"Db Upgrade done ! with totalJobSizeInt : " + totalJobSizeInt);
	}
}
