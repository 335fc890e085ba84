/*
 * Runs the network calls of a document-sending job flow and returns each reply in an MMDataResult.
 * The public execute method casts request.requestType to WebRequestTypeJob and the request to the
 * matching subclass, then hands it to one private handler. Most handlers send form fields or a
 * multipart body to a URL from MMURLBuilder, parse the JSON reply into a GenericServerResonse with
 * the expected payload, and keep the HTTP status code alongside it. When MMPrefs.BUILD_STATE is
 * MMType.LOCAL, the create, upload, status and complete calls skip the network and return an empty
 * payload object.
 */
package com.cymelia.courier.builder;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.api.data.MMIDataRequestType;
import com.prilero.androidshared.api.http.MMHttpResult;
import com.prilero.androidshared.builder.MMJsonBuilder;
import com.prilero.androidshared.builder.MMTypeBuilder;
import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.db.encryption.MMAESEncryption;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.api.data.request.xerox.ServerJobCreateRequest;
import com.cymelia.courier.api.data.request.xerox.ServerJobIntRequest;
import com.cymelia.courier.api.data.request.xerox.ServerJobRequest;
import com.cymelia.courier.api.data.request.xerox.ServerJobUploadRequest;
import com.cymelia.courier.api.data.request.xerox.ServerMainJobCreateRequest;
import com.cymelia.courier.api.data.request.xerox.URLDetailsRequest;
import com.cymelia.courier.manager.MMFormHttpManager;
import com.cymelia.courier.manager.MMHttpManager;
import com.cymelia.courier.model.server.GenericServerResonse;
import com.cymelia.courier.model.server.ImageUploadResponse;
import com.cymelia.courier.model.server.JobCompleteResponse;
import com.cymelia.courier.model.server.JobCreatedResponse;
import com.cymelia.courier.model.server.JobInitResponse;
import com.cymelia.courier.model.server.JobStatusResponse;
import com.cymelia.courier.model.server.MainJobCreatedResponse;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.utils.MMAndroidUtils;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.MMType;
import com.cymelia.whitelabel.framework.StyleManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Has no fields, so each call builds its own HTTP manager and JSON parser and no state is carried
 * from one request to the next.
 */
public class ServerJobBuilder extends MMAbstractBuilder {

    /**
     * Selects the handler in execute, one constant per private method; UploadDocument and
     * UploadImage both take a ServerJobUploadRequest but build different multipart bodies.
     */
    public enum WebRequestTypeJob implements MMIDataRequestType {
        CreateMainjob,
        initJob,
        CreateJob,
        GetJobStatus,
        UploadDocument,
        UploadImage,
        CompleteJob,
        GetURLDetails
    }

    /**
     * Sends recipient_id as a query string on the create-main-job URL with GET. The value is
     * appended without URL encoding, so it has to be URL-safe already. This handler has no
     * LOCAL-build branch and always goes to the network.
     */
    private MMDataResult<GenericServerResonse<MainJobCreatedResponse>> createMainJobUsingGet(ServerMainJobCreateRequest request) {
        MMDataResult<GenericServerResonse<MainJobCreatedResponse>> searchJobResponse = new MMDataResult<GenericServerResonse<MainJobCreatedResponse>>();

        String getUrl = MMURLBuilder.getCreateMainJobUrl() + "?"
                + "recipient_id=" + request.recipientId;

        MMHttpResult responseFromServer = new MMFormHttpManager().getNameValuePairs(getUrl);

        // The anonymous subclass captures the full generic type, so the parser can build the
        // wrapper together with its MainJobCreatedResponse payload; a plain class literal would
        // drop the type argument.
        java.lang.reflect.Type returnType = new MMTypeBuilder<GenericServerResonse<MainJobCreatedResponse>>() {
        }.getType();

        GenericServerResonse<MainJobCreatedResponse> searchResponse = (GenericServerResonse<MainJobCreatedResponse>) new MMJsonBuilder().getEntityForJson(responseFromServer.result, returnType);

        searchJobResponse.theData = searchResponse;
        // The status code is copied separately from the parsed body, so callers can check both the
        // HTTP outcome and the payload.
        searchJobResponse.statusCode = responseFromServer.statusCode;

        return searchJobResponse;
    }

