/*
 * Drives the app from the pages and documents grids through the summary screen, document file
 * creation, the UploadService run and later verification. It uses Robolectric activities and
 * services, StubServer and the app's database. Each test makes its own Job with job(), opens
 * screens on that job's id, and reads the result back with stored(), which reloads the Job from
 * MMDbService. AsyncTask background work runs on the calling thread and idle() drains the main
 * looper, so after each tap the database already holds the outcome. Started services only get
 * recorded, so runUploadService takes the next started intent and calls onHandleIntent by hand.
 */
package com.cymelia.courier.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cymelia.courier.activity.DocumentsActivity;
import com.cymelia.courier.activity.FromActivity;
import com.cymelia.courier.activity.PagesActivity;
import com.cymelia.courier.activity.SummaryActivity;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.broadcastreceivers.StartServiceReceiver;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.listeners.IDropObserver;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.Page;
import com.cymelia.courier.utils.ImageReadWriteManager;
import com.jallalio.courier.root.R;
import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.db.encryption.MMAESEncryption;
import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/** The screens after capture, the document files and the background upload, as the app runs them. */
@RunWith(RobolectricTestRunner.class)
public class SendFlowTest {

    /** The stand-in's harbourcu Loans Office (destination 9) and its Loan Application document type (131). */
    private static final String RECIPIENT = "9", DOCUMENT_TYPE = "131";

