/*
 * Sends JobBuilder requests as the screens do, each executed in the calling thread over
 * MMDbService in the app's files directory. The helpers build request objects to create, get,
 * save, list and change jobs, and build documents and pages backed by empty files. The tests show
 * that MMDbService's open session returns the same object for an id until closeDb, so closing
 * forces a real read from disk.
 */
package com.cymelia.courier.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.builder.JobBuilder.MMRequestJobType;
import com.cymelia.courier.model.domain.AppSetupHistory;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.Page;
import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The job store as the screens use it: JobBuilder requests over MMDbService, in the app's files. */
@RunWith(RobolectricTestRunner.class)
public class JobStoreTest {

    @Before
    public void useAppFiles() {
        // The store's files go to this test application's files directory.
        MMAbstractApplicationAdapter.context = RuntimeEnvironment.getApplication();
    }

    @After
    public void closeStore() {
        // Closing after each test makes the next one open the store fresh.
        new MMDbService().closeDb();
    }

    @Test
    public void newJobIsADraftWithTheOneSenderAndIsListedByStatus() {
        Job job = create();
        Job other = create();
        // Fails the test if the id is not a UUID string.
        UUID.fromString(job.id);
        assertEquals(Job.DRAFT, job.status);
        // Both jobs share one sender object.
        assertSame(job.getXeroxUser(), other.getXeroxUser());
        // Without a close, GetJob returns the very instance the test holds.
        assertSame(job, get(job.id));

        job.status = Job.PENDING;
        save(job);
        // The lists filter by status: pending and draft hold one job each, and none are sent.
        assertEquals(Arrays.asList(job), list(MMRequestJobType.GetPendingJobs));
        assertEquals(Arrays.asList(other), list(MMRequestJobType.GetDraftJobs));
        assertTrue(list(MMRequestJobType.GetSentJobs).isEmpty());
        // All jobs are listed regardless of status.
        assertEquals(2, list(MMRequestJobType.GetAllJobs).size());
    }

    @Test
    public void pagesAndDocumentsMoveAndDeleteWithTheirFiles() throws IOException {
        Job job = create();
        Document first = document(null, "a1", "a2");
        Document second = document(null, "b1");
        job.documentList.add(first);
        job.documentList.add(second);
        save(job);
        File b1 = new File(second.pages.get(0).originalFilePath);

        // Traced on [first(a1, a2), second(b1)]: moving page 0 to 1 gives a2, a1; moving document
        // 0 to 1 puts second first; deleting document 0 removes b1 and its file; deleting page 1
        // of what is left removes a1, leaving a2.
        change(MMRequestJobType.UpdatePageSquence, job.id, 0, 0, 0, 1);
        change(MMRequestJobType.UpdateDocumentSquence, job.id, 0, 0, 0, 1);
        change(MMRequestJobType.DeleteDocument, job.id, 0, 0, 0, 0);
        change(MMRequestJobType.DeletePage, job.id, 0, 1, 0, 0);

        // Closing forces the checks below to read the job from disk.
        new MMDbService().closeDb();
        Job back = get(job.id);
        assertNotSame(job, back);
        assertEquals(1, back.documentList.size());
        assertEquals(Arrays.asList("a2"), fileNames(back.documentList.get(0)));
        assertFalse(b1.exists());
        // The remaining page's file is kept.
        assertTrue(new File(back.documentList.get(0).pages.get(0).originalFilePath).exists());
    }

    @Test
    public void deletedJobLeavesADocumentFileThatAnotherJobShares() throws IOException {
        // Both jobs' documents point at this one file.
        File shared = file("shared.pdf");
        Job job = create();
        job.documentList.add(document(shared.getPath(), "p1"));
        save(job);
        Job other = create();
        other.documentList.add(document(shared.getPath(), "p2"));
        save(other);

        // Deleting the first job leaves the file, because the other job's document still points to
        // it.
        change(MMRequestJobType.DeleteJobWithID, job.id, 0, 0, 0, 0);
        assertNull(get(job.id));
        assertTrue(shared.exists());

        change(MMRequestJobType.DeleteJobWithID, other.id, 0, 0, 0, 0);
        // With the last reference gone, the file is deleted and no Document objects remain stored.
        assertFalse(shared.exists());
        assertEquals(0, new MMDbService().Get(Document.class).size());
    }

