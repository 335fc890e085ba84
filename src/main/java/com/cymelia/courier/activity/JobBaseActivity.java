/*
 * Provides the job plumbing shared by job screens. getJob and saveJob each build a request with a
 * new JobBuilder delegate and a request type, then run it on MMDataApiAsyncTask, which reports
 * back through the caller's Handler. updateXeroxUserDetails copies the current document's personal
 * details into the user's last-selected details, so they can prefill the next job. Small helpers
 * return to the start screen and start UploadService.
 */
package com.cymelia.courier.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.service.UploadService;
import com.cymelia.courier.utils.XeroxConstants;

import java.util.Date;

public class JobBaseActivity extends AbstractActivity {

	
	@SuppressLint("HandlerLeak")
	@Override
    protected void getJob(Handler getJobHandler) {

        MMRequestJob jobRequest = new MMRequestJob();

        // The job is looked up by the "job_id" extra of this activity's own intent.
        jobRequest.jobId = getIntent().getStringExtra("job_id");
        jobRequest.requestDelegate = new JobBuilder();
        jobRequest.requestType = JobBuilder.MMRequestJobType.GetJob;
        new MMDataApiAsyncTask(false, getApplicationContext(), getJobHandler, null).execute(new MMAbstractDataRequest[]{jobRequest});
    }
	
	@Override
    protected void saveJob(Handler handler) {
        MMRequestSaveJob request = new MMRequestSaveJob();
        request.requestDelegate = new JobBuilder();
        request.requestType = JobBuilder.MMRequestJobType.SaveJob;
        // Stamps the modification time before the job is handed to the background task, so the
        // saved job carries the time of the save request.
        currentJob.lastModified = new Date();
        request.job = currentJob;
        new MMDataApiAsyncTask(false, getApplicationContext(), handler, null).execute(new MMAbstractDataRequest[]{request});
    }
	
	
	protected void startMainMenuActivity() {
        Intent intent = new Intent(this, WhichActivityToStartActivity.class);
        // CLEAR_TOP removes every activity above an existing WhichActivityToStartActivity in the
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
	
	protected void startSendService() {

		Intent sendServiceIntent = new Intent(getApplicationContext(),
				UploadService.class);
		startService(sendServiceIntent);

	}
	
	/**
	 * Does nothing when the job has no user or no last-selected details. Otherwise it expects the
	 * document at DOCUMENTS_POSITION_INT to already have PersonalDetails.
	 */
	protected void updateXeroxUserDetails() {
		if (currentJob.getXeroxUser() != null
				&& currentJob.getXeroxUser().lastSelectedUserDetails != null) {
			currentJob.getXeroxUser().lastSelectedUserDetails.lastSelectedDocumentName = currentJob.documentList
					.get(XeroxConstants.DOCUMENTS_POSITION_INT).name;
			currentJob.getXeroxUser().lastSelectedUserDetails.firstName = currentJob.documentList
					.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.firstName;
			currentJob.getXeroxUser().lastSelectedUserDetails.lastName = currentJob.documentList
					.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.lastName;
			currentJob.getXeroxUser().lastSelectedUserDetails.email = currentJob.documentList
					.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.email;
			// Phone number and document name are copied as well, even though the From screen never
			// edits them.
			currentJob.getXeroxUser().lastSelectedUserDetails.phoneNumber = currentJob.documentList
					.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.phoneNumber;
			currentJob.getXeroxUser().lastSelectedUserDetails.customValue = currentJob.documentList
					.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.customValue;

		}
	}
	
	
}
