package com.cymelia.courier.service;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMLogger;
import com.prilero.androidshared.utils.NotificationHelper;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.ServerJobIntRequest;
import com.cymelia.courier.api.data.request.xerox.ServerJobRequest;
import com.cymelia.courier.api.data.request.xerox.ServerJobUploadRequest;
import com.cymelia.courier.api.data.request.xerox.ServerMainJobCreateRequest;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.builder.ServerJobBuilder;
import com.cymelia.courier.model.server.GenericServerResonse;
import com.cymelia.courier.model.server.ImageUploadResponse;
import com.cymelia.courier.model.server.JobCompleteResponse;
import com.cymelia.courier.model.server.JobInitResponse;
import com.cymelia.courier.model.server.JobStatusResponse;
import com.cymelia.courier.model.server.MainJobCreatedResponse;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.utils.XeroxConstants;

import java.util.List;

/**
 * Drives each pending job through the server flow: create a main job, initialise a server job per
 * document, upload each document in order, then complete the job. Progress ids are saved on the
 * job so an interrupted job resumes where it stopped.
 */
public class JobPerformerMultipleDoc {
	
	private static String TAG = "JobPerformerMultipleDoc";
	private static Context mContext;
	/**
	 * One cap shared by three counters: attempts per job, init retries per document and upload
	 * retries per document.
	 */
	private static final int MAXIMUM_NUMBER_OF_RETRIES = 5;
	/**
	 * These counters are static, so they are shared by every job in a run. Each retry loop sets
	 * its counter back to 0 when it ends, so the next document or job starts from zero.
	 */
	private static int jobIntRetries = 0;
	private static int docUploadRetries = 0;

	/**
	 * Returns true whenever pending jobs exist, even if all of them fail. The service uses this to
	 * keep its receiver enabled while there may still be work.
	 */
	public static boolean performPendingJobs(Context context) {

		mContext = context;
		List<Job> jobList = getPendingJobs();
		if (!jobList.isEmpty()) {
			for (Job jobby : jobList) {
				performJob(jobby);
			}
			return true;
		} else {
			return false;
		}
	}

	private static List<Job> getPendingJobs() {

		MMRequestJob extRequestJob = new MMRequestJob();
		extRequestJob.requestDelegate = new JobBuilder();
		extRequestJob.requestType = JobBuilder.MMRequestJobType.GetPendingJobs;
		@SuppressWarnings("unchecked")
		List<Job> pendingJobs = (List<Job>) extRequestJob.requestDelegate
				.execute(extRequestJob).theData;
		return pendingJobs;
	}

	/**
	 * Handling entire flow of job from here
	 * 
	 * @param job
	 */
	private static void performJob(Job job) {

		// The attempt is counted and saved before any network call, so an attempt cut short still
		// counts. From retries 4, this call makes it 5, marks the job failed (status 5) and resets
		// retries to 0.
		job.retries++;
		if (job.retries >= MAXIMUM_NUMBER_OF_RETRIES) {
			job.retries = 0;
			UploadService.changeStatusAndNotify(job, Job.FAILURE, mContext);
			return;
		} else {
			// Status 3 is broadcast only on the first attempt; later attempts leave the shown
			// status alone.
			if (job.retries == 1) // for the first time we mark the job as in
									// progress
				NotificationHelper.broadcastJobStatusChange(mContext, job,
						Job.PENDING);
		}

		// Save the job to retain new number of retries;
		UploadService.saveJob(job);

		// only go on if the job has document data, a recipient and sender
		// details
		if (!(job.documentList == null)
				&& (job.documentList == null || job.documentList.size() != 0)
				&& job.recipient != null
				&& !(job.documentList != null && job.documentList.get(0).personalDetails == null)) {
			// Reached only when the job has a non-empty document list, a recipient, and personal
			// details on the first document. Those details supply the sender name and email in
			// later requests.
			Job returnedJob;
			// create main job if its null
			if (job.mainJobId == null) {
				// mainJobId is saved once created, so a resumed job skips this step.
				returnedJob = createMainJobOnServer(job);
			} else
				returnedJob = job;

			// in case main main creation failed marked the job as Failed
			if (returnedJob == null) {
				markJobAsAFailed(job);
				return;
			}

			// call thru job int if there is a main job available and there is
			// no document upld so far
			if (returnedJob != null && returnedJob.mainJobId != null
					&& returnedJob.noOfFilesSentCount == 0) {
				// Only document 0 is initialised here, and only before anything was sent. Later
				// documents are initialised inside uploadDocuments.
				returnedJob = intJobOnServer(returnedJob, 0);

				// in case job Int failed mark the job as failed
				if (returnedJob == null) {
					markJobAsAFailed(job);
					return;
				}

			}

			// now upload the document as long as there is a server id
			if (returnedJob != null && returnedJob.serverId != null) {
				MMLogger.logInfo(TAG, "performJob : started document upload");
				uploadDocuments(returnedJob);
			}
		}
	}