    /**
     * Posts the job-initialisation form. whitelist_email is left out entirely when null, while
     * every other request field is put even if null. device_os and device_name come from the
     * running device, not from the request. Like createMainJobUsingGet, this handler has no
     * LOCAL-build branch.
     */
    private MMDataResult<GenericServerResonse<JobInitResponse>> initJob(ServerJobIntRequest request) {
        MMDataResult<GenericServerResonse<JobInitResponse>> jobIntResponse = new MMDataResult<GenericServerResonse<JobInitResponse>>();

        Map<String, String> params = new HashMap<String, String>();
        params.put("mainjob_id", request.mainjob_id);
        params.put("recipient_id", request.recipientId);
        params.put("sender_name", request.senderName);
        params.put("sender_email", request.senderEmail);
        params.put("device_id", request.deviceId);
        params.put("num_files_expected", request.numberOfFilesExpected);
        if (request.whiteListEmail != null) {
            params.put("whitelist_email", request.whiteListEmail);
        }
        params.put("device_os", MMAndroidUtils.getAndroidSdkVersion());
        params.put("device_name", MMAndroidUtils.getDeviceName());
        params.put("doc_type_id", request.documentTypeId);
        params.put("document_title", request.document_title);
        params.put("additional_info", request.additional_info);

        MMFormHttpManager manager = new MMFormHttpManager();

        MMHttpResult responseFromServer = manager.postNameValuePairs(MMURLBuilder.getJobInitUrl(), params);

        java.lang.reflect.Type returnType = new MMTypeBuilder<GenericServerResonse<JobInitResponse>>() {
        }.getType();

        GenericServerResonse<JobInitResponse> jobInitResponse
                = (GenericServerResonse<JobInitResponse>) new MMJsonBuilder().getEntityForJson(responseFromServer.result, returnType);

        jobIntResponse.theData = jobInitResponse;
        jobIntResponse.statusCode = responseFromServer.statusCode;

        return jobIntResponse;
    }

    /**
     * Posts the create-job form. Compared with initJob, it sends sender_phone but no mainjob_id,
     * device OS or device name.
     */
    private MMDataResult<GenericServerResonse<JobCreatedResponse>> createJob(ServerJobCreateRequest request) {
        MMDataResult<GenericServerResonse<JobCreatedResponse>> createJobResponse = new MMDataResult<GenericServerResonse<JobCreatedResponse>>();

        // In a LOCAL build the server is never contacted: theData holds an empty
        // JobCreatedResponse, and statusCode keeps whatever default MMDataResult gives it.
        if (MMPrefs.BUILD_STATE == MMType.LOCAL) {
            GenericServerResonse<JobCreatedResponse> tempResponse = new GenericServerResonse<JobCreatedResponse>();
            tempResponse.result = new JobCreatedResponse();
            createJobResponse.theData = tempResponse;
        } else {
            Map<String, String> params = new HashMap<String, String>();

            params.put("recipient_id", request.recipientId);
            params.put("doc_type_id", request.documentTypeId);
            params.put("num_files_expected", request.numberOfFilesExpected);
            params.put("sender_name", request.senderName);
            params.put("sender_phone", request.senderPhone);
            params.put("sender_email", request.senderEmail);
            params.put("device_id", request.deviceId);
            params.put("document_title", request.document_title);
            params.put("additional_info", request.additional_info);
            if (request.whiteListEmail != null) {
                params.put("whitelist_email", request.whiteListEmail);
            }

            MMFormHttpManager manager = new MMFormHttpManager();
            MMHttpResult responseFromServer = manager.postNameValuePairs(MMURLBuilder.getCreateJobUrl(), params);

            java.lang.reflect.Type returnType = new MMTypeBuilder<GenericServerResonse<JobCreatedResponse>>() {
            }.getType();

            GenericServerResonse<JobCreatedResponse> searchResponse = (GenericServerResonse<JobCreatedResponse>) new MMJsonBuilder().getEntityForJson(responseFromServer.result, returnType);

            createJobResponse.theData = searchResponse;
            createJobResponse.statusCode = responseFromServer.statusCode;
        }

        return createJobResponse;
    }

