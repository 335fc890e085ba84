/*
 * Each test builds a request object, sets a builder as its requestDelegate and a requestType that
 * picks the operation, then calls execute on that delegate and reads MMDataResult.theData as a
 * GenericServerResonse whose result field holds the payload. The job lifecycle is chained:
 * canCreateJob creates a job and passes its id to canUploadImageToServer, which uploads one image
 * and then calls canGetJobStatus with the same id. As a result, the status is queried only after a
 * job exists and has one file. All calls reach the live server, so results depend on its data and
 * availability.
 */
package com.cymelia.courier.tests.integration;

import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.tests.MMAbstractIntegrationTestBase;
import com.cymelia.courier.api.data.request.xerox.DocumentTypeRequest;
import com.cymelia.courier.api.data.request.xerox.RecipientRequest;
import com.cymelia.courier.api.data.request.xerox.ServerJobCreateRequest;
import com.cymelia.courier.api.data.request.xerox.ServerJobRequest;
import com.cymelia.courier.api.data.request.xerox.ServerJobUploadRequest;
import com.cymelia.courier.builder.RecipientBuilder;
import com.cymelia.courier.builder.ServerJobBuilder;
import com.cymelia.courier.model.server.GenericServerResonse;
import com.cymelia.courier.model.server.ImageUploadResponse;
import com.cymelia.courier.model.server.JobCompleteResponse;
import com.cymelia.courier.model.server.JobCreatedResponse;
import com.cymelia.courier.model.server.JobStatusResponse;
import com.cymelia.courier.model.server.SingleDocumentTypeResult;
import com.cymelia.courier.model.server.SingleSearchResult;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.MMType;

import java.util.List;