    /**
     * The Robolectric application, used as the shared context and for checks on services,
     * broadcasts, alarms and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MMAbstractApplicationAdapter.context = app;
        // Each AsyncTask's background work runs at once on the calling thread, and its completion
        // is posted to the main looper, which idle() then runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void closeStore() {
        // Closed after every test. Some tests also close it partway through, to act as a new
        // process.
        new MMDbService().closeDb();
    }

    @Test
    public void pagesAreReorderedAndDeletedWithTheirFiles() throws Exception {
        Job job = job(true);
        List<Page> pages = new ArrayList<Page>(job.documentList.get(0).pages);
        Activity screen = open(PagesActivity.class, job, new Intent());
        // The grid's adapter also observes drops, so drops are fed to it directly without a drag
        // gesture.
        IDropObserver grid = (IDropObserver) grid(screen).getAdapter();

        grid.onDrop(0, 2); // onto the add tile: refused
        idle();
        assertEquals(pages, stored(job).documentList.get(0).pages);
        // Dropping page 0 on position 1 swaps the two pages in the stored document.
        grid.onDrop(0, 1);
        idle();
        assertEquals(pages.get(1), stored(job).documentList.get(0).pages.get(0));

        // Position 0 now holds the former second page. Removing it deletes that page's edited
        // file, while the other page's file stays.
        tapDelete(grid(screen), 0, R.id.page_delete, "Do you want to remove page 1?");
        assertEquals(1, stored(job).documentList.get(0).pages.size());
        assertFalse(new File(ImageReadWriteManager.getFilePath(pages.get(1).fileName, "edited")).exists());
        assertTrue(new File(ImageReadWriteManager.getFilePath(pages.get(0).fileName, "edited")).exists());
    }

    @Test
    public void aDraggedPageWhoseGestureIsCancelledStaysInPlace() throws Exception {
        Job job = job(true);
        List<Page> pages = new ArrayList<Page>(job.documentList.get(0).pages);
        GridView grid = grid(open(PagesActivity.class, job, new Intent()));
        View first = grid.getChildAt(0), second = grid.getChildAt(1);
        // Touches land on each cell's centre. Holding the first cell for 200 ms of looper time
        // lets the drag begin.
        touch(grid, MotionEvent.ACTION_DOWN, first);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // held: the drag starts
        touch(grid, MotionEvent.ACTION_MOVE, second);
        // ACTION_CANCEL ends the gesture without a drop, so the stored order must stay as it was.
        touch(grid, MotionEvent.ACTION_CANCEL, second);
        idle();
        assertEquals(pages, stored(job).documentList.get(0).pages);
    }

    @Test
    public void aDraggedDocumentWhoseGestureIsCancelledStaysInPlace() throws Exception {
        Job job = job(true, false);
        Document colour = job.documentList.get(0);
        GridView grid = grid(open(DocumentsActivity.class, job, new Intent()));
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // held: the drag starts
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(1));
        touch(grid, MotionEvent.ACTION_CANCEL, grid.getChildAt(1));
        idle();
        // An identity check against the colour Document the test kept from job().
        assertSame(colour, stored(job).documentList.get(0));
    }

    @Test
    public void aSecondFingerTouchingAndLiftingDuringADocumentDragDropsNothing() throws Exception {
        Job job = job(true, false);
        Document colour = job.documentList.get(0);
        GridView grid = grid(open(DocumentsActivity.class, job, new Intent()));
        View first = grid.getChildAt(0), second = grid.getChildAt(1);
        touch(grid, MotionEvent.ACTION_DOWN, first);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // held: the drag starts
        touch(grid, MotionEvent.ACTION_MOVE, second);
        // A second pointer goes down and up while the first stays on the second cell. The first
        // finger then returns to its own cell and lifts, and the colour document must still be
        // first.
        secondFinger(grid, MotionEvent.ACTION_POINTER_DOWN, second);
        secondFinger(grid, MotionEvent.ACTION_POINTER_UP, second);
        touch(grid, MotionEvent.ACTION_MOVE, first);
        touch(grid, MotionEvent.ACTION_UP, first);
        idle();
        assertSame(colour, stored(job).documentList.get(0));
    }

    @Test
    public void documentsAreReorderedAndDeletedAndAnEmptyOneStopsNext() throws Exception {
        Job job = job(true, false);
        Document colour = job.documentList.get(0), bw = job.documentList.get(1);
        Activity screen = open(DocumentsActivity.class, job, new Intent());

        ((IDropObserver) grid(screen).getAdapter()).onDrop(0, 1);
        idle();
        // After the drop, the black-and-white document is first.
        assertSame(bw, stored(job).documentList.get(0));

        // Deleting position 0 now removes the Letter document and its page files.
        tapDelete(grid(screen), 0, R.id.document_delete, "Do you want to remove the document Letter?");
        assertEquals(1, stored(job).documentList.size());
        assertSame(colour, stored(job).documentList.get(0));
        assertFalse(new File(ImageReadWriteManager.getFilePath(bw.pages.get(0).fileName, "edited")).exists());

        // A Document with no pages is appended to the loaded job. With it there, the title bar
        // action starts no next screen.
        stored(job).documentList.add(new Document());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.title_bar_action_button));
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void summaryWritesAnEncryptedPdfAndTiffAndAMissingPageWritesNone() throws Exception {
        Job job = job(true, false);
        openSummary(job);
        // Document files go in the docs directory, named job id, underscore, document index. The
        // colour document gets .pdf and the other gets .tif.
        File pdf = new File(ImageReadWriteManager.getDirPath("docs"), job.id + "_0.pdf");
        File tif = new File(ImageReadWriteManager.getDirPath("docs"), job.id + "_1.tif");
        assertEquals(pdf.getPath(), stored(job).documentList.get(0).docFilePath);
        assertEquals(tif.getPath(), stored(job).documentList.get(1).docFilePath);
        // Neither file starts with its plain header, %PDF or the little-endian TIFF mark II*, so
        // both were written encrypted.
        assertFalse(startsWith(pdf, "%PDF") || startsWith(tif, "II*"));

        // decodeDocumentData returns a path to readable data that PDFBox can load.
        PDDocument d = PDDocument.load(new File(MMAESEncryption.decodeDocumentData(pdf.getPath())));
        assertEquals(2, d.getNumberOfPages());
        d.close();
        ImageReader r = ImageIO.getImageReadersByFormatName("tiff").next();
        r.setInput(ImageIO.createImageInputStream(new File(MMAESEncryption.decodeDocumentData(tif.getPath()))));
        assertEquals(2, r.getNumImages(true));

        // With its first edited page deleted, the summary writes no PDF for that job.
        Job broken = job(true);
        new File(ImageReadWriteManager.getFilePath(broken.documentList.get(0).pages.get(0).fileName, "edited")).delete();
        openSummary(broken);
        assertFalse(new File(ImageReadWriteManager.getDirPath("docs"), broken.id + "_0.pdf").exists());
    }

    @Test
    public void aMissingLaterPageLeavesThePartDocumentEncrypted() throws Exception {
        Job broken = job(true);
        new File(ImageReadWriteManager.getFilePath(broken.documentList.get(0).pages.get(1).fileName, "edited")).delete();
        openSummary(broken);
        // When the second page is missing instead, the part-written PDF is left in place, but it
        // does not start with %PDF. A missing file would throw here instead.
        assertFalse(startsWith(new File(ImageReadWriteManager.getDirPath("docs"), broken.id + "_0.pdf"), "%PDF"));
    }

    @Test
    public void leavingTheSummaryBeforeItsJobLoadsClosesIt() throws Exception {
        Job job = job(true);
        Intent open = new Intent(app, SummaryActivity.class).putExtra("job_id", job.id)
                .putExtra("INTENT_FROM_DOCUMENTS_ACTIVITY", true).putExtra("job_status", job.status);
        // The whole lifecycle runs to destroy before the looper is drained, so the job load
        // completes only after the screen has gone, and it must stay destroyed.
        Activity summary = Robolectric.buildActivity(SummaryActivity.class, open).create().start().resume().pause().stop().destroy().get();
        idle();
        assertTrue(summary.isDestroyed());
    }

    @Test
    public void anUnreachableServerFailsTheJobAndResendSendsAndVerifiesIt() throws Exception {
        Job job = job(true, false);
        Activity summary = openSummary(job);
        // The title bar action, then the first list button of the dialog it opens, leave the job
        // PENDING.
        summary.onOptionsItemSelected(new RoboMenuItem(R.id.title_bar_action_button));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listBtn1).performClick();
        idle();
        assertEquals(Job.PENDING, stored(job).status);
        // With StubServer stopped, the upload run marks the job FAILURE.
        StubServer.stop();
        runUploadService();
        assertEquals(Job.FAILURE, stored(job).status);

        // File count before the resend, so the check at the end can show exactly two more uploads,
        // one per document.
        File[] before = uploads();
        StubServer.start(StubServer.DEFAULT_PORT);
        // Reopened from history with FAILURE status, the title bar action resends with no dialog
        // in between.
        Intent history = new Intent().putExtra("job_status", Job.FAILURE).putExtra("INTENT_FROM_HISTORY", true);
        Activity again = open(SummaryActivity.class, job, history);
        again.onOptionsItemSelected(new RoboMenuItem(R.id.title_bar_action_button));
        idle();
        // Earlier broadcasts are cleared, so only the resend's statuses are counted, in order.
        shadowOf(app).clearBroadcastIntents();
        runUploadService();

        assertEquals(Job.VERIFIED, stored(job).status);
        assertArrayEquals(new int[] { Job.PENDING, Job.SENT, Job.VERIFIED }, broadcastStatuses());
        StubServer.stop();
        assertEquals(before.length + 2, uploads().length);
    }

    @Test
    public void verificationDeletesAVerifiedJobAskedToAndAsksAgainAtTheDoubledDelayForOneNotYetVerified() throws Exception {
        // A SENT job whose server ids are "0". StubServer holds no transmission for it, so its
        // verification does not succeed.
        Job waiting = job(true);
        waiting.status = Job.SENT;
        waiting.mainJobId = waiting.serverId = "0"; // a job the stand-in does not hold: no transmission id
        new MMDbService().Save(waiting);
        Job job = job(true);
        Activity summary = openSummary(job);
        summary.onOptionsItemSelected(new RoboMenuItem(R.id.title_bar_action_button));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listBtn1).performClick();
        idle();
        // The delete toggle, then the negative button, leave deleteJobAfterVerification set on the
        // stored job.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_deleteToggleBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn).performClick();
        idle();
        assertTrue(stored(job).deleteJobAfterVerification);

        // One run sends and verifies the job, then deletes it as it asked. The waiting job stays
        // SENT.
        runUploadService();
        assertNull(stored(job));
        assertEquals(Job.SENT, stored(waiting).status);
        // The next alarm targets UploadService and fires about 16 seconds from now, rounded to the
        // nearest whole second.
        ShadowAlarmManager.ScheduledAlarm again = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(UploadService.class.getName(), shadowOf(again.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(16, Math.round((again.triggerAtTime - System.currentTimeMillis()) / 1000.0));

        Job late = job(true); // sent by the network receiver's start, which leaves verification to the alarm
        openSummary(late).onOptionsItemSelected(new RoboMenuItem(R.id.title_bar_action_button));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listBtn1).performClick();
        idle();
        // The started intent is marked RECIEVER_TRIGGERED, as the receiver marks it. That run
        // sends the job but leaves it SENT.
        Intent fromReceiver = shadowOf(app).getNextStartedService().putExtra(StartServiceReceiver.RECIEVER_TRIGGERED, true);
        Robolectric.buildService(UploadService.class, fromReceiver).create().get().onHandleIntent(fromReceiver);
        assertEquals(Job.SENT, stored(late).status);
        new MMDbService().closeDb(); // the alarm comes to a new process
        // The static context is cleared as well, so the alarm's run has to work without one left
        // over.
        MMAbstractApplicationAdapter.context = null;
        Intent alarmed = shadowOf(again.operation).getSavedIntent();
        // The alarm's saved intent is replayed as the later start, and this run verifies the late
        // job.
        Robolectric.buildService(UploadService.class, alarmed).create().get().onHandleIntent(alarmed);
        idle();
        assertEquals(Job.VERIFIED, stored(late).status);
    }

    @Test
    public void theDoubledVerificationDelayOfAJobNotYetVerifiedIsStored() throws Exception {
        Job waiting = job(true);
        waiting.status = Job.SENT;
        waiting.mainJobId = waiting.serverId = "0"; // a job the stand-in does not hold: no transmission id
        new MMDbService().Save(waiting);
        // One pass over pending jobs fails to verify the waiting job and stores its next delay,
        // 16, in verificationRetry. The value is still there after the store is closed and
        // reopened.
        VerificationRetriever.performPendingJobs(app);
        new MMDbService().closeDb(); // the next check comes to a new process
        assertEquals(16, stored(waiting).verificationRetry);
    }

    @Test
    public void aVerifiedJobIsResentAsACopyAndEditOpensTheSenderDetails() throws Exception {
        Job job = job(true);
        job.status = Job.VERIFIED;
        new MMDbService().Save(job);
        Activity summary = open(SummaryActivity.class, job, new Intent().putExtra("job_status", Job.VERIFIED).putExtra("INTENT_FROM_HISTORY", true));
        // For a VERIFIED job opened from history, the edit button opens FromActivity on the same
        // job id.
        summary.findViewById(R.id.summary_destination_editbtn).performClick();
        Intent edit = shadowOf(summary).getNextStartedActivity();
        assertEquals(FromActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(job.id, edit.getStringExtra("job_id"));

        // The title bar action leaves the original VERIFIED and saves a new pending copy with
        // another id, the same recipient and the same page file names. It then starts
        // UploadService.
        summary.onOptionsItemSelected(new RoboMenuItem(R.id.title_bar_action_button));
        idle();
        assertEquals(Job.VERIFIED, stored(job).status);
        MMRequestJob pending = new MMRequestJob();
        pending.requestType = JobBuilder.MMRequestJobType.GetPendingJobs;
        // GetPendingJobs returns the pending jobs as a List in theData. Only the copy is pending.
        List<Job> copies = (List<Job>) new JobBuilder().execute(pending).theData;
        assertEquals(1, copies.size());
        Job copy = copies.get(0);
        assertFalse(job.id.equals(copy.id));
        assertEquals(job.recipient.id, copy.recipient.id);
        assertEquals(job.documentList.get(0).pages.get(1).fileName, copy.documentList.get(0).pages.get(1).fileName);
        assertEquals(UploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aNetworkChangeStartsTheUploadOnlyWhenConnectedAndNothingPendingDisablesIt() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, the connectivity broadcast starts no service, even after 15
        // seconds of looper time.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(cm).setActiveNetworkInfo(connected);
        // With the network back, a boot broadcast starts UploadService marked RECIEVER_TRIGGERED.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(StartServiceReceiver.RECIEVER_TRIGGERED, false));

        // Nothing is pending, so the run leaves StartServiceReceiver disabled in the package
        // manager.
        Robolectric.buildService(UploadService.class).create().get().onHandleIntent(started);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, StartServiceReceiver.class)));
    }

    @Test
    public void dbUpgradeMovesTheSingleDocumentIntoTheList() throws Exception {
        DBUpgradeService service = Robolectric.buildService(DBUpgradeService.class).create().get();
        // A first run on a store with no old jobs only records the upgrade as done in its
        // preferences.
        service.onHandleIntent(new Intent());
        idle();
        assertTrue(upgradeDone());

        // job() with no colours makes a job with an empty documentList. A page is put in the old
        // single document field instead.
        Job old = job();
        old.document.pages.add(page());
        new MMDbService().Save(old);
        // Clearing the preferences makes the next run upgrade again. The run moves that same
        // Document object into documentList.
        app.getSharedPreferences(DBUpgradeService.DB_UPGRADE_PREF_FILE_KEY, Context.MODE_PRIVATE).edit().clear().commit();
        service.onHandleIntent(new Intent());
        idle();
        assertEquals(1, stored(old).documentList.size());
        assertSame(old.document, stored(old).documentList.get(0));
        assertTrue(upgradeDone());
    }

    // ------------------------------------------------------------------------------------------

    /** The files the stand-in stored, one folder a server job. */
    private static File[] uploads() throws Exception {
        // Collects the files from each per-job folder. listFiles gives null when the uploads root
        // is missing, which counts as no files.
        List<File> files = new ArrayList<File>();
        File[] jobs = StubServer.uploads().listFiles();
        for (File job : jobs == null ? new File[0] : jobs) {
            files.addAll(java.util.Arrays.asList(job.listFiles()));
        }
        return files.toArray(new File[0]);
    }