    /**
     * Uploads one document as a multipart post with a job_id part and a file part. The stored file
     * is first passed through MMAESEncryption.decodeDocumentData, which yields the path of a
     * temporary copy. That copy is what gets sent, and it is deleted after the reply has been
     * parsed.
     */
    private MMDataResult<GenericServerResonse<ImageUploadResponse>> uploadDocument(ServerJobUploadRequest request) {
        MMDataResult<GenericServerResonse<ImageUploadResponse>> uploadDocumentResponse = new MMDataResult<GenericServerResonse<ImageUploadResponse>>();

        if (MMPrefs.BUILD_STATE == MMType.LOCAL) {
            GenericServerResonse<ImageUploadResponse> tempResponse = new GenericServerResonse<ImageUploadResponse>();
            tempResponse.result = new ImageUploadResponse();
            uploadDocumentResponse.theData = tempResponse;
        } else {
            //Entity
            HashMap<String, org.apache.http.entity.mime.content.ContentBody> parts = new HashMap<String, org.apache.http.entity.mime.content.ContentBody>();
            MMHttpResult responseFromServer = null;
            GenericServerResonse<ImageUploadResponse> imageUploadResponse = null;
            String contentType;
            String tempFileName = null;

            try 
            {
                // The color flag picks the file part's content type: true gives image/pdf, false
                // gives image/tif.
                contentType = (request.color) ? "image/pdf" : "image/tif";

                //Multi-part
                parts.put("job_id", new StringBody(request.jobId));

                try
                {
                    // Any exception from decoding makes the method return null instead of an
                    // MMDataResult, and execute passes that null straight on to its caller.
                    tempFileName = MMAESEncryption.decodeDocumentData(request.imageFile);
                }
                catch (FileNotFoundException e)
                {
                   e.printStackTrace();
                   return null;
                }
                catch (IOException e) 
                {
                    e.printStackTrace();
                    return null;
                }
                catch (Exception e) 
                {
                    e.printStackTrace();
                    return null;
                }

                // If decoding returns a null path, the post still goes out carrying only the
                // job_id part.
                if (tempFileName != null)
                {
                    parts.put("web_image_file", new FileBody(new File(tempFileName), contentType));
                }
            } 
            catch (UnsupportedEncodingException e) 
            {
                // StringBody can throw UnsupportedEncodingException. In that case the method
                // returns null before any request is made.
                MMLogger.logError("XeroxCourier", "uploadDocument : Failed to create multi-part upload request");
                return null;
            }

            //Make Server Request
            MMHttpManager manager = new MMHttpManager();
            responseFromServer = manager.postMulipart(MMURLBuilder.getImageUploadUrl(), parts);

            java.lang.reflect.Type returnType = new MMTypeBuilder<GenericServerResonse<ImageUploadResponse>>() {
            }.getType();

            imageUploadResponse = (GenericServerResonse<ImageUploadResponse>) new MMJsonBuilder().getEntityForJson(responseFromServer.result, returnType);

            // Remove the decrypted temporary copy of the document
            if (tempFileName != null)
            {
                // Deletion waits until the post has returned, because FileBody reads the file
                // while the multipart body is being sent.
                File tempFile = new File(tempFileName);
                if (tempFile.exists())
                    tempFile.delete();
            }

            uploadDocumentResponse.theData = imageUploadResponse;
            uploadDocumentResponse.statusCode = responseFromServer.statusCode;
        }
        return uploadDocumentResponse;
    }

