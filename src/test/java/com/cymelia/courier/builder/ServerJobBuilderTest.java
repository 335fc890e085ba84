/*
 * Runs the upload sequence through ServerJobBuilder against StubServer. It creates a main job for
 * a destination, inits one job per document under it, uploads an encrypted file to each, then
 * polls status and completes. Helpers build each request type, and run sets the builder and
 * WebRequestTypeJob on it before calling execute. job() returns the new job's id and upload()
 * asserts that a result came back. restart() makes StubServer hand out ids from the start again,
 * and the first test depends on that to give a later job an earlier job's id.
 */
package com.cymelia.courier.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cymelia.courier.api.data.request.xerox.ServerJobIntRequest;
import com.cymelia.courier.api.data.request.xerox.ServerJobRequest;
import com.cymelia.courier.api.data.request.xerox.ServerJobUploadRequest;
import com.cymelia.courier.api.data.request.xerox.ServerMainJobCreateRequest;
import com.cymelia.courier.builder.ServerJobBuilder.WebRequestTypeJob;
import com.cymelia.courier.model.server.GenericServerResonse;
import com.cymelia.courier.model.server.JobCompleteResponse;
import com.cymelia.courier.model.server.JobInitResponse;
import com.cymelia.courier.model.server.JobStatusResponse;
import com.cymelia.courier.model.server.MainJobCreatedResponse;
import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.db.encryption.MMAESEncryption;
import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The upload service's calls through ServerJobBuilder, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobBuilderTest {

    /**
     * Holds the plaintext PDF that is written and then encrypted for upload. JUnit deletes it
     * after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void useAppContext() {
        MMAbstractApplicationAdapter.context = RuntimeEnvironment.getApplication();
    }

    /**
     * Every response here comes wrapped in GenericServerResonse, so only the payload type varies
     * between calls.
     */
    private static <T> MMDataResult<GenericServerResonse<T>> run(MMAbstractDataRequest request, WebRequestTypeJob type) {
        request.requestDelegate = new ServerJobBuilder();
        request.requestType = type;
        return request.requestDelegate.execute(request);
    }

    private static ServerMainJobCreateRequest mainJobRequest(String destination) {
        ServerMainJobCreateRequest request = new ServerMainJobCreateRequest();
        request.recipientId = destination;
        return request;
    }

    /**
     * Each job is declared with numberOfFilesExpected "2". A failed init leaves theData null and
     * this helper throws.
     */
    private static String job(String mainJob, String destination, String type, String title) {
        ServerJobIntRequest request = new ServerJobIntRequest();
        request.mainjob_id = mainJob;
        request.recipientId = destination;
        request.documentTypeId = type;
        request.document_title = title;
        request.numberOfFilesExpected = "2";
        MMDataResult<GenericServerResonse<JobInitResponse>> result = run(request, WebRequestTypeJob.initJob);
        return result.theData.result.id;
    }

    /**
     * Status and completion both address a job by its own id together with its main job's id.
     */
    private static ServerJobRequest jobRequest(String job, String mainJob) {
        ServerJobRequest request = new ServerJobRequest();
        request.jobId = job;
        request.mainjob_id = mainJob;
        request.document_title = "Proof of Income";
        return request;
    }

    /**
     * imageFile names the encrypted file. The byte comparison in the first test shows that what
     * reaches StubServer is the original PDF.
     */
    private void upload(String job, File document, boolean color) {
        ServerJobUploadRequest request = new ServerJobUploadRequest();
        request.jobId = job;
        request.imageFile = document.getPath();
        request.color = color;
        assertNotNull(run(request, WebRequestTypeJob.UploadDocument).theData.result);
    }

    /**
     * Stops StubServer and starts it again on its default port, which starts its ids over.
     */
    private static void restart() throws Exception {
        StubServer.stop();
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @Test
    public void aMainJobOfTwoDocumentsIsUploadedCompletedAndVerifiedButNotAfterARestart() throws Exception {
        restart(); // ids from the first one
        // A main job for destination 9, then two jobs under it for document types 131 and 132.
        MMDataResult<GenericServerResonse<MainJobCreatedResponse>> created = run(mainJobRequest("9"), WebRequestTypeJob.CreateMainjob);
        String mainJob = created.theData.result.id;
        String first = job(mainJob, "9", "131", "Loan Application");
        String second = job(mainJob, "9", "132", "Proof of Income");
        byte[] pdf = "%PDF-1.4 one page".getBytes("UTF-8");
        File document = tmp.newFile("doc.pdf");
        Files.write(document.toPath(), pdf);
        // encodeFile is given only the path, yet the uploads of that same path below reach
        // StubServer as the original bytes.
        MMAESEncryption.encodeFile(document.getPath());
        upload(first, document, true);
        upload(second, document, false);
        // StubServer keeps one folder per job id. The single file in the first job's folder must
        // equal the PDF as it was before encryption.
        assertArrayEquals(pdf, Files.readAllBytes(new File(StubServer.uploads(), first).listFiles()[0].toPath()));

        // Before completion, the status of the second job reports one file received and no
        // transmission id yet.
        MMDataResult<GenericServerResonse<JobStatusResponse>> pending = run(jobRequest(second, mainJob), WebRequestTypeJob.GetJobStatus);
        assertEquals("1", pending.theData.result.num_files_received);
        assertNull(pending.theData.result.transmission_id);

        // Completion returns one transmission per job of the main job, two here. The status asked
        // for afterwards carries the same transmission id.
        MMDataResult<GenericServerResonse<JobCompleteResponse>> complete = run(jobRequest(second, mainJob), WebRequestTypeJob.CompleteJob);
        assertEquals(2, complete.theData.result.tansmission_list.length);
        MMDataResult<GenericServerResonse<JobStatusResponse>> verified = run(jobRequest(second, mainJob), WebRequestTypeJob.GetJobStatus);
        assertEquals(complete.theData.result.transmission_id, verified.theData.result.transmission_id);

        // restarted, the stand-in gives the second job's id to a job of another main job: the old pair gets no transmission
        restart();
        // One extra main job is created first, after the restart. This offsets the ids so that the
        // new job under main job other gets the same id as second, as the assertion below checks.
        run(mainJobRequest("46"), WebRequestTypeJob.CreateMainjob);
        MMDataResult<GenericServerResonse<MainJobCreatedResponse>> other = run(mainJobRequest("9"), WebRequestTypeJob.CreateMainjob);
        String again = job(other.theData.result.id, "9", "131", "Loan Application");
        assertEquals(second, again);
        upload(again, document, true);
        run(jobRequest(again, other.theData.result.id), WebRequestTypeJob.CompleteJob);
        // Asking with the old pair of ids finds nothing, because StubServer now ties that job id
        // to another main job, so theData is null.
        MMDataResult<GenericServerResonse<JobStatusResponse>> old = run(jobRequest(second, mainJob), WebRequestTypeJob.GetJobStatus);
        assertNull(old.theData);
    }

    @Test
    public void noMainJobForAnUnknownDestinationAndNoCompletionWithoutTheFiles() {
        // An unknown destination gets 404 and no data.
        MMDataResult<GenericServerResonse<MainJobCreatedResponse>> unknown = run(mainJobRequest("nowhere"), WebRequestTypeJob.CreateMainjob);
        assertNull(unknown.theData);
        assertEquals(404, unknown.statusCode);

        MMDataResult<GenericServerResonse<MainJobCreatedResponse>> created = run(mainJobRequest("46"), WebRequestTypeJob.CreateMainjob);
        String mainJob = created.theData.result.id;
        // A job is inited but nothing is uploaded to it, so completing it is refused with 400 and
        // no data.
        String job = job(mainJob, "46", "135", "Account Opening Form");
        MMDataResult<GenericServerResonse<JobCompleteResponse>> incomplete = run(jobRequest(job, mainJob), WebRequestTypeJob.CompleteJob);
        assertNull(incomplete.theData);
        assertEquals(400, incomplete.statusCode);
    }
}
