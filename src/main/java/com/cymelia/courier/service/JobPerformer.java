/*
 * Uploads locally stored pending jobs to a server through a fixed sequence of requests.
 * performPendingJobs loads pending jobs from the local db through JobBuilder and runs performJob
 * on each one; performJob counts an attempt and saves the job, then makes sure a main job and an
 * initialized job exist on the server before uploadDocuments asks the server how many files it
 * already holds and uploads the rest in order, ending with completeJob. A failed server call sets
 * a retry alarm through UploadService and leaves the saved job state, so a later pass resumes
 * where this one stopped. The Context stored by performPendingJobs in a static field is read by
 * the other methods, so performPendingJobs must run first. createJobOnServer, uploadImages and
 * checkWhichPageToStartWith follow the same steps for a single document's pages.
 */
package com.cymelia.courier.service;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMLogger;
import com.prilero.androidshared.utils.NotificationHelper;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.ServerJobCreateRequest;
import com.cymelia.courier.api.data.request.xerox.ServerJobIntRequest;
import com.cymelia.courier.api.data.request.xerox.ServerJobRequest;
import com.cymelia.courier.api.data.request.xerox.ServerJobUploadRequest;
import com.cymelia.courier.api.data.request.xerox.ServerMainJobCreateRequest;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.builder.ServerJobBuilder;
import com.cymelia.courier.model.server.GenericServerResonse;
import com.cymelia.courier.model.server.ImageUploadResponse;
import com.cymelia.courier.model.server.JobCompleteResponse;
import com.cymelia.courier.model.server.JobCreatedResponse;
import com.cymelia.courier.model.server.JobInitResponse;
import com.cymelia.courier.model.server.JobStatusResponse;
import com.cymelia.courier.model.server.MainJobCreatedResponse;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.utils.ImageReadWriteManager;
import com.cymelia.courier.utils.XeroxConstants;

import java.util.List;

/**
 *
 * JobPerformer class to process each pending Jobs created by user
 *
 */
public class JobPerformer {

    /**
     * Attempt cap checked after the increment in performJob, so a job gets upload attempts on
     * passes 1 to 4 and is marked FAILURE on the fifth.
     */
    private static final int MAXIMUM_NUMBER_OF_RETRIES = 5;

    /**
     * Shared by every helper for TelephonyManager lookups, alarms and notifications; overwritten
     * on each performPendingJobs call.
     */
    private static Context mContext;
    /**
     * method to perform pending jobs in the db
     */
    public static boolean performPendingJobs(Context context) {
        // Set before any job runs because every helper below reads mContext.
        mContext = context;
        List<Job> jobs = getPendingJobs();
        // Returns true whenever at least one pending job existed, whatever the outcome of its
        // upload; false only for an empty list.
        if (!jobs.isEmpty()) {
            for (Job jobby : jobs) {
                performJob(jobby);
            }
            return true;
        }
        return false;
    }

    /**
     * method to get pendings job from  db using JobBuilder
     */
    private static List<Job> getPendingJobs() {
        // Local db query, not a server call: JobBuilder handles the GetPendingJobs request and its
        // data is cast to the job list.
        MMRequestJob jobby = new MMRequestJob();
        jobby.requestDelegate = new JobBuilder();
        jobby.requestType = JobBuilder.MMRequestJobType.GetPendingJobs;
        return (List<Job>) jobby.requestDelegate.execute(jobby).theData;
    }


    /**
     * method to perform each job seperately
     */
    private static void performJob(Job job) {
        // Example: a job stored with retries 4 becomes 5 here, reaches the cap, is reset to 0 and
        // reported as FAILURE without any server call.
        job.retries++;
        if (job.retries >= MAXIMUM_NUMBER_OF_RETRIES) {
            job.retries = 0;
            UploadService.changeStatusAndNotify(job, Job.FAILURE, mContext);
        }
        else {
            // Only the first attempt broadcasts PENDING, so retries do not repeat the
            // notification.
            if (job.retries == 1) {
                NotificationHelper
                        .broadcastJobStatusChange(mContext, job, Job.PENDING);
            }
            // Saved before any network call so the incremented retry count survives a failure
            // later in this pass.
            UploadService.saveJob(job);

            // Requires at least one document, a recipient and personal details on the first
            // document, because the init and complete requests read sender fields from a document;
            // jobs failing this are saved but nothing is sent.
            if ((job.documentList != null && (job.documentList != null && job.documentList.size() != 0))   && job.recipient != null  && (job.documentList == null || ((job.documentList.get(0)).personalDetails != null))) {
               // No main job yet: createMainJobOnServer creates it and also initializes the job,
               // returning null on failure so the upload is skipped. With a main job but no
               // serverId only the init step is retried, and the job is saved only when init
               // succeeds.
               if (job.mainJobId == null) {
                    job = createMainJobOnServer(job);
               } else if (job.serverId == null && intJobOnServer(job) != null) {
                    UploadService.saveJob(job);
               }
                if (job != null) {
                    MMLogger.logInfo("JobPerformer ", "performJob : started document upload");
                    uploadDocuments(job);
                }
            }

        }
    }