	/**
	 * Create a multiple document Job
	 * 
	 * @param job
	 * @return
	 */
	private static Job createMainJobOnServer(Job job) {

		ServerMainJobCreateRequest request = new ServerMainJobCreateRequest();
		request.requestDelegate = new ServerJobBuilder();
		request.requestType = ServerJobBuilder.WebRequestTypeJob.CreateMainjob;

		request.recipientId = job.recipient.id;

		@SuppressWarnings("unchecked")
		GenericServerResonse<MainJobCreatedResponse> server_response = (GenericServerResonse<MainJobCreatedResponse>) request.requestDelegate
				.execute(request).theData;

		// store the mainjob Id if you have one, else return a null
		if (server_response != null && server_response.result != null) {
			job.mainJobId = server_response.result.id;

			// saving the job by storing info about job id
			UploadService.saveJob(job);
			MMLogger.logInfo(
					TAG,
					"createMainJobOnServer : created a job on server ; mainJobId "
							+ job.mainJobId);

		} else {
			job = null;
		}

		return job;
	}

	/**
	 * Call this api to Int a job
	 * 
	 * @param job
	 * @return
	 */

	private static Job intJobOnServer(Job job, int docPosition) {

		ServerJobIntRequest request = new ServerJobIntRequest();
		request.requestDelegate = new ServerJobBuilder();
		request.requestType = ServerJobBuilder.WebRequestTypeJob.initJob;

		request.recipientId = job.recipient.id;
		request.mainjob_id = job.mainJobId;
		request.senderName = String.format("%s %s",
				job.documentList
						.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.firstName,
				job.documentList
						.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.lastName);

		request.senderEmail = job.documentList
				.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.email;

		request.document_title = job.documentList.get(docPosition).typeName;

		MMLogger.logInfo(TAG, "request.senderName " + request.senderName);
		MMLogger.logInfo(TAG, "request.senderEmail " + request.senderEmail);

		if (!(job.recipient.whiteListEmail == null)
				&& job.recipient.whiteListEmail.length() > 0)
			request.whiteListEmail = job.recipient.whiteListEmail;
		final TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		request.deviceId = tm.getDeviceId();

		request.numberOfFilesExpected = String.valueOf(job.documentList
				.get(docPosition).pages.size());

		MMLogger.logInfo(TAG, "Number of pages in document : " + docPosition
				+ " : "
				+ String.valueOf(job.documentList.get(docPosition).pages.size()));

		request.documentTypeId = job.documentList.get(docPosition).typeID;

		request.additional_info = job.documentList.get(docPosition).additional_info;

		@SuppressWarnings("unchecked")
		GenericServerResonse<JobInitResponse> server_response = (GenericServerResonse<JobInitResponse>) request.requestDelegate
				.execute(request).theData;

		// store the serverJobid by storing info about job id if u have one,
		// else return a null
		if (server_response != null && server_response.result != null) {
			job.serverId = server_response.result.id;

			// saving the job by storing info about job id
			UploadService.saveJob(job);

			MMLogger.logInfo(TAG,
					"intJobOnServer : initialized a job on server docPos  ## " + docPosition + " ##  serverId "
							+ job.serverId);
		} else {
			job.serverId = null;
			job = null;
		}
		return job;
	}

	/**
	 * Initialises the server job for one document. Returns -1 when the init fails and
	 * documentPosition when it yields a server id. Returns 0 when the init succeeds without an id.
	 */
	private static int getStartIndex(Job job, int documentPosition) {

		int res = 0;
		Job ini_job = intJobOnServer(job, documentPosition);

		// init the job for this document; -1 signals that the init failed

		if (ini_job == null)
			res = -1;

		else if (ini_job != null && ini_job.serverId != null) {
			res = documentPosition;
		}

		return res;

	}

	/**
	 * Uploads the job's documents in order, starting after the last one
	 * sent, and completes the job once the last document is uploaded.
	 * 
	 * @param job
	 */