    /**
     * Uploads a photo as a multipart post with job_id and order_number parts. The file at
     * request.imageFile is sent as it is, labelled image/jpeg, with no decoding step and no
     * temporary copy to remove afterwards.
     */
    private MMDataResult<GenericServerResonse<ImageUploadResponse>> uploadImage(ServerJobUploadRequest request) {
        MMDataResult<GenericServerResonse<ImageUploadResponse>> uploadImageResponse = new MMDataResult<GenericServerResonse<ImageUploadResponse>>();

        if (MMPrefs.BUILD_STATE == MMType.LOCAL) {
            GenericServerResonse<ImageUploadResponse> tempResponse = new GenericServerResonse<ImageUploadResponse>();
            tempResponse.result = new ImageUploadResponse();
            uploadImageResponse.theData = tempResponse;
        } else {
            //Entity
            HashMap<String, org.apache.http.entity.mime.content.ContentBody> parts = new HashMap<String, org.apache.http.entity.mime.content.ContentBody>();

            try {
                //Multi-part
                parts.put("job_id", new StringBody(request.jobId));
                parts.put("order_number", new StringBody(request.orderNumber));
                parts.put("image_file", new FileBody(new File(request.imageFile), "image/jpeg"));
            } catch (UnsupportedEncodingException e) {
                MMLogger.logError("XeroxCourier", "Failed to create multi-part upload request");
            }

            //Make Server Request
            MMHttpManager manager = new MMHttpManager();
            MMHttpResult responseFromServer = manager.postMulipart(MMURLBuilder.getImageUploadUrl(), parts);

            java.lang.reflect.Type returnType = new MMTypeBuilder<GenericServerResonse<ImageUploadResponse>>() {
            }.getType();

            GenericServerResonse<ImageUploadResponse> imageUploadResponse = (GenericServerResonse<ImageUploadResponse>) new MMJsonBuilder().getEntityForJson(responseFromServer.result, returnType);
            uploadImageResponse.theData = imageUploadResponse;
            uploadImageResponse.statusCode = responseFromServer.statusCode;
        }
        return uploadImageResponse;
    }

    /**
     * Fetches job status with GET, carrying all values in the URL query string. additional_info
     * and document_title go through URLEncoder.encode, while job_id, mainjob_id and doc_type_id
     * are appended exactly as they are.
     */
    private MMDataResult<GenericServerResonse<JobStatusResponse>> getJobStatus(ServerJobRequest request) {
        MMDataResult<GenericServerResonse<JobStatusResponse>> getJobStatusResponse = new MMDataResult<GenericServerResonse<JobStatusResponse>>();

        if (MMPrefs.BUILD_STATE == MMType.LOCAL) {
            GenericServerResonse<JobStatusResponse> tempResponse = new GenericServerResonse<JobStatusResponse>();
            tempResponse.result = new JobStatusResponse();
            getJobStatusResponse.theData = tempResponse;
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("job_id", request.jobId);

            String getJobStatusUrl = MMURLBuilder.getJobIntStatusUrl();

            // additional_info is added only when it is non-null. document_title is encoded in both
            // branches, and URLEncoder.encode throws NullPointerException on null, so the title
            // must be set. For example, a title of "My doc" is sent as My+doc.
            if (request.additional_info != null) {
                getJobStatusUrl = getJobStatusUrl + "?job_id=" + request.jobId +
                        "&mainjob_id=" + request.mainjob_id +
                        "&doc_type_id=" + request.doc_type_id +
                        "&additional_info=" + URLEncoder.encode(request.additional_info) +
                        "&document_title=" + URLEncoder.encode(request.document_title);
            } else {
                getJobStatusUrl = getJobStatusUrl + "?job_id=" + request.jobId +
                        "&mainjob_id=" + request.mainjob_id +
                        "&doc_type_id=" + request.doc_type_id +
                        "&document_title=" + URLEncoder.encode(request.document_title);
            }


            MMFormHttpManager manager = new MMFormHttpManager();
            MMHttpResult responseFromServer = manager.getNameValuePairs(getJobStatusUrl);

            java.lang.reflect.Type returnType = new MMTypeBuilder<GenericServerResonse<JobStatusResponse>>() {
            }.getType();

            GenericServerResonse<JobStatusResponse> searchResponse = (GenericServerResonse<JobStatusResponse>) new MMJsonBuilder().getEntityForJson(responseFromServer.result, returnType);

            getJobStatusResponse.theData = searchResponse;
            getJobStatusResponse.statusCode = responseFromServer.statusCode;
        }
        return getJobStatusResponse;
    }