import junit.framework.Assert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls the live server endpoints for search, document types and the job lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTestFixture extends MMAbstractIntegrationTestBase {

    /**
     * Declared for HTTP 201 Created but not read by any test here.
     */
    public static final int RESOURCE_CREATED_RESPONSE = 201;

    @Test
    public void canGetSearchResults() {
        RecipientRequest searchRecipient = new RecipientRequest();
        searchRecipient.requestDelegate = new RecipientBuilder();
        // The request type decides which builder operation runs and therefore which payload type
        // comes back in theData.
        searchRecipient.requestType = RecipientBuilder.WebRequestTypeRecipient.GetRecipientSearchResults;
        searchRecipient.searchTerm = "financial";

        // The declared generic type must match what the builder returns for
        // GetRecipientSearchResults; a mismatch only surfaces when fields of the elements are
        // read.
        MMDataResult<GenericServerResonse<List<SingleSearchResult>>> searchResult =
                searchRecipient.requestDelegate.execute(searchRecipient);
        // A null theData would throw NullPointerException on the next line, before any assertion
        // runs, so the assertions only guard the inner result.
        GenericServerResonse<List<SingleSearchResult>> theSearchResult = searchResult.theData;
        Assert.assertNotNull(theSearchResult.result);
        // Needs at least one match for "financial", because element 0 is read next.
        Assert.assertEquals(false, theSearchResult.result.isEmpty());
        // Only the first match is inspected; later elements may lack these fields without failing
        // the test.
        Assert.assertNotNull(theSearchResult.result.get(0).id);
        Assert.assertNotNull(theSearchResult.result.get(0).friendly_name_1);
    }

    @Test
    public void canGetDocumentTypesForSingleRecipient() {
        DocumentTypeRequest allDocTypesForSingleRecipient = new DocumentTypeRequest();
        allDocTypesForSingleRecipient.requestDelegate = new RecipientBuilder();
        // This uses the same RecipientBuilder as the search test; only the request type and the
        // destination id differ.
        allDocTypesForSingleRecipient.requestType = RecipientBuilder.WebRequestTypeRecipient.GetRecipientDocTypes;
        // Destination "9" must exist on the server and have at least one document type.
        allDocTypesForSingleRecipient.destinationId = "9";

        MMDataResult<GenericServerResonse<List<SingleDocumentTypeResult>>> searchResult =
                allDocTypesForSingleRecipient.requestDelegate.execute(allDocTypesForSingleRecipient);
        GenericServerResonse<List<SingleDocumentTypeResult>> theSearchResult = searchResult.theData;
        Assert.assertNotNull(theSearchResult.result);
        Assert.assertEquals(false, theSearchResult.result.isEmpty());
        Assert.assertNotNull(theSearchResult.result.get(0).id);
        Assert.assertNotNull(theSearchResult.result.get(0).name);
    }

    @Test
    public void canCreateJob() {
        ServerJobCreateRequest createNewJob = new ServerJobCreateRequest();
        createNewJob.requestDelegate = new ServerJobBuilder();
        // Job operations go through ServerJobBuilder with its own request type enum, not
        // RecipientBuilder.
        createNewJob.requestType = ServerJobBuilder.WebRequestTypeJob.CreateJob;
        // Recipient, document type and expected file count are server identifiers and must refer
        // to existing records.
        createNewJob.recipientId = "46";
        createNewJob.documentTypeId = "135";
        // One file is expected, and that matches the single upload with orderNumber "1" in
        // canUploadImageToServer.
        createNewJob.numberOfFilesExpected = "1";
        createNewJob.senderEmail = "test@sender.example";
        createNewJob.senderName = "sender test name";
        createNewJob.senderPhone = "sender test phone";
        createNewJob.deviceId = "sender test unique id";

        MMDataResult<GenericServerResonse<JobCreatedResponse>> searchResult =
                createNewJob.requestDelegate.execute(createNewJob);
        // The job id returned here is the key every later lifecycle call uses.
        GenericServerResonse<JobCreatedResponse> job = searchResult.theData;
        // The upload runs before the null checks below, so a missing result fails here with a
        // NullPointerException first.
        canUploadImageToServer(job.result.id);
        Assert.assertNotNull(job.result);
        // On a LOCAL build only the result object is checked, not the job id.
        if (MMPrefs.BUILD_STATE != MMType.LOCAL)
            Assert.assertNotNull(job.result.id);
    }

    public void canGetJobStatus(String id) {
        ServerJobRequest jobStatus = new ServerJobRequest();
        jobStatus.requestDelegate = new ServerJobBuilder();
        jobStatus.requestType = ServerJobBuilder.WebRequestTypeJob.GetJobStatus;
        jobStatus.jobId = id;
        // An empty title is sent, so the status lookup depends on jobId alone.
        jobStatus.document_title = "";

        MMDataResult<GenericServerResonse<JobStatusResponse>> searchResult =
                jobStatus.requestDelegate.execute(jobStatus);
        GenericServerResonse<JobStatusResponse> job = searchResult.theData;
        // The test asserts only that a status object came back, not which state the job is in.
        Assert.assertNotNull(job.result);
    }

    private void canUploadImageToServer(String jobID) {
        ServerJobUploadRequest uploadRequest = new ServerJobUploadRequest();
        uploadRequest.requestDelegate = new ServerJobBuilder();
        uploadRequest.requestType = ServerJobBuilder.WebRequestTypeJob.UploadImage;
        // The id comes from the job created in canCreateJob; an id the server does not know would
        // make the upload result null.
        uploadRequest.jobId = jobID;
        // The path is relative to the working directory of the test run, so the image must be
        // present there.
        uploadRequest.imageFile = "./assets/testImage.jpg";
        // "1" marks this upload as the first and only file of the job.
        uploadRequest.orderNumber = "1";

        MMDataResult<GenericServerResonse<ImageUploadResponse>> searchResult =
                uploadRequest.requestDelegate.execute(uploadRequest);
        GenericServerResonse<ImageUploadResponse> responseResult = searchResult.theData;
        Assert.assertNotNull(responseResult.result);
        // Status is checked only after the upload, so a failed upload assertion stops the chain
        // before this call.
        canGetJobStatus(jobID);
    }

    /**
     * Not called by any test, so job completion is never exercised.
     */
    private void canCompleteJob(String jobID) {
        ServerJobRequest completeJob = new ServerJobRequest();
        completeJob.requestDelegate = new ServerJobBuilder();
        // CompleteJob would be the step after the upload in the same sequence, using the same job
        // id.
        completeJob.requestType = ServerJobBuilder.WebRequestTypeJob.CompleteJob;
        completeJob.jobId = jobID;

        MMDataResult<GenericServerResonse<JobCompleteResponse>> searchResult =
                completeJob.requestDelegate.execute(completeJob);
        GenericServerResonse<JobCompleteResponse> responseResult = searchResult.theData;
        // As elsewhere, only the presence of a result is checked, not its contents.
        Assert.assertNotNull(responseResult.result);
    }
}