    /**
     * Creates the main job for the recipient; on a missing response it sets an alarm and returns
     * null. On success the job is initialized and saved whatever the init outcome, so a
     * still-missing serverId is retried by performJob's init branch on a later pass.
     */
    private static Job createMainJobOnServer(Job job) {
        MMLogger.logInfo("JobPerformer ", "createMainJobOnServer : creating a job on server");

        ServerMainJobCreateRequest jobRequest = new ServerMainJobCreateRequest();
        jobRequest.requestDelegate = new ServerJobBuilder();
        jobRequest.requestType = ServerJobBuilder.WebRequestTypeJob.CreateMainjob;
        jobRequest.recipientId = job.recipient.id;

        GenericServerResonse<MainJobCreatedResponse> responseResponse = (GenericServerResonse<MainJobCreatedResponse>) jobRequest.requestDelegate
                .execute(jobRequest).theData;
        if (responseResponse == null || responseResponse.result == null) {
            UploadService.setAlarm(mContext, 5);
            return null;
        }
        job.mainJobId = responseResponse.result.id;
        if (job.mainJobId != null) {
            intJobOnServer(job);
        }
        UploadService.saveJob(job);
        return job;
    }


    /**
     * Fills job.serverId in place from the init response and returns the job; returns null after
     * setting an alarm when the response or its result is missing. Callers save the job.
     */
    private static Job intJobOnServer(Job job) {

        ServerJobIntRequest jobRequest = new ServerJobIntRequest();
        jobRequest.requestDelegate = new ServerJobBuilder();
        jobRequest.requestType = ServerJobBuilder.WebRequestTypeJob.initJob;
        jobRequest.recipientId = job.recipient.id;
        jobRequest.mainjob_id = job.mainJobId;
        // Sender name joins first and last name with one space, e.g. "Ann" and "Lee" give "Ann
        // Lee".
        jobRequest.senderName = String.format("%s %s",
                (job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT)).personalDetails.firstName,
                (job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT)).personalDetails.lastName);
        jobRequest.senderEmail = (job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT)).personalDetails.email;
        jobRequest.senderPhone = (job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT)).personalDetails.phoneNumber;

        // The whitelist email is sent only when it is non-empty; otherwise the field keeps its
        // default.
        if (job.recipient.whiteListEmail != null && job.recipient.whiteListEmail.length() > 0) {
            jobRequest.whiteListEmail = job.recipient.whiteListEmail;
        }


        final TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        jobRequest.deviceId = tm.getDeviceId();
        // Equals the number of uploads uploadDocuments makes, one per document, e.g. three
        // documents give "3".
        jobRequest.numberOfFilesExpected = String.valueOf(job.documentList.size());
        jobRequest.documentTypeId = (job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT)).typeID;
        jobRequest.document_title = (job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT)).name;
        jobRequest.additional_info = (job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT)).additional_info;


        GenericServerResonse<JobInitResponse> responseResponse = (GenericServerResonse<JobInitResponse>) jobRequest.requestDelegate
                .execute(jobRequest).theData;
        if (responseResponse == null || responseResponse.result == null) {
            UploadService.setAlarm(mContext, 5);
            return null;
        }
        job.serverId = responseResponse.result.id;
        MMLogger.logInfo("JobPerformer ", "intJobOnServer : initialized a job on server");

        return job;
    }


    /**
     * startIndex is -1 to stop (no status, or the job was already transmitted), 404 when the
     * server does not know the job, or the count of files received, which is also the index of the
     * next document to send.
     */
    private static void uploadDocuments(Job job) {
        int startIndex = checkWhichDocumentToStartWith(job, 0);
        MMLogger.logInfo("JobPerformer ", "uploadDocuments : startIndex " + startIndex);
        // 404 recreates the main job and restarts at the first document; the recreated job can be
        // null, which the checks below handle.
        if (startIndex == 404) {
            job = createMainJobOnServer(job);
            startIndex = 0;
        }

        // All documents already received, e.g. three documents and a count of 3, so only
        // completion is needed; the loop below then does not run because i starts at the list
        // size.
        if ( job != null && job.documentList != null && job.documentList.size() != 0 && startIndex >= job.documentList.size()) {
            completeJob(job);
        }

        if (job == null || job.mainJobId == null || job.serverId == null || job.documentList == null || job.documentList.size() == 0) {
            return;
        }


        // A start of -1 ends the loop at once. Example: three documents and a count of 1 upload
        // indexes 1 and 2 with order numbers "2" and "3", and completion follows index 2.
        for (int i = startIndex; i < job.documentList.size() && i != -1; i++) {
            Document doc = job.documentList.get(i);
            ServerJobUploadRequest jobByServer = new ServerJobUploadRequest();
            jobByServer.requestDelegate = new ServerJobBuilder();
            jobByServer.requestType = ServerJobBuilder.WebRequestTypeJob.UploadDocument;
            jobByServer.jobId = job.serverId;
            jobByServer.imageFile = doc.docFilePath;
            // Order numbers are 1-based while list indexes are 0-based.
            jobByServer.orderNumber = String.format("%s", i + 1);
            jobByServer.color = doc.color;
            jobByServer.mainjob_id = job.mainJobId;
            MMDataResult<GenericServerResonse<ImageUploadResponse>> result = jobByServer.requestDelegate
                    .execute(jobByServer);
            GenericServerResonse<ImageUploadResponse> theData = result.theData;
            // A failed upload stops the pass and sets a retry alarm. The job is completed only
            // after the last document has been uploaded.
            if (result.statusCode == 400 || theData == null || theData.result == null) {
                UploadService.setAlarm(mContext, 5);
                return;
            }
            // Completion runs only once the last document is uploaded.
            if (i == job.documentList.size() - 1)
                completeJob(job);
        }

    }

    /**
     * Single-request variant: creates the job with recipient, document type, page count and sender
     * details, then stores serverId and saves the job; returns null after setting an alarm on a
     * missing response.
     */
    private static Job createJobOnServer(Job job) {
        ServerJobCreateRequest jobRequest = new ServerJobCreateRequest();
        jobRequest.requestDelegate = new ServerJobBuilder();
        jobRequest.requestType = ServerJobBuilder.WebRequestTypeJob.CreateJob;
        jobRequest.recipientId = job.recipient.id;
        jobRequest.documentTypeId = job.document.typeID;
        jobRequest.numberOfFilesExpected = String.valueOf(job.document.pages.size());
        jobRequest.senderName = String.format("%s %s", job.document.personalDetails.firstName,
                job.document.personalDetails.lastName);
        jobRequest.senderPhone = job.document.personalDetails.phoneNumber;
        jobRequest.senderEmail = job.document.personalDetails.email;
        jobRequest.document_title = job.document.name;
        jobRequest.additional_info = job.document.additional_info;

        if (job.recipient.whiteListEmail != null && job.recipient.whiteListEmail.length() > 0) {
            jobRequest.whiteListEmail = job.recipient.whiteListEmail;
        }
        final TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        jobRequest.deviceId = tm.getDeviceId();

        GenericServerResonse<JobCreatedResponse> responseResponse = (GenericServerResonse<JobCreatedResponse>) jobRequest.requestDelegate
                .execute(jobRequest).theData;
        if (responseResponse == null || responseResponse.result == null) {
            UploadService.setAlarm(mContext, 5);
            return null;
        }
        job.serverId = responseResponse.result.id;
        UploadService.saveJob(job);
        return job;
    }


    /**
     * Same resume logic as uploadDocuments, applied to the pages of job.document and reading each
     * page's "edited" file path through ImageReadWriteManager.
     */
    private static void uploadImages(Job job) {

        int startIndex = checkWhichPageToStartWith(job);
        if (startIndex == 404) {
            job = createJobOnServer(job);
            startIndex = 0;
        }

        // Every page already received, so only completion remains.
        if (startIndex >= job.document.pages.size()) {
            completeJob(job);
        }

        for (int i = startIndex; i < job.document.pages.size() && i != -1; i++) {

            ServerJobUploadRequest jobByServer = new ServerJobUploadRequest();
            jobByServer.requestDelegate = new ServerJobBuilder();
            jobByServer.requestType = ServerJobBuilder.WebRequestTypeJob.UploadImage;
            jobByServer.jobId = job.serverId;
            jobByServer.imageFile = ImageReadWriteManager
                    .getFilePath(job.document.pages.get(i).fileName, "edited");
            jobByServer.orderNumber = String.format("%s", i + 1);

            MMDataResult<GenericServerResonse<ImageUploadResponse>> result = jobByServer.requestDelegate
                    .execute(jobByServer);
            GenericServerResonse<ImageUploadResponse> theData = result.theData;
            if (result.statusCode == 400 || theData == null || theData.result == null) {
                UploadService.setAlarm(mContext, 5);
                return;
            }
            if (i == job.document.pages.size() - 1)
                completeJob(job);


        }

    }


    /**
     * Asks the server for the job's status using both ids and the type and optional additional
     * info of the document at docPosition. Returns -1 on a missing response (alarm set) or an
     * existing transmission id, 404 when the status code is 404, otherwise the parsed
     * received-file count, or 0 if it is absent.
     */
    private static int checkWhichDocumentToStartWith(Job job, int docPosition) {
        ServerJobRequest jobRequest = new ServerJobRequest();
        jobRequest.requestDelegate = new ServerJobBuilder();
        jobRequest.requestType = ServerJobBuilder.WebRequestTypeJob.GetJobStatus;
        jobRequest.jobId = job.serverId;
        jobRequest.mainjob_id = job.mainJobId;
        jobRequest.doc_type_id = (job.documentList.get(docPosition)).typeID;
        if((job.documentList.get(docPosition)).additional_info != null)
        {
            jobRequest.additional_info = (job.documentList.get(docPosition)).additional_info;
        }



        MMDataResult<Object> result = jobRequest.requestDelegate.execute(jobRequest);
        GenericServerResonse<JobStatusResponse> responseResponse = (GenericServerResonse<JobStatusResponse>) jobRequest.requestDelegate
                .execute(jobRequest).theData;

        int startIndex = -1;
        if (responseResponse == null || responseResponse.result == null) {
            UploadService.setAlarm(mContext, 5);
            return startIndex;
        }

        // A transmission id means the server already processed the job: it is stored and the job
        // marked VERIFIED, and -1 stops both upload and completion.
        if (responseResponse.result.transmission_id != null) {
            job.transmissionID = responseResponse.result.transmission_id;
            UploadService.changeStatusAndNotify(job, Job.VERIFIED, mContext);
            return -1;
        }


        // Checked only after a result body arrived, since a missing body already returned -1.
        if (result.statusCode == 404) {
            return 404;
        }

        if (responseResponse.result.num_files_received == null) {
            return 0;
        } else {
            // Integer.parseInt throws NumberFormatException on non-numeric text; "2" resumes at
            // index 2.
            return Integer.parseInt(responseResponse.result.num_files_received);
        }

    }


    /**
     * Same status check as checkWhichDocumentToStartWith, sending only the job's server id.
     */
    private static int checkWhichPageToStartWith(Job job) {
        ServerJobRequest jobRequest = new ServerJobRequest();
        jobRequest.requestDelegate = new ServerJobBuilder();
        jobRequest.requestType = ServerJobBuilder.WebRequestTypeJob.GetJobStatus;
        jobRequest.jobId = job.serverId;

        MMDataResult<Object> result = jobRequest.requestDelegate.execute(jobRequest);
        GenericServerResonse<JobStatusResponse> responseResponse = (GenericServerResonse<JobStatusResponse>) jobRequest.requestDelegate
                .execute(jobRequest).theData;

        int startIndex = -1;
        if (responseResponse == null || responseResponse.result == null) {
            UploadService.setAlarm(mContext, 5);
            return startIndex;
        }

        if (responseResponse.result.transmission_id != null) {
            job.transmissionID = responseResponse.result.transmission_id;
            UploadService.changeStatusAndNotify(job, Job.VERIFIED, mContext);
            return -1;
        }


        if (result.statusCode == 404) {
            return 404;
        }

        if (responseResponse.result.num_files_received == null) {
            return 0;
        } else {
            return Integer.parseInt(responseResponse.result.num_files_received);
        }


    }

    /**
     * Sends the completion request with both ids and the sender's email and first name. On success
     * the job is marked SENT; on failure only an alarm is set, so a later pass finds every file
     * received and calls this again.
     */
    private static void completeJob(Job job) {
        ServerJobRequest jobByServer = new ServerJobRequest();
        jobByServer.requestDelegate = new ServerJobBuilder();
        jobByServer.requestType = ServerJobBuilder.WebRequestTypeJob.CompleteJob;
        jobByServer.jobId = job.serverId;
        jobByServer.mainjob_id = job.mainJobId;
        jobByServer.sender_email = (job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT)).personalDetails.email;
        jobByServer.sender_name = (job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT)).personalDetails.firstName;
        MMLogger.logInfo("JobPerformer","completeJob : sender email "+ (job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT)).personalDetails.email);
        MMLogger.logInfo("JobPerformer","completeJob: sender name "+ (job.documentList.get(XeroxConstants.DOCUMENTS_POSITION_INT)).personalDetails.firstName);

        GenericServerResonse<JobCompleteResponse> responseResponse = (GenericServerResonse<JobCompleteResponse>) jobByServer.requestDelegate
                .execute(jobByServer).theData;
        if (responseResponse == null || responseResponse.result == null) {
            UploadService.setAlarm(mContext, 5);
        }
        else {
            MMLogger.logInfo("JobPerformer ","completeJob : job upload completed serverId - " + job.serverId + " ; mainJobId - "+job.mainJobId);
            UploadService.changeStatusAndNotify(job, Job.SENT, mContext);
        }

    }

}
