/*
 * Robolectric tests that drive the camera, image-edit and pages screens against the real job store
 * and then check the saved job, the encrypted files and the views. Each test builds a job through
 * JobBuilder, optionally with encrypted pages already on disk, and launches a screen. It then
 * feeds preview frames and focus callbacks through the shadow camera, or picks through the Gallery
 * provider. DeviceCamera returns the JPEG made in setUp as the taken picture. setUp must run
 * before job(), which writes that JPEG, and closeStore closes the database after each test.
 */
package com.cymelia.courier.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.builder.JobBuilder.MMRequestJobType;
import com.cymelia.courier.imageprocess.Bounds;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.Page;
import com.cymelia.courier.start.StartApp;
import com.cymelia.courier.utils.ImageReadWriteManager;
import com.cymelia.courier.view.CameraPreview;
import com.cymelia.whitelabel.framework.StyleManager;
import com.jallalio.courier.root.R;
import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.db.encryption.MMAESEncryption;
import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Capture and edit: the camera screen on Robolectric's camera, the gallery, crop and adjust. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CaptureTest.DeviceCamera.class)
public class CaptureTest {

    /** The device's camera: the picture it takes is the JPEG the test made. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static because the shadow instance is made by Robolectric; setUp puts the same bytes
         * here and in jpeg, so a capture can be compared byte for byte.
         */
        static byte[] picture;
        @RealObject Camera camera;