    private boolean upgradeDone() {
        // False until DBUpgradeService has stored its done flag.
        return app.getSharedPreferences(DBUpgradeService.DB_UPGRADE_PREF_FILE_KEY, Context.MODE_PRIVATE)
                .getBoolean(DBUpgradeService.IS_DB_UPGRADE_DONE_KEY, false);
    }

    private void runUploadService() {
        // The next started service must be UploadService. A test that started nothing fails here
        // on a null intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UploadService.class, started).create().get().onHandleIntent(started);
        idle();
    }

    /**
     * Status extras of the upload notification broadcasts, in the order sent. A broadcast without
     * the extra shows as -1.
     */
    private int[] broadcastStatuses() {
        List<Integer> statuses = new ArrayList<Integer>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.cymelia.courier.notification.upload".equals(i.getAction())) {
                statuses.add(i.getIntExtra("job_status", -1));
            }
        }
        int[] out = new int[statuses.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = statuses.get(i);
        }
        return out;
    }

    private Activity openSummary(Job job) {
        // Opens the summary as the documents screen does, with the job's current status.
        return open(SummaryActivity.class, job, new Intent().putExtra("INTENT_FROM_DOCUMENTS_ACTIVITY", true)
                .putExtra("job_status", job.status));
    }

    private Activity open(Class<? extends Activity> screen, Job job, Intent intent) {
        intent.setClass(app, screen).putExtra("job_id", job.id);
        // setup() takes the activity through create, start and resume until visible. idle() then
        // lets its loading tasks deliver their results.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static void touch(GridView grid, int action, View cell) {
        // The cell's centre in grid coordinates. The down time is 0 for every event.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A second finger at the grid's corner while the first stays on the cell. */
    private static void secondFinger(GridView grid, int action, View cell) {
        // Two pointers: id 0 at the cell's centre, and id 1 left at zero coordinates. The action
        // is shifted to name pointer index 1 as the one going down or up.
        MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        p[1].id = 1;
        c[0].x = cell.getLeft() + cell.getWidth() / 2f;
        c[0].y = cell.getTop() + cell.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static GridView grid(Activity screen) {
        return (GridView) screen.findViewById(R.id.xerox_gallery_list);
    }

    /** The delete badge of a grid cell, the confirmation asking as given, then "yes" in it. */
    private void tapDelete(GridView grid, int position, int badge, String asks) {
        ListAdapter adapter = grid.getAdapter();
        // getView with a null view builds a fresh cell for the position. A click on its badge
        // opens the confirmation.
        adapter.getView(position, null, grid).findViewById(badge).performClick();
        idle();
        assertEquals(asks, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body_txt)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        ShadowLooper.idleMainLooper();
    }

    private static Job stored(Job job) {
        MMDbService dbs = new MMDbService();
        // A deeper activation depth, so the job comes back with its nested documents, pages and
        // details loaded.
        dbs.setActivationDepth(8);
        return dbs.GetById(Job.class, "id", job.id);
    }

    /** A new job through JobBuilder with one document a colour (two pages each), ready to send. */
    private Job job(boolean... colours) throws Exception {
        MMAbstractDataRequest create = new MMAbstractDataRequest();
        create.requestDelegate = new JobBuilder();
        create.requestType = JobBuilder.MMRequestJobType.CreateNewJob;
        // CreateNewJob returns a new Job whose recipient and documentList are ready to fill.
        MMDataResult<Job> made = create.requestDelegate.execute(create);
        Job job = made.theData;
        job.recipient.id = RECIPIENT;
        job.recipient.friendlyName1 = "Recipient";
        for (boolean colour : colours) {
            Document doc = new Document();
            doc.color = colour;
            doc.typeName = colour ? "Photo" : "Letter";
            doc.typeID = DOCUMENT_TYPE;
            doc.isDocEdited = true;
            doc.personalDetails.firstName = "Ada";
            doc.personalDetails.lastName = "Lovelace";
            doc.personalDetails.email = "ada@example.org";
            doc.pages.add(page());
            doc.pages.add(page());
            job.documentList.add(doc);
        }
        job.isJobEditing = true;
        new MMDbService().Save(job);
        return job;
    }

    /** A page as the capture screens store it: original, edited and thumbnail JPEGs, encrypted. */
    private static Page page() throws Exception {
        Page p = new Page();
        // A random UUID keeps each page's files apart from those of every other page.
        p.fileName = UUID.randomUUID().toString();
        p.originalFilePath = ImageReadWriteManager.getFilePath(p.fileName, "original");
        for (String kind : new String[] { "original", "edited", "thumbnail" }) {
            String path = ImageReadWriteManager.getFilePath(p.fileName, kind);
            // A black 60 by 80 JPEG for each kind, encrypted at the same path.
            ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
            MMAESEncryption.encodeFile(path);
        }
        return p;
    }

    private static boolean startsWith(File f, String magic) throws Exception {
        // Reads as many bytes as the marker has and compares them as ISO-8859-1, which maps each
        // byte to one character.
        byte[] head = new byte[magic.length()];
        FileInputStream in = new FileInputStream(f);
        in.read(head);
        in.close();
        return new String(head, "ISO-8859-1").equals(magic);
    }
}