    /**
     * Posts the completion form. clientid is read from StyleManager's shared instance; every other
     * field comes from the request.
     */
    private MMDataResult<GenericServerResonse<JobCompleteResponse>> completeJob(ServerJobRequest request) {
        MMDataResult<GenericServerResonse<JobCompleteResponse>> completeJobResponse = new MMDataResult<GenericServerResonse<JobCompleteResponse>>();

        if (MMPrefs.BUILD_STATE == MMType.LOCAL) {
            GenericServerResonse<JobCompleteResponse> tempResponse = new GenericServerResonse<JobCompleteResponse>();
            tempResponse.result = new JobCompleteResponse();
            completeJobResponse.theData = tempResponse;
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("job_id", request.jobId);
            params.put("mainjob_id", request.mainjob_id);
            params.put("clientid", StyleManager.getShared().clientName);
            params.put("sender_email", request.sender_email);
            params.put("device_id", request.deviceId);
            params.put("custom_field", request.custom_field);
            params.put("sender_name", request.sender_name);

            MMFormHttpManager manager = new MMFormHttpManager();
            MMHttpResult responseFromServer = manager.postNameValuePairs(MMURLBuilder.getJobCompleteUrl(), params);

            java.lang.reflect.Type returnType = new MMTypeBuilder<GenericServerResonse<JobCompleteResponse>>() {
            }.getType();

            GenericServerResonse<JobCompleteResponse> searchResponse = (GenericServerResonse<JobCompleteResponse>) new MMJsonBuilder().getEntityForJson(responseFromServer.result, returnType);

            completeJobResponse.theData = searchResponse;
            completeJobResponse.statusCode = responseFromServer.statusCode;
        }
        return completeJobResponse;
    }

    /**
     * Gets a fresh job through JobBuilder's CreateNewJob request and sets its recipient id and
     * document type id. It then calls the details URL and clears the recipient friendly name, the
     * type name and the colour flag. Finally it saves the job through MMDbService and returns it
     * with no status code set. This call overwrites requestDelegate and requestType on the
     * incoming request object, so that object is changed afterwards.
     */
    private MMDataResult<Job> getURLDetails(URLDetailsRequest request) {
        MMDataResult<Job> mainJobResponse = new MMDataResult<Job>();

        new MMAbstractDataRequest();
        request.requestDelegate = new JobBuilder();
        request.requestType = JobBuilder.MMRequestJobType.CreateNewJob;
        MMDataResult<Job> responseForJob = request.requestDelegate.execute(request);
        // theData is used without a null check, so JobBuilder has to return a job whose recipient
        // and document are already populated.
        Job retrievedJob = responseForJob.theData;

        retrievedJob.recipient.id = request.recipientID;
        retrievedJob.document.typeID = request.documentTypeID;

        MMFormHttpManager manager = new MMFormHttpManager();
        manager.getString(MMURLBuilder.getDetailsURL(request.recipientID, request.documentTypeID));

        retrievedJob.recipient.friendlyName1 = null;
        retrievedJob.document.typeName = null;
        retrievedJob.document.color = false;

        MMDbService dbService = new MMDbService();
        dbService.Save(retrievedJob);

        mainJobResponse.theData = retrievedJob;

        return mainJobResponse;
    }

    /**
     * The switch throws ClassCastException when requestType belongs to another builder's enum, or
     * when the request is not the subclass its type expects. It throws NullPointerException when
     * requestType is null. The result reaches the caller through an unchecked cast to
     * MMDataResult<T>, so T has to match the handler's payload type.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> MMDataResult<T> execute(MMAbstractDataRequest request) {
        MMDataResult theData = null;
        switch ((WebRequestTypeJob) request.requestType) {

            case CreateMainjob:
                theData = (MMDataResult<T>) createMainJobUsingGet((ServerMainJobCreateRequest) request);
                break;
            case initJob:
                theData = (MMDataResult<T>) initJob((ServerJobIntRequest) request);
                break;
            case CreateJob:
                theData = (MMDataResult<T>) createJob((ServerJobCreateRequest) request);
                break;
            case GetJobStatus:
                theData = (MMDataResult<T>) getJobStatus((ServerJobRequest) request);
                break;
            case UploadDocument:
                theData = (MMDataResult<T>) uploadDocument((ServerJobUploadRequest) request);
                break;
            case UploadImage:
                theData = (MMDataResult<T>) uploadImage((ServerJobUploadRequest) request);
                break;
            case CompleteJob:
                theData = (MMDataResult<T>) completeJob((ServerJobRequest) request);
                break;
            case GetURLDetails:
                theData = (MMDataResult<T>) getURLDetails((URLDetailsRequest) request);
                break;
        }
        return theData;
    }

}