	private static void uploadDocuments(Job job) {

		// Starts one before the first unsent document because the loop increments first. Example:
		// noOfFilesSentCount 2 means positions 0 and 1 are done, so upload resumes at 2. Position
		// 0 skips re-initialising because performJob already did it, and lastDocumentID 0 points
		// at it.
		int documentPosition = job.noOfFilesSentCount - 1;
		int lastDocumentID = 0;
		boolean breakSuperWhile = false;
		boolean jobIntSuccess = false, documentSuccess = false;

		// Throws a Null pointer Exception but its checked before using. Hence
		// ignoring.
		if (job == null || job.mainJobId == null || job.serverId == null
				|| job.documentList == null || job.documentList.size() == 0)
			return;
		do {
			documentPosition++;
			jobIntSuccess = true;
			if (documentPosition != 0) {
				// Re-runs the init until it succeeds or the shared retry cap is hit, which marks
				// the job failed and stops the outer loop.
				do {
					lastDocumentID = getStartIndex(job, documentPosition);

					if (lastDocumentID == -1
							|| lastDocumentID == 404) {
						jobIntSuccess = false;
						jobIntRetries++;
					} else {
						jobIntSuccess = true;
						jobIntRetries = 0;
					}

					if (jobIntRetries == MAXIMUM_NUMBER_OF_RETRIES) {
						markJobAsAFailed(job);
						breakSuperWhile = true;
						MMLogger.logInfo(TAG, "jobint retry failed for retrying 5 times");
					}

				} while (!jobIntSuccess
						&& jobIntRetries < MAXIMUM_NUMBER_OF_RETRIES);

				jobIntRetries = 0;

			}

			// After a failed init, jobIntSuccess is false and this document is not uploaded.
			// breakSuperWhile then ends the outer loop.
			if (jobIntSuccess) {
				// retry the upload of the current document until it succeeds
				// or the retries run out

				do {
					MMDataResult<GenericServerResonse<ImageUploadResponse>> imageUploadServerResponse = uploadDocument(
							job, lastDocumentID);

					// checking upload doc response is succesfull or not
					documentSuccess = false;
					if (imageUploadServerResponse.theData != null
							&& imageUploadServerResponse.theData.result != null
							&& imageUploadServerResponse.theData.result.status != null
							&& imageUploadServerResponse.theData.result.job_id != null
						) {

						MMLogger.logInfo(TAG,
								"uploading doc success status "
										+ imageUploadServerResponse.theData.result.status
										+ " ; job_id "
										+ imageUploadServerResponse.theData.result.job_id);
						documentSuccess = true;
						docUploadRetries = 0;
						// Records progress on the in-memory job only; it is persisted by the next
						// saveJob. Example: finishing position 1 sets the count to 2.
						job.noOfFilesSentCount = lastDocumentID + 1;

					} else {
						documentSuccess = false;
						docUploadRetries++;
					}

					// checking for multiple retries of document upload
					if (docUploadRetries == MAXIMUM_NUMBER_OF_RETRIES
							&& !documentSuccess) {
						markJobAsAFailed(job);
						breakSuperWhile = true;
						MMLogger.logInfo(TAG, "doc upload retry failed for retrying 5 times");
					}
					// call job complete only when there is no 400, all the
					// documents are uploaded and job is a success
					if (imageUploadServerResponse.statusCode != 400) {
						if (documentSuccess
								&& lastDocumentID == job.documentList.size() - 1) {
							completeJob(job);
						}
					}
				} while (!documentSuccess && !breakSuperWhile
						&& docUploadRetries < MAXIMUM_NUMBER_OF_RETRIES);
				docUploadRetries = 0;

			}

		} while (!breakSuperWhile
				&& lastDocumentID != job.documentList.size() - 1);

	}

	/**
	 * upload a document to server
	 * 
	 * @param job
	 *            for which the doc has to be uploaded
	 * @param documentPosition
	 *            the position of the document
	 * @return
	 */

	private static MMDataResult<GenericServerResonse<ImageUploadResponse>> uploadDocument(
			Job job, int documentPosition) {

		MMDataResult<GenericServerResonse<ImageUploadResponse>> extMainJob = null;

		Document doc = job.documentList
				.get(documentPosition);

		ServerJobUploadRequest request = new ServerJobUploadRequest();
		request.requestDelegate = new ServerJobBuilder();
		request.requestType = ServerJobBuilder.WebRequestTypeJob.UploadDocument;

		request.jobId = job.serverId;
		request.imageFile = doc.docFilePath;
		// The server order number is 1-based: position 0 is sent as "1".
		request.orderNumber = String.format("%s", (documentPosition + 1));
		request.color = doc.color;
		request.mainjob_id = job.mainJobId;

		extMainJob = request.requestDelegate
				.execute(request);

		MMLogger.logInfo(TAG, "uploadDocument : uploading doc " + doc.docFilePath);

		return extMainJob;

	}