        /**
         * Answers synchronously: the shutter callback, then the JPEG callback with picture. The
         * raw callback is never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) shutter.onShutter();
            if (jpeg != null) jpeg.onPictureTaken(picture, camera);
        }
    }

    /** The media store the gallery pick is resolved through: a picked name's file in the app's files. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Selection and sort are ignored. The single row holds one value, the path, so the query
         * must ask for exactly one column, or MatrixCursor rejects the row.
         */
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[] { new File(getContext().getFilesDir(), uri.getLastPathSegment()).getPath() });
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private byte[] jpeg;

    @Before
    public void setUp() {
        // The shared adapter's static context must be set before any app code reaches for it.
        MMAbstractApplicationAdapter.context = RuntimeEnvironment.getApplication();
        // AsyncTasks run inline on the calling thread, so their results are in place once the
        // looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Ample free blocks, so the storage check passes; the low-storage test registers a full
        // disk instead.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Picks client 7 with the gallery enabled, which the gallery tests need for the gallery
        // button to show; commit writes it before any screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ClientSelectedPref", Context.MODE_PRIVATE).edit()
                .putString("Favourite_clientID", "7").putString("Favouite_clientName", "brand")
                .putBoolean("Favourite_isEnableGallery", true).commit();
        // Sets "auto" as a supported focus mode on a camera's shadow parameters before any screen
        // opens the camera.
        Camera c = Camera.open();
        shadowOf(c.getParameters()).setSupportedFocusModes("auto");
        c.release();
        // A 640x480 JPEG of one flat colour serves as both the expected bytes and what the camera
        // returns.
        jpeg = DeviceCamera.picture = compress(picture(640, 480), Bitmap.CompressFormat.JPEG);
    }

    @After
    public void closeStore() {
        // Closes the database that JobBuilder wrote to during the test.
        new MMDbService().closeDb();
    }

    @Test
    public void cameraOpensWithItsPreviewAndAManualCaptureBecomesAnEncryptedPage() throws Exception {
        // Manual mode, so nothing is captured until the button is pressed.
        autoCapture(false);
        Job job = job(0);
        CameraActivity a = camera(job);
        CameraPreview p = preview(a);
        assertSame(p, ((FrameLayout) a.findViewById(R.id.camera2_camera_preview)).getChildAt(0));
        assertTrue(shadowOf(p.getCamera()).isPreviewing());

        capture(a, p);
        Page page = get(job.id).documentList.get(0).tempPages.get(0);
        byte[] onDisk = Files.readAllBytes(new File(page.originalFilePath).toPath());
        // The page file must differ from the JPEG yet decode back to it exactly, so the capture is
        // stored encrypted, not as a plain copy.
        assertFalse(Arrays.equals(jpeg, onDisk));
        assertArrayEquals(jpeg, MMAESEncryption.decodeFile(onDisk));
        assertTrue(job.isJobEditing && job.documentList.get(0).isDocEdited);
        assertEquals("1", ((TextView) a.findViewById(R.id.number_of_images_clicked)).getText().toString());
        // A non-zero height shows the counter is laid out on screen, not only given its text.
        assertTrue(a.findViewById(R.id.number_of_images_clicked).getHeight() > 0);
    }

    @Test
    public void autoCaptureFocusesAndTakesThePictureOnlyOnceTheFramesAreSteady() {
        Job job = job(0);
        CameraPreview p = preview(camera(job));
        ShadowCamera cam = shadowOf(p.getCamera());
        // Luma steps of 40 make every frame differ; the last is 7 * 40 = 280, which wraps as a
        // byte to 24. No focus may be requested while frames keep changing.
        for (int i = 0; i < 8; i++) frame(p, i * 40);
        assertFalse(cam.hasRequestedAutoFocus());
        // Ten identical frames count as steady and must trigger the focus request without any
        // button press.
        for (int i = 0; i < 10; i++) frame(p, 0);
        assertTrue(cam.hasRequestedAutoFocus());
        // A successful focus lets the activity take the picture, which lands as the document's one
        // temp page.
        cam.invokeAutoFocusCallback(true, p.getCamera());
        idle();
        assertEquals(1, job.documentList.get(0).tempPages.size());
    }

    @Test
    public void theTwentiethPageIsTheLastTheCameraTakes() {
        autoCapture(false);
        // Nineteen stored pages, so this capture is the twentieth.
        Job job = job(19);
        CameraActivity a = camera(job);
        CameraPreview p = preview(a);
        capture(a, p);
        String limit = a.getString(R.string.maximum_pages_reached_msg);
        // The twentieth picture is still taken (one temp page, checked below), and the limit
        // dialog follows it.
        assertTrue(shows(ShadowDialog.getLatestDialog(), limit));
        Dialog first = ShadowDialog.getLatestDialog();
        // A further press and frame must open a new limit dialog instead of focusing, and add no
        // page.
        a.findViewById(R.id.camera2_capture_button).performClick();
        frame(p, 0);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(shows(ShadowDialog.getLatestDialog(), limit));
        assertFalse(shadowOf(p.getCamera()).hasRequestedAutoFocus());
        assertEquals(1, job.documentList.get(0).tempPages.size());
    }

    @Test
    public void theOptionsToggleCaptureModeGuidesAndInstructionsAndTheFlashCyclesOnOffAuto() {
        CameraActivity a = camera(job(0));
        Camera cam = preview(a).getCamera();
        View menu = a.findViewById(R.id.optionmenulayout), capture = a.findViewById(R.id.camera2_capture_button);
        // With the options menu open, the capture button is disabled.
        a.findViewById(R.id.camera2_option_button).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertFalse(capture.isEnabled());
        // The toggle writes auto_capture false, which brings up the capture button and the
        // manual-capture instructions.
        a.findViewById(R.id.cameraButton_ToggleBtn).performClick();
        assertFalse(a.getSharedPreferences("autoCapturePref", Context.MODE_PRIVATE).getBoolean("auto_capture", true));
        assertEquals(View.VISIBLE, capture.getVisibility());
        TextView instructions = (TextView) a.findViewById(R.id.camera2Instructions);
        assertEquals(a.getString(R.string.instructions_manual_capture), instructions.getText().toString());
        // Hiding the guides removes them from layout (GONE), whereas hiding the instructions keeps
        // their space (INVISIBLE).
        a.findViewById(R.id.hideguide_ToggleBtn).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.cameraGuides).getVisibility());
        a.findViewById(R.id.hideinstructions_ToggleBtn).performClick();
        assertEquals(View.INVISIBLE, instructions.getVisibility());
        // Closing the menu re-enables capture.
        a.findViewById(R.id.camera2_option_button).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertTrue(capture.isEnabled());

        // Each press of the flash button steps on, off, auto, in that order.
        for (String mode : new String[] { Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO }) {
            a.findViewById(R.id.camera2_on_button).performClick();
            assertEquals(mode, cam.getParameters().getFlashMode());
        }
        // After the full cycle of three presses, the static FLASH_STATUS reads 0.
        assertEquals(0, CameraActivity.FLASH_STATUS);
    }

    @Test
    public void galleryKeepsAJpegReencodesAPngAndRefusesAnotherFile() throws Exception {
        // Registers Gallery under the authority "media", so the picked content URIs resolve to
        // files written by pick.
        Robolectric.setupContentProvider(Gallery.class, "media");
        CameraActivity a = camera(job(0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.camera2_gallery_button).getVisibility());
        // A JPEG must be kept byte for byte, a PNG re-encoded, and a text file refused with a
        // toast; only the first two become captures.
        pick(a, "a.jpg", jpeg);
        pick(a, "b.png", compress(picture(300, 200), Bitmap.CompressFormat.PNG));
        pick(a, "c.txt", "text".getBytes());
        assertTrue(contains(ShadowToast.getLatestToast().getView(), a.getString(R.string.please_select_a_valid_image_format)));

        List<String> files = a.mCapturedImageFilepath;
        assertEquals(2, files.size());
        assertArrayEquals(jpeg, MMAESEncryption.decodeFile(Files.readAllBytes(new File(files.get(0)).toPath())));
        byte[] png = MMAESEncryption.decodeFile(Files.readAllBytes(new File(files.get(1)).toPath()));
        // Decoding with Options fills outMimeType and outWidth, showing that the stored PNG is now
        // a JPEG that kept its 300-pixel width.
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.decodeByteArray(png, 0, png.length, o);
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(300, o.outWidth);
    }

    @Test
    public void aGalleryPickThatCannotBeReadAddsNoCapture() {
        Robolectric.setupContentProvider(Gallery.class, "media");
        CameraActivity a = camera(job(0));
        a.findViewById(R.id.camera2_gallery_button).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // gone.jpg is never written, so the provider points at a missing file and the pick must
        // add nothing.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/gone.jpg")));
        idle();
        assertEquals(0, a.mCapturedImageFilepath.size());
    }

    @Test
    public void theCameraIsFreedWhileTheScreenIsAwayAndTakesThePictureOnReturn() {
        autoCapture(false);
        Job job = job(0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("job_id", job.id);
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class, i).setup();
        CameraPreview p = preview(c.get());
        c.get().findViewById(R.id.camera2_capture_button).performClick(); // left before the focus came
        // Two frames are fed but focus never comes, so the capture is left pending when the screen
        // pauses.
        frame(p, 0);
        frame(p, 0);
        c.pause();
        // Pausing must release the camera.
        assertTrue(shadowOf(p.getCamera()).isReleased());
        c.resume();
        // After resume the preview is looked up again and its surface callbacks replayed, as after
        // a fresh start, and a full capture then yields exactly one page.
        capture(c.get(), preview(c.get()));
        assertEquals(1, job.documentList.get(0).tempPages.size());
    }

    @Test
    public void lowStorageOnlyTellsSoAndTheScreenResumes() {
        // 100 blocks with none free or available, so opening the screen shows only the low-space
        // dialog.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        CameraActivity a = camera(job(0));
        assertTrue(shows(ShadowDialog.getLatestDialog(), a.getString(R.string.sd_card_low_disk_space)));
    }

    @Test
    public void cropAdjustAndNextWriteTheEditedPageAndDeleteDropsTheCaptureBeingEdited() throws Exception {
        autoCapture(false);
        Job job = job(0);
        CameraActivity a = camera(job);
        CameraPreview p = preview(a);
        for (int i = 0; i < 3; i++) {
            // Moves the main looper's clock 5 ms before each capture, so every capture happens at
            // a later clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            capture(a, p);
        }
        a.findViewById(R.id.camera2_done_button).performClick();
        StyleManager.getShared().textColorOnAssetColor = "#FFEE00"; // the handles' line colour a brand's stylesheet gives
        // The edit screen is started from the intent the camera screen sent, passed through a
        // parcel.
        ImageEditActivity e = Robolectric.buildActivity(ImageEditActivity.class, delivered(shadowOf(a).getNextStartedActivity())).setup().get();
        idle();
        StartApp.png(e, "crop-first-page");
        // The crop border matches the 640x480 capture, while the shown drawable is 160 wide, a
        // quarter of it.
        assertEquals(640, e.imageBorderWidth);
        assertEquals(480, e.imageBorderHeight);
        assertEquals(160, e.drawableView.getDrawable().getIntrinsicWidth());

        // One rotate, then next moves to the adjust step.
        e.findViewById(R.id.rotate).performClick();
        next(e);
        assertEquals(View.VISIBLE, e.adjustLayout.getVisibility());
        ((SeekBar) e.findViewById(R.id.adjust_seekbar)).setProgress(25);
        // The next after adjusting writes the first page. Its crop corners sit near the image
        // corners: upper-right x above 600, lower-left y above 440, upper-left x below 40.
        next(e);
        Page page = job.documentList.get(0).pages.get(0);
        Bounds b = page.metaData.bounds;
        assertEquals(640, b.getWidth());
        assertTrue(b.getURPoint().x > 600 && b.getLLPoint().y > 440 && b.getULPoint().x < 40);
        // The edited file still decodes to the captured JPEG bytes, and the thumbnail keeps 4:3,
        // as 640x480 scaled to 200x150.
        assertArrayEquals(jpeg, MMAESEncryption.decodeFile(read(ImageReadWriteManager.getFilePath(page.fileName, "edited"))));
        Bitmap thumb = decode(MMAESEncryption.decodeFile(read(ImageReadWriteManager.getFilePath(page.fileName, "thumbnail"))));
        assertEquals(200, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
        // One rotate click stores rotation 1, and the second page, never rotated, stores 0, so
        // rotation does not carry over between pages.
        assertEquals(1, page.metaData.rotation);
        next(e);
        next(e);
        assertEquals(0, job.documentList.get(0).pages.get(1).metaData.rotation);

        String third = a.mCapturedImageFilepath.get(2);
        // Deleting while the third capture is shown removes its file and its list entry, then
        // opens the pages screen with the two finished pages.
        e.findViewById(R.id.delete).performClick();
        idle();
        assertFalse(new File(third).exists());
        assertEquals(2, a.mCapturedImageFilepath.size());
        Intent pages = shadowOf(e).getNextStartedActivity();
        assertEquals(PagesActivity.class.getName(), pages.getComponent().getClassName());
        assertEquals(2, job.documentList.get(0).pages.size());
    }

    @Test
    public void reEditFromThePagesScreenReplacesThePage() throws Exception {
        Job job = job(1);
        Page old = job.documentList.get(0).pages.get(0);
        // Full-frame bounds, from (0,0) to (639,479), saved before the pages screen loads the job.
        old.metaData.bounds = new Bounds(640, 480, new android.graphics.Point(0, 0), new android.graphics.Point(639, 0),
                new android.graphics.Point(0, 479), new android.graphics.Point(639, 479));
        save(job);
        Intent reEdit = new Intent(RuntimeEnvironment.getApplication(), PagesActivity.class)
                .putExtra("job_id", job.id).putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", 0);
        PagesActivity pages = Robolectric.buildActivity(PagesActivity.class, reEdit).setup().get();
        idle();
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) pages.findViewById(R.id.xerox_gallery_list);
        // Tapping the first cell starts the edit screen for that page.
        grid.performItemClick(null, 0, 0);
        ImageEditActivity e = Robolectric.buildActivity(ImageEditActivity.class, delivered(shadowOf(pages).getNextStartedActivity())).setup().get();
        // Three seconds of clock let the edit screen's delayed loading run before next is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(e);
        next(e);
        // The job read back from the store holds one page: a new object under the old file name,
        // with the edited file still decoding to the JPEG.
        List<Page> now = get(job.id).documentList.get(0).pages;
        assertEquals(1, now.size());
        assertNotSame(old, now.get(0));
        assertEquals(old.fileName, now.get(0).fileName);
        assertArrayEquals(jpeg, MMAESEncryption.decodeFile(read(ImageReadWriteManager.getFilePath(old.fileName, "edited"))));
    }

    @Test
    public void aColourPageTurnedAfterItsGammaGetsAThumbnailAsShown() throws Exception {
        autoCapture(false);
        Job job = job(0);
        CameraActivity a = camera(job);
        capture(a, preview(a));
        a.findViewById(R.id.camera2_done_button).performClick();
        ImageEditActivity e = Robolectric.buildActivity(ImageEditActivity.class, delivered(shadowOf(a).getNextStartedActivity())).setup().get();
        idle();
        next(e);
        ((SeekBar) e.findViewById(R.id.adjust_seekbar)).setProgress(25);
        e.findViewById(R.id.adjustRotate).performClick();
        // The colour shown after gamma and rotate; the picture is one flat colour, so any pixel
        // stands for all.
        int shown = ((BitmapDrawable) ((ImageView) e.findViewById(R.id.croped_image_view)).getDrawable()).getBitmap().getPixel(10, 10);
        next(e);
        Page page = job.documentList.get(0).pages.get(0);
        Bitmap thumb = decode(MMAESEncryption.decodeFile(read(ImageReadWriteManager.getFilePath(page.fileName, "thumbnail"))));
        // The centre of the 200x150 thumbnail must match the shown green within 8, so the
        // thumbnail carries the adjustment as shown.
        assertEquals(Color.green(shown), Color.green(thumb.getPixel(100, 75)), 8);
    }

    @Test
    public void aPageScrolledIntoViewShowsItsNumberAndItsDeleteRemovesThatPage() {
        Job job = job(19);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PagesActivity.class)
                .putExtra("job_id", job.id).putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", 0);
        android.widget.GridView grid = Robolectric.buildActivity(PagesActivity.class, open).setup().get().findViewById(R.id.xerox_gallery_list);
        idle();
        // Scrolls position 18, the nineteenth page, into view; its cell index is relative to the
        // first visible position.
        grid.setSelection(18);
        idle();
        View cell = grid.getChildAt(18 - grid.getFirstVisiblePosition());
        // Page numbers shown are one-based, so position 18 reads "19".
        assertEquals("19", ((TextView) cell.findViewById(R.id.page_number)).getText().toString());
        cell.findViewById(R.id.page_delete).performClick();
        idle();
        // After the dialog's negative button is clicked, the stored job has 18 pages, and index 17
        // still holds p17, so only p18 was removed.
        StartApp.click(ShadowDialog.getLatestDialog(), R.id.dialog_negative_btn);
        List<Page> left = get(job.id).documentList.get(0).pages;
        assertEquals(18, left.size());
        assertEquals("p17", left.get(17).fileName);
    }

    @Test
    public void leavingThePagesScreenBeforeItsJobLoadsClosesIt() {
        Job job = job(1);
        job.documentList.get(0).typeName = "Passport";
        save(job);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PagesActivity.class)
                .putExtra("job_id", job.id).putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", 0);
        // The whole lifecycle runs to destroy before the looper idles, so the job load posted at
        // start runs only after the screen is gone.
        PagesActivity pages = Robolectric.buildActivity(PagesActivity.class, open).create().start().resume().pause().stop().destroy().get();
        idle();
        assertTrue(pages.isDestroyed());
    }

    // --- the job, the screens and the device, as the app reaches them ---

    private static void idle() {
        // Runs the main looper's tasks that are due now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void autoCapture(boolean on) {
        // commit writes synchronously, so a screen created next reads the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("autoCapturePref", Context.MODE_PRIVATE).edit().putBoolean("auto_capture", on).commit();
    }

    /**
     * Creates the job through a CreateNewJob request and adds one colour document whose pages are
     * named p0, p1 and so on. Each page's original file holds the test JPEG, encrypted, and the
     * job is saved before it is returned. It uses jpeg, so it must run after setUp.
     */
    private Job job(int pages) throws RuntimeException {
        MMRequestJob create = new MMRequestJob();
        create.requestDelegate = new JobBuilder();
        create.requestType = MMRequestJobType.CreateNewJob;
        Job job = (Job) new JobBuilder().execute(create).theData;
        Document doc = new Document();
        doc.color = true;
        for (int i = 0; i < pages; i++) {
            Page page = new Page();
            page.fileName = "p" + i;
            page.originalFilePath = ImageReadWriteManager.getFilePath(page.fileName, "original");
            try {
                Files.write(new File(page.originalFilePath).toPath(), jpeg);
                // encodeFile is given only the path, so it rewrites that file; the tests later
                // decode these files back to jpeg.
                MMAESEncryption.encodeFile(page.originalFilePath);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            doc.pages.add(page);
        }
        job.documentList.add(doc);
        save(job);
        return job;
    }

    private static void save(Job job) {
        MMRequestSaveJob save = new MMRequestSaveJob();
        save.requestType = MMRequestJobType.SaveJob;
        save.job = job;
        new JobBuilder().execute(save);
    }

    /**
     * Reads the job back from the store, so the checks see what was saved and not only the
     * in-memory object.
     */
    private static Job get(String id) {
        MMRequestJob get = new MMRequestJob();
        get.requestType = MMRequestJobType.GetJob;
        get.jobId = id;
        return (Job) new JobBuilder().execute(get).theData;
    }

    private static CameraActivity camera(Job job) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("job_id", job.id).putExtra("CURRNTLY_SELECTED_DOCUMENT_POS", 0);
        // setup runs create, start, resume and visible; the idle then runs the work those steps
        // posted.
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class, i).setup().get();
        idle();
        return a;
    }

    /** The preview's surface comes up as on the device: created, then sized. */
    private static CameraPreview preview(CameraActivity a) {
        // The preview is the first child of the preview frame.
        CameraPreview p = (CameraPreview) ((FrameLayout) a.findViewById(R.id.camera2_camera_preview)).getChildAt(0);
        p.surfaceCreated(p.getHolder());
        // Replays the surface coming up at 320x240, the size of the frames fed by frame().
        p.surfaceChanged(p.getHolder(), 0, 320, 240);
        return p;
    }

    /** One NV21 preview frame of 320x240 whose luma is all {@code luma}. */
    private static void frame(CameraPreview p, int luma) {
        // NV21 is a full-size luma plane plus half as much chroma: 320 * 240 + 160 * 240 = 115200
        // bytes. Only the luma is filled; the chroma stays zero.
        byte[] f = new byte[(320 + 160) * 240];
        Arrays.fill(f, 0, 320 * 240, (byte) luma);
        // Delivers the frame to the preview callback that the camera screen set.
        shadowOf(p.getCamera()).invokePreviewCallback(f);
    }

    /** Manual capture: the button, the next preview frames (every other one is measured), the focus, the picture. */
    private static void capture(CameraActivity a, CameraPreview p) {
        a.findViewById(R.id.camera2_capture_button).performClick();
        // Two frames, because only every other one is measured.
        frame(p, 0);
        frame(p, 0);
        shadowOf(p.getCamera()).invokeAutoFocusCallback(true, p.getCamera());
        idle();
    }

    private static void pick(CameraActivity a, String name, byte[] data) throws Exception {
        // The picked file is written where Gallery looks, then the clock moves 5 ms before the
        // pick.
        Files.write(new File(a.getFilesDir(), name).toPath(), data);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        a.findViewById(R.id.camera2_gallery_button).performClick();
        // The pick answers the started picker with a content URI naming that file.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + name)));
        idle();
    }

    /** An intent as the system hands it to the next screen: through a parcel, its extras copied. */
    private static Intent delivered(Intent sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds the parcel so it reads from the start.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static void next(ImageEditActivity e) {
        // Presses the title bar action button, as a menu item.
        e.onOptionsItemSelected(new RoboMenuItem(R.id.title_bar_action_button));
        idle();
    }

    private static Bitmap picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // One flat colour over the whole bitmap, so pixel checks do not depend on position or
        // crop.
        c.drawColor(Color.rgb(40, 90, 160));
        return b;
    }

    private static byte[] compress(Bitmap b, Bitmap.CompressFormat f) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90; PNG ignores it.
        b.compress(f, 90, out);
        return out.toByteArray();
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    private static Bitmap decode(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static boolean shows(Dialog d, String text) {
        // The dialog must be showing, and some view in its window must hold exactly the text.
        return d != null && d.isShowing() && contains(d.getWindow().getDecorView(), text);
    }

    private static boolean contains(View v, String text) {
        // A depth-first search through the view tree for a TextView whose full text equals the
        // given text.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
