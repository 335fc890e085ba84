/*
 * Checks each sent job with the server to confirm that its transmission went through. A job whose
 * status reply carries a transmission id becomes VERIFIED, and is either deleted or kept with that
 * id stored. Any other reply doubles the job's verificationRetry, saves it and schedules an
 * UploadService restart that many seconds out; once the value reaches 32 the job is marked FAILURE
 * instead. performPendingJobs must run first because it sets the static context that every later
 * step uses.
 */
package com.cymelia.courier.service;

import android.content.Context;

import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.ServerJobRequest;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.builder.ServerJobBuilder;
import com.cymelia.courier.model.server.GenericServerResonse;
import com.cymelia.courier.model.server.JobStatusResponse;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.utils.XeroxConstants;

import java.util.List;

public class VerificationRetriever {
	
	private static String TAG = "VerificationRetriever";
	/**
	 * Compared against the doubled verificationRetry, not a count of attempts; starting from 1,
	 * alarms are set at 2, 4, 8 and 16 seconds, and the next miss reaches 32 and fails the job.
	 */
	private static final int MAX_VERIFICATION_RETRIES = 32;
	private static Context mContext;
	
	public static boolean performPendingJobs(Context context) {
		mContext = context;
		List<Job> jobList = getSentJobs();
		if(!jobList.isEmpty()) {
			for ( Job jobby : jobList ) {
				verifyTransmission(jobby);
			}
			return true;
		} else {
			return false;
		}
	}

	private static List<Job> getSentJobs() {
		MMRequestJob extRequestJob = new MMRequestJob();
		extRequestJob.requestDelegate = new JobBuilder();
		extRequestJob.requestType = JobBuilder.MMRequestJobType.GetSentJobs;
		@SuppressWarnings("unchecked")
		List<Job> sentJobs = (List<Job>)extRequestJob.requestDelegate.execute(extRequestJob).theData;
		return sentJobs;
	}
	
	private static void verifyTransmission(Job job) {
		
		MMLogger.logInfo(TAG, "Started Verfication for mainJobId" + job.mainJobId);
		ServerJobRequest verRequest = new ServerJobRequest();
		verRequest.requestDelegate = new ServerJobBuilder();
		verRequest.requestType = ServerJobBuilder.WebRequestTypeJob.GetJobStatus;
		verRequest.jobId = job.serverId;
		verRequest.mainjob_id = job.mainJobId;
		// Title, type and extra info come only from the document at DOCUMENTS_POSITION_INT, so
		// documentList must hold it.
		verRequest.document_title = job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).typeName;
		verRequest.doc_type_id = job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).typeID;
		if (!(job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).additional_info == null))
			verRequest.additional_info = job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).additional_info;

		@SuppressWarnings("unchecked")
		GenericServerResonse<JobStatusResponse> server_response = (GenericServerResonse<JobStatusResponse>) verRequest.requestDelegate
				.execute(verRequest).theData;
		
		// A reply without a transmission id, including no reply at all, is handled as not yet
		// verified.
		if ( server_response != null && server_response.result != null && server_response.result.transmission_id != null) {
			// In both delete branches the transmission id is not stored, because the job row is
			// removed.
			if(job.recipient.deletesentitem) {
				UploadService.deleteJobAndNotify(job, Job.VERIFIED, mContext);
			} else if(job.deleteJobAfterVerification) {
				UploadService.deleteJobAndNotify(job, Job.VERIFIED, mContext);
			} else {
				job.transmissionID = server_response.result.transmission_id;
				job.retries = 0;
				// Clearing serverId and retries leaves the kept job without its server job link;
				// it is saved here and saved again by changeStatusAndNotify.
				job.serverId = null;
				MMLogger.logInfo(TAG, "Job Verification Complete " + server_response.result.transmission_id);
				MMDbService mmDbService = new MMDbService();
				mmDbService.Save(job);
				UploadService.changeStatusAndNotify(job, Job.VERIFIED, mContext);
			}
		} else {
			// Doubling spaces out the retries: each delay is twice as long as the one before.
			job.verificationRetry *= 2;
			if(job.verificationRetry >= MAX_VERIFICATION_RETRIES) {
				job.retries = 0;
				job.serverId = null;
				UploadService.changeStatusAndNotify(job, Job.FAILURE, mContext);
			} else {
				MMLogger.logInfo(TAG, "Job Verification rescheduling");
				MMDbService mmDbService = new MMDbService();
				mmDbService.Save(job);
				// The alarm starts UploadService without receiver_triggered, so verification runs
				// again on that start.
				UploadService.setAlarm(mContext, job.verificationRetry);//seconds
			}
		}
	}
}