    @Test
    public void jobAndSenderAreReadBackFromTheEncryptedFileAfterARestart() throws IOException {
        Job job = create();
        // The sender edit is saved along with the job.
        job.getXeroxUser().lastSelectedUserDetails.firstName = "Ada";
        job.recipient.friendlyName1 = "Tax office";
        save(job);
        new MMDbService().closeDb();

        // Only files ending in .db4o in the app's files directory are checked, and the first one
        // found is read.
        File[] dbFiles = RuntimeEnvironment.getApplication().getFilesDir().listFiles((dir, name) -> name.endsWith(".db4o"));
        // ISO_8859_1 maps each byte to one char, so the raw bytes can be searched as text.
        String onDisk = new String(Files.readAllBytes(dbFiles[0].toPath()), StandardCharsets.ISO_8859_1);
        // Neither the id nor the recipient name appears as plain bytes in the file.
        assertFalse(onDisk.contains(job.id) || onDisk.contains("Tax office"));

        Job back = get(job.id);
        assertNotSame(job, back);
        // After the reopen, a new instance comes back with the same values.
        assertEquals("Tax office", back.recipient.friendlyName1);
        assertEquals("Ada", back.getXeroxUser().lastSelectedUserDetails.firstName);
    }

    @Test
    public void jobThatIsNotThereIsNullAndItsDeleteChangesNothing() {
        Job job = create();
        assertNull(get("no-such-job"));
        MMDataResult<?> deleted = change(MMRequestJobType.DeleteJobWithID, "no-such-job", 0, 0, 0, 0);
        // Deleting a missing id still returns a result that carries that id.
        assertEquals("no-such-job", deleted.jobId);
        // The existing job is untouched by that delete.
        assertSame(job, get(job.id));
    }

    @Test
    public void appSetupIsRecordedOnce() {
        // Runs the setup, closes the store and runs it again; the second run succeeds and only one
        // history record exists.
        new AppSetupBuilder().execute(new MMAbstractDataRequest());
        new MMDbService().closeDb();
        assertTrue(new AppSetupBuilder().execute(new MMAbstractDataRequest()).successful);
        assertEquals(1, new MMDbService().Get(AppSetupHistory.class).size());
    }

    private Job create() {
        MMAbstractDataRequest request = new MMAbstractDataRequest();
        request.requestType = MMRequestJobType.CreateNewJob;
        // The type argument only casts theData; the request type decides what is built.
        return new JobBuilder().<Job>execute(request).theData;
    }

    private Job get(String id) {
        MMRequestJob request = new MMRequestJob();
        request.requestType = MMRequestJobType.GetJob;
        request.jobId = id;
        return new JobBuilder().<Job>execute(request).theData;
    }

    private void save(Job job) {
        MMRequestSaveJob request = new MMRequestSaveJob();
        request.requestType = MMRequestJobType.SaveJob;
        request.job = job;
        new JobBuilder().execute(request);
    }

    private List<Job> list(MMRequestJobType type) {
        MMRequestJob request = new MMRequestJob();
        request.requestType = type;
        return new JobBuilder().<List<Job>>execute(request).theData;
    }

    /**
     * One request shape serves moves and deletes; callers pass 0 for positions a type does not
     * use.
     */
    private MMDataResult<?> change(MMRequestJobType type, String jobId, int documentPosition, int pagePosition,
            int fromPosition, int toPosition) {
        MMRequestJob request = new MMRequestJob();
        request.requestType = type;
        request.jobId = jobId;
        request.documentPosition = documentPosition;
        request.pagePosition = pagePosition;
        request.fromPosition = fromPosition;
        request.toPosition = toPosition;
        return new JobBuilder().execute(request);
    }

    /** A document made by CreateNewDocument, with a page made by CreateNewPage for each name. */
    private Document document(String docFilePath, String... pageNames) throws IOException {
        MMAbstractDataRequest request = new MMAbstractDataRequest();
        request.requestType = MMRequestJobType.CreateNewDocument;
        // CreateNewDocument and CreateNewPage both take a plain request; the same request object
        // is reused with its type changed.
        Document document = new JobBuilder().<Document>execute(request).theData;
        document.docFilePath = docFilePath;
        for (String name : pageNames) {
            request.requestType = MMRequestJobType.CreateNewPage;
            Page page = new JobBuilder().<Page>execute(request).theData;
            page.fileName = name;
            // Each page gets an empty file named after it with a .jpg suffix in the files
            // directory.
            page.originalFilePath = file(name + ".jpg").getPath();
            document.pages.add(page);
        }
        return document;
    }

    private static List<String> fileNames(Document document) {
        List<String> names = new ArrayList<String>();
        for (Page page : document.pages) {
            names.add(page.fileName);
        }
        return names;
    }

    private static File file(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Opening the stream creates or empties the file; only its existence matters to these
        // tests.
        new FileOutputStream(file).close();
        return file;
    }
}