	/**
	 * Check which document server will send in response to create a job if it
	 * i s in pending state
	 * 
	 * @param job
	 * @return server response on last send doc.
	 */
	private static int checkWhichDocumentToStartWith(Job job, int docPosition) {

		int numberToSendIncremented;

		ServerJobRequest request = new ServerJobRequest();
		request.requestDelegate = new ServerJobBuilder();
		request.requestType = ServerJobBuilder.WebRequestTypeJob.GetJobStatus;
		request.jobId = job.serverId;
		request.mainjob_id = job.mainJobId;
		request.document_title = job.documentList.get(docPosition).typeName;
		request.doc_type_id = job.documentList.get(docPosition).typeID;
		if (!(job.documentList.get(docPosition).additional_info == null))
			request.additional_info = job.documentList.get(docPosition).additional_info;

		MMDataResult<Object> result = request.requestDelegate
				.execute(request);

		@SuppressWarnings("unchecked")
		GenericServerResonse<JobStatusResponse> server_response = (GenericServerResonse<JobStatusResponse>) request.requestDelegate
				.execute(request).theData;

		if (server_response != null && server_response.result != null) {
			if (result.statusCode == 404)
				numberToSendIncremented = 404;
			else if (server_response.result.num_files_received == null)
				numberToSendIncremented = 0;
			else
				numberToSendIncremented = Integer
						.parseInt(server_response.result.num_files_received);
		} else
			numberToSendIncremented = -1;

		return numberToSendIncremented;
	}

	/**
	 * job complete call
	 * 
	 * @param job
	 */
	private static void completeJob(Job job) {
		ServerJobRequest request = new ServerJobRequest();
		request.requestDelegate = new ServerJobBuilder();
		request.requestType = ServerJobBuilder.WebRequestTypeJob.CompleteJob;
		request.jobId = job.serverId;
		request.mainjob_id = job.mainJobId;

		request.sender_name = String.format("%s %s",
				job.documentList
						.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.firstName,
				job.documentList
						.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.lastName);

		request.sender_email = job.documentList
				.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.email;
		request.custom_field = job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.customValue;
		
		final TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		request.deviceId = tm.getDeviceId();
		
		MMLogger.logInfo(TAG,
				"completeJob : sender email " + request.sender_email);
		MMLogger.logInfo(TAG, "completeJob: sender name " + request.sender_name);

		@SuppressWarnings("unchecked")
		GenericServerResonse<JobCompleteResponse> server_response = (GenericServerResonse<JobCompleteResponse>) request.requestDelegate
				.execute(request).theData;

		// no server response means the job is marked as failed
		if (server_response == null || server_response.result == null) {
			markJobAsAFailed(job);
		} else {
			StringBuffer transmissionID = new StringBuffer();
			// Keeps the text after the last '|' of each entry, trimmed, and joins the ids with
			// ':'. Example: "x|y| 12" and "a|7" give "12:7". An empty or missing list gives an
			// empty id string.
			if (server_response.result.tansmission_list != null)
			for (String s : server_response.result.tansmission_list) {
				int pos = s.lastIndexOf("|") + 1;
				String id = s.substring(pos).trim();
				transmissionID.append(id).append(":");
			}

			if (transmissionID.length() > 0)
				transmissionID.deleteCharAt(transmissionID.length() - 1);
			String idtoSave = transmissionID.toString();
			job.transmissionIDList = idtoSave;

			MMLogger.logInfo(TAG, "completeJob : job upload completed serverId - "
					+ job.serverId + " ; mainJobId - " + job.mainJobId + "transmissionIDList - "
					+ job.transmissionIDList);
			// Status 4 is saved and broadcast only after the transmission ids are stored.
			UploadService.changeStatusAndNotify(job, Job.SENT, mContext);
		}
	}

	/**
	 * Clears the retry count, sent count and server ids, so any later attempt starts again by
	 * creating a new main job. The failure (status 5) is saved before it is broadcast.
	 */
	private static void markJobAsAFailed(Job job) {
		job.retries = 0;
		job.status = Job.FAILURE;
		job.noOfFilesSentCount = 0;
		job.mainJobId = null;
		job.serverId = null;
		UploadService.saveJob(job);
		NotificationHelper.broadcastJobStatusChange(mContext, job,
				Job.FAILURE);
	}
}
