package com.cymelia.courier.start;

import static com.cymelia.courier.start.StartApp.dialog;
import static com.cymelia.courier.start.StartApp.launch;
import static com.cymelia.courier.start.StartApp.next;
import static com.cymelia.courier.start.StartApp.tapRow;
import static com.cymelia.courier.start.StartApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymelia.courier.activity.BrandSelectionActivity;
import com.cymelia.courier.activity.ChooseDocumentTypeActivity;
import com.cymelia.courier.activity.DocumentsActivity;
import com.cymelia.courier.activity.FAQActivity;
import com.cymelia.courier.activity.MainMenuActivity;
import com.cymelia.courier.activity.PagesActivity;
import com.cymelia.courier.activity.ReceiveActivity;
import com.cymelia.courier.activity.SplashActivity;
import com.cymelia.courier.activity.SummaryActivity;
import com.cymelia.courier.activity.TermsAndConditionsActivity;
import com.cymelia.courier.activity.UserGuideActivity;
import com.cymelia.courier.activity.WhichActivityToStartActivity;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.builder.JobBuilder.MMRequestJobType;
import com.cymelia.courier.builder.MMURLBuilder;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.Page;
import com.cymelia.courier.model.xerox.Recipient;
import com.cymelia.courier.service.CheckForSDCardReceiver;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.whitelabel.framework.StyleManager;
import com.jallalio.courier.root.R;
import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.db.MMDbService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** The start's jobs through the activities as the app starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/**
	 * JUnit builds a new instance for each test method, so this field and the preferences below
	 * are read again for every test's Robolectric application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the preferences the brand pick writes; the tests read and seed keys here using exactly
	 * the spellings shown.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("ClientSelectedPref", Context.MODE_PRIVATE);

	@Before
	public void serverUp() throws Exception {
		// The server is up before the reset and before any launch, so the splash's first requests
		// find it.
		StartApp.server(true);
		newProcess();
	}

	@After
	public void end() throws Exception {
		// Resetting again after each test keeps screens and statics from one test out of the next
		// test class, which also uses StartApp.
		newProcess();
	}

	/** What a new process of the app starts from: no screens, store closed, statics at their start. */
	private static void newProcess() throws Exception {
		// Activities are destroyed first, so none of them is still running when the store closes
		// and the statics are cleared beneath it.
		StartApp.stopAll();
		new MMDbService().closeDb();
		// The singleton field is private, so it is cleared through reflection; if the field is
		// renamed, getDeclaredField throws NoSuchFieldException and every test fails in @Before.
		Field shared = StyleManager.class.getDeclaredField("_shared");
		shared.setAccessible(true);
		shared.set(null, null);
		// The chained assignment sets all three flags to false.
		StyleManager.chkDownloadStarted = StyleManager.flagLaunchActivity = StyleManager.homeKeyFlag = false;
		SplashActivity.hasAppStarted = false;
		// GENERIC is the default build; the branded test sets BRANDED after this reset.
		MMPrefs.BUILD_TYPE = ApplicationType.GENERIC;
	}

	/**
	 * Requires a dialog built with a dialog_title TextView; with any other dialog this throws
	 * instead of returning.
	 */
	private String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
	}

	/**
	 * Precondition: launch(null) has just run on a fresh process, so the splash's next start is
	 * the brand selection. The method returns the main menu once the brand's package has
	 * downloaded.
	 */
	private Activity pickBrand() {
		Activity brands = next();
		((EditText) brands.findViewById(R.id.brand_des_search_edit_text)).setText(StartApp.BRAND_SEARCH);
		ListView results = brands.findViewById(R.id.brand_search_results_list);
		until(() -> results.getAdapter().getCount() > 0);
		tapRow(results, 0);
		// The positive button accepts the offered download.
		StartApp.click(dialog(), R.id.dialog_positive_btn);
		Activity menu = next();
		// its (empty) job list is back before the test goes on, as a user would see it
		until(() -> menu.findViewById(R.id.history_no_results_found_txt).getVisibility() == View.VISIBLE);
		return menu;
	}

	@Test
	public void firstStartSearchesAndPicksABrandWhosePackageStylesTheMainMenu() throws Exception {
		launch(null);
		Activity brands = next();
		assertTrue(brands instanceof BrandSelectionActivity);
		EditText search = brands.findViewById(R.id.brand_des_search_edit_text);
		ListView results = brands.findViewById(R.id.brand_search_results_list);
		// With the first two letters, "Te", the instruction text must still be showing.
		search.setText(StartApp.BRAND_SEARCH.substring(0, 2));
		assertEquals(View.VISIBLE, brands.findViewById(R.id.instruction_txt).getVisibility());
		// No brand matches "zzzz", so the not-found dialog must appear; the negative button below
		// dismisses it.
		search.setText("zzzz");
		assertEquals(app.getString(R.string.dialogTitleNotFound), title(dialog()));
		StartApp.click(dialog(), R.id.dialog_negative_btn);
		search.setText(StartApp.BRAND_SEARCH);
		until(() -> results.getAdapter().getCount() > 0);
		// The clear button must empty both the result list and the field.
		brands.findViewById(R.id.brand_des_search_clear_text_btn).performClick();
		assertEquals(0, results.getAdapter().getCount());
		assertEquals("", search.getText().toString());

		// The search above picked no brand, so a fresh process gives pickBrand a clean first
		// start.
		newProcess();
		launch(null);
		Activity menu = pickBrand();
		assertTrue(menu instanceof MainMenuActivity);
		String brand = prefs.getString("Favouite_clientName", null);
		// The stored brand name is the directory under filesDir where the downloaded stylesheet
		// must land.
		assertTrue(new File(app.getFilesDir(), brand + "/en-US/android_safecourier_stylesheet.json").isFile());
		assertEquals(brand, StyleManager.getShared().clientName);
		assertTrue(menu.findViewById(R.id.background).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void offlineTheSplashSaysSoAndCloses() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at all.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity splash = launch(null);
		Dialog offline = dialog();
		// endsWith allows text before the offline message in the title.
		assertTrue(title(offline).endsWith(app.getString(R.string.no_network_available_msg_splash)));
		StartApp.click(offline, R.id.dialog_negative_btn);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aLauncherStartIntoTheRunningTaskClosesTheSplashAndOpensNothingOverIt() {
		launch(null);
		next();
		// This second launcher start is built by hand and marked as not the task root, as if it
		// landed on the task the first launch already runs. It is not added to StartApp's running
		// list.
		ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		shadowOf(again.get()).setIsTaskRoot(false);
		again.create();
		assertTrue(again.get().isFinishing());
		// until advances the looper clock 20 ms per round, so if nothing starts, the wait ends
		// after about 150 rounds (3000 / 20).
		long end = SystemClock.uptimeMillis() + 3000; // past the splash's timer and the setup it starts
		until(() -> shadowOf(app).peekNextStartedActivity() != null || SystemClock.uptimeMillis() > end);
		// getNextStartedActivity consumes the pending intent; null proves that nothing opened over
		// the running task.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aFailedDownloadIsReportedAndNothingIsKept() throws IOException {
		launch(null);
		Activity brands = next();
		((EditText) brands.findViewById(R.id.brand_des_search_edit_text)).setText(StartApp.BRAND_SEARCH);
		ListView results = brands.findViewById(R.id.brand_search_results_list);
		until(() -> results.getAdapter().getCount() > 0);
		// The server stops after the results are listed but before the pick, so only the download
		// fails.
		StartApp.server(false);
		tapRow(results, 0);
		StartApp.click(dialog(), R.id.dialog_positive_btn);
		// dialog() waits for a showing dialog on every round, so the progress dialog and then the
		// error dialog are each seen in turn.
		until(() -> {
			TextView body = dialog().findViewById(R.id.dialog_body_txt); // the progress dialog has none
			return body != null && body.getText().toString().equals(app.getString(R.string.connectionException_select_a_brand_type));
		});
		// A failed download must leave no brand stored and must open no screen.
		assertNull(prefs.getString("Favouite_clientName", null));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void laterStartsGoStraightToTheMainMenuWhoseHistoryDeletesASwipedJobAfterConfirm() throws Exception {
		launch(null);
		pickBrand();
		String brand = prefs.getString("Favouite_clientName", null);
		// The draft preference is set before seeding and before the next launch reads it.
		prefs.edit().putBoolean("Favourite_saveAsDraft", true).commit();
		Job draft = job(brand, Job.DRAFT);
		// Two jobs belong to the brand and one belongs to "another". The 4 rows expected below are
		// the Drafts title, the draft, the History title and the brand's status-4 job, so the
		// other brand's job must not be listed.
		job(brand, 4);
		job("another", 4);

		newProcess();
		launch(null);
		Activity menu = next();
		assertTrue(menu instanceof MainMenuActivity);
		ListView history = menu.findViewById(R.id.history_list_view);
		until(() -> history.getAdapter() != null && history.getAdapter().getCount() == 4);
		assertEquals(app.getString(R.string.title_Draft), ((Job) history.getItemAtPosition(0)).getHistoryTitle());
		assertEquals(app.getString(R.string.title_History), ((Job) history.getItemAtPosition(2)).getHistoryTitle());

		// A 100 px leftward drag at y 60, from x 200 to x 100, comes before the tap on row 1; the
		// delete icon is then clicked on a freshly built view of that row.
		history.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 60, 0));
		history.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
		tapRow(history, 1);
		View row = history.getAdapter().getView(1, null, history);
		row.findViewById(R.id.history_remove_item_delete_icon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In this dialog the negative button is the one that deletes, as the drop from 4 rows to 2
		// shows.
		StartApp.click(dialog(), R.id.dialog_negative_btn);
		// Two rows remain, the History title and its job, because the Drafts title goes along with
		// its only draft.
		until(() -> history.getAdapter().getCount() == 2);
		// get returns null once the job is gone from the store.
		assertNull(get(draft.id));
	}

	@Test
	public void deletingTheLastJobLeavesTheHistoryEmpty() throws Exception {
		launch(null);
		pickBrand();
		prefs.edit().putBoolean("Favourite_saveAsDraft", true).commit();
		job(prefs.getString("Favouite_clientName", null), Job.DRAFT);

		newProcess();
		launch(null);
		Activity menu = next();
		ListView history = menu.findViewById(R.id.history_list_view);
		// Two rows: the Drafts title and the single draft.
		until(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2);
		history.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 60, 0));
		history.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
		tapRow(history, 1);
		history.getAdapter().getView(1, null, history).findViewById(R.id.history_remove_item_delete_icon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		StartApp.click(dialog(), R.id.dialog_negative_btn);
		// Once the last job is deleted its title row goes too, so the empty text shows and the
		// count is 0.
		until(() -> menu.findViewById(R.id.history_no_results_found_txt).getVisibility() == View.VISIBLE);
		assertEquals(0, history.getAdapter().getCount());
	}

	@Test
	public void historyRowsShowTheirStateAndATappedDraftReopensWhereItWas() throws Exception {
		launch(null);
		pickBrand();
		String brand = prefs.getString("Favouite_clientName", null);
		prefs.edit().putBoolean("Favourite_saveAsDraft", true).commit();
		// job() saved these two drafts before documents were added, so each one is saved again
		// below with its documents. onePage gets one document holding one page; twoDocs gets two
		// documents.
		Job onePage = job(brand, Job.DRAFT), twoDocs = job(brand, Job.DRAFT);
		onePage.documentList.add(new Document());
		onePage.documentList.get(0).pages.add(new Page());
		twoDocs.documentList.add(new Document());
		twoDocs.documentList.add(new Document());
		new MMDbService().Save(onePage);
		new MMDbService().Save(twoDocs);
		// 7 rows means 5 jobs plus 2 title rows (Drafts and History).
		Job sent = job(brand, Job.SENT), failed = job(brand, Job.FAILURE), verified = job(brand, Job.VERIFIED);

		newProcess();
		launch(null);
		ListView history = next().findViewById(R.id.history_list_view);
		until(() -> history.getAdapter() != null && history.getAdapter().getCount() == 7);
		// Each entry is a job, the prefix its date text must start with, and the style name of its
		// expected icon.
		Object[][] shown = { { sent, "Last Updated: ", "HistoryListSendingIconObject" },
				{ failed, "Failed: ", "HistoryListFailedIconObject" }, { verified, "Sent: ", "HistoryListSentIconObject" } };
		for (Object[] state : shown) {
			View row = history.getAdapter().getView(row(history, (Job) state[0]), null, history);
			assertTrue(((TextView) row.findViewById(R.id.history_item_date_time)).getText().toString().startsWith((String) state[1]));
			// The expected icon is built by styling a fresh ImageView the same way; the bitmaps
			// are then compared with sameAs.
			View icon = new android.widget.ImageView(app);
			StyleManager.getShared().ApplyStyle(icon, (String) state[2], StyleManager.getShared().imagePath);
			assertTrue(bitmap(icon).sameAs(bitmap(row.findViewById(R.id.job_preview_type_img))));
		}
		// If this tap opened anything, the loop below would pick up that intent first and its
		// class check would fail.
		tap(history, 0); // the Drafts title row: nothing opens
		// Each entry pairs a job with the screen it must reopen and the frame view checked in that
		// screen's grid; the summary's 0 is never read, because only two grids are checked.
		Object[][] reopens = { { onePage, PagesActivity.class, R.id.page_frame }, { twoDocs, DocumentsActivity.class, R.id.document_frame },
				{ failed, SummaryActivity.class, 0 } };
		Intent[] grids = new Intent[2];
		for (int i = 0; i < reopens.length; i++) {
			Object[] where = reopens[i];
			tapRow(history, row(history, (Job) where[0]));
			until(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) where[1]).getName(), opened.getComponent().getClassName());
			assertEquals(((Job) where[0]).id, opened.getStringExtra("job_id"));
			// Only the two draft intents are kept, for the grid check below.
			if (i < grids.length) grids[i] = opened;
		}
		// the brand's frame over a grid's thumbnail leaves the thumbnail seen
		for (int i = 0; i < grids.length; i++) {
			// The kept intent is started as the system would start it, so the grid is built from
			// the stored job.
			AbsListView grid = StartApp.start(grids[i]).findViewById(R.id.xerox_gallery_list);
			until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
			// A null background on the frame means the brand's frame leaves the thumbnail visible.
			assertNull(grid.getAdapter().getView(0, null, grid).findViewById((int) reopens[i][2]).getBackground());
		}
	}

	/** A finger's tap on a row as shown: down and up at its centre, then the pressed state's time (the list clicks). */
	private static void tap(ListView list, int position) {
		// getChildAt takes an index among the rows on screen, so the row must be visible;
		// otherwise row is null and this throws.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		// The list delivers its click only after the pressed-state time, so the looper is advanced
		// by exactly that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	private static android.graphics.Bitmap bitmap(View view) {
		// The background must be a BitmapDrawable, or the cast throws.
		return ((BitmapDrawable) view.getBackground()).getBitmap();
	}

	private static int row(ListView list, Job job) {
		// Searches by job id rather than position, since titles and sorting decide where a job
		// lands; fails the test if the job is not listed.
		for (int i = 0; i < list.getCount(); i++) {
			if (job.id.equals(((Job) list.getItemAtPosition(i)).id)) return i;
		}
		throw new AssertionError("no row for " + job.id);
	}

	@Test
	public void aChangedBrandVersionOffersTheUpdateAndLaterKeepsTheOldPackage() throws Exception {
		launch(null);
		pickBrand();
		prefs.edit().putInt("Favouite_resourceVersion", -1).commit();
		newProcess();
		launch(null);
		assertTrue(next() instanceof BrandSelectionActivity);
		Dialog update = dialog();
		assertEquals(app.getString(R.string.titleUpdateInfo), title(update));
		// Declining the update keeps the old package: the main menu opens and the stored version
		// stays -1.
		StartApp.click(update, R.id.dialog_negative_btn);
		assertTrue(next() instanceof MainMenuActivity);
		assertEquals(-1, prefs.getInt("Favouite_resourceVersion", 0));
	}

	@Test
	public void infoOpensTheBrandsFaqTermsAndUserGuideFromTheStandIn() throws Exception {
		launch(null);
		Activity menu = pickBrand();
		String brand = prefs.getString("Favouite_clientName", null);
		menu.findViewById(R.id.main_menu_infoBtn).performClick();
		Activity info = next();
		assertEquals("Version " + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
				((TextView) info.findViewById(R.id.info_version_txt)).getText().toString());
		// These four arrays are parallel, with three entries each; index i picks a row, its label,
		// its word and its expected path.
		int[] rows = { R.id.about_faq, R.id.about_license, R.id.user_guide };
		int[] labels = { R.id.info_faq_txt, R.id.info_terms_conditions, R.id.user_guide_txt };
		int[] words = { R.string.faq, R.string.license_agreement, R.string.userGuide };
		String[] pages = { "/faq", "/terms", "/userguide" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(app.getString(words[i]), ((TextView) info.findViewById(labels[i])).getText().toString());
			info.findViewById(rows[i]).performClick();
			Activity page = next();
			String url = shadowOf((WebView) page.findViewById(R.id.info_web_view)).getLastLoadedUrl();
			// Each page's URL is the base URL, then the path, then ?clientname= and the stored
			// brand.
			assertEquals(MMURLBuilder.getBaseUrl() + pages[i] + "?clientname=" + brand, url);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(200, connection.getResponseCode());
			// The finished page is destroyed by StartApp.leave when the next start pauses the
			// running activities.
			page.finish();
		}
	}

	@Test
	public void aBadlyRemovedCardShowsTheAlertScreenAndOtherMediaEventsDoNot() {
		CheckForSDCardReceiver receiver = new CheckForSDCardReceiver();
		// A normal mount must start nothing; only a bad removal opens the alert screen.
		receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED));
		assertNull(shadowOf(app).getNextStartedActivity());
		receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BAD_REMOVAL));
		Activity alert = next();
		assertTrue(alert instanceof ReceiveActivity);
		assertEquals(app.getString(R.string.sdcard_error),
				((TextView) dialog().findViewById(R.id.dialog_body_txt)).getText().toString());
	}

	@Test
	public void theJobLinkMakesTheJobFromTheStandInAndHandsOnToTheDocumentType() throws Exception {
		// A link with only the brand lacks the destination and document type, so the invalid-link
		// dialog appears and the splash closes.
		Activity splash = launch("http://localhost/createJob?client_short_name=" + LINK_BRAND);
		assertEquals(app.getString(R.string.invalid_link), title(dialog()));
		StartApp.click(dialog(), R.id.dialog_negative_btn);
		assertTrue(splash.isFinishing());

		newProcess();
		launch("http://localhost/createJob?client_short_name=" + LINK_BRAND + "&destination_id=" + LINK_DESTINATION
				+ "&doc_type_id=" + LINK_DOC_TYPE);
		assertTrue(next() instanceof BrandSelectionActivity);
		// The positive button accepts the brand download offered for the link's brand.
		StartApp.click(dialog(), R.id.dialog_positive_btn);
		next();
		Intent handedOn = null;
		// Intents are taken one at a time without being started, until
		// ChooseDocumentTypeActivity's intent arrives; if it never comes, until throws
		// AssertionError.
		while (handedOn == null || !handedOn.getComponent().getClassName().equals(ChooseDocumentTypeActivity.class.getName())) {
			until(() -> shadowOf(app).peekNextStartedActivity() != null);
			handedOn = shadowOf(app).getNextStartedActivity();
		}
		// The job is read back from the store through the job_id extra of the hand-off.
		Job job = get(handedOn.getStringExtra("job_id"));
		assertEquals(LINK_DESTINATION, job.recipient.id);
		assertEquals("Asset Verification Form", job.documentList.get(0).typeName);
		assertEquals(1, job.documentList.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theBrandedBuildListsItsBrandsDestinationsLoadsItsFaqAndTakesItsLinks() throws Exception {
		MMPrefs.BUILD_TYPE = ApplicationType.BRANDED; // the build's switch, set before the launch
		// Marks external storage as mounted and registers 100000 blocks each for its total, free
		// and available counts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		launch(null);
		Activity menu = next();
		// NATIVE graphics mode on this test lets png draw real pixels into target/screens.
		StartApp.png(menu, "branded-main-menu");
		menu.findViewById(R.id.main_menu_start_button).performClick();
		Activity destinations = next();
		StartApp.png(destinations, "branded-destinations");
		assertEquals(3, ((ListView) destinations.findViewById(R.id.destination_results_list)).getAdapter().getCount());

		// The menu is still reachable through this reference while paused, so its info button is
		// clicked directly.
		menu.findViewById(R.id.main_menu_infoBtn).performClick();
		next().findViewById(R.id.about_faq).performClick();
		String faq = shadowOf((WebView) next().findViewById(R.id.info_web_view)).getLastLoadedUrl();
		assertEquals(MMURLBuilder.getBaseUrl() + "/faq?clientname=harbourcu", faq);
		assertEquals(200, ((HttpURLConnection) new URL(faq).openConnection()).getResponseCode());

		newProcess();
		// newProcess puts BUILD_TYPE back to GENERIC, so it is set again before this launch.
		MMPrefs.BUILD_TYPE = ApplicationType.BRANDED;
		launch("http://localhost/createJob?client_short_name=harbourcu&destination_id=9&doc_type_id=131");
		// In the branded build a link goes through WhichActivityToStartActivity, with no brand
		// selection first.
		assertTrue(next() instanceof WhichActivityToStartActivity);
		Activity types = next();
		assertTrue(types instanceof ChooseDocumentTypeActivity);
		Job job = get(types.getIntent().getStringExtra("job_id"));
		assertEquals("9", job.recipient.id);
		assertEquals("Loan Application", job.documentList.get(0).typeName);
	}

	/**
	 * Link values for the generic build's job-link test.
	 */
	private static final String LINK_BRAND = "tempeuc";
	private static final String LINK_DESTINATION = "TempeUC-1";
	private static final String LINK_DOC_TYPE = "A0003";

	/**
	 * Creates a job through JobBuilder, sets its recipient to the brand with id "1", its status
	 * and now as lastModified, and saves it. Changes made after this return are not stored until
	 * saved again.
	 */
	private Job job(String brand, int status) {
		MMAbstractDataRequest create = new MMAbstractDataRequest();
		create.requestDelegate = new JobBuilder();
		create.requestType = MMRequestJobType.CreateNewJob;
		Job job = (Job) create.requestDelegate.execute(create).theData;
		job.recipient = new Recipient();
		job.recipient.shortClientName = brand;
		job.recipient.id = "1";
		job.status = status;
		job.lastModified = new java.util.Date();
		MMRequestSaveJob save = new MMRequestSaveJob();
		save.requestDelegate = new JobBuilder();
		save.requestType = MMRequestJobType.SaveJob;
		save.job = job;
		save.requestDelegate.execute(save);
		return job;
	}

	/**
	 * Reads a job from the store by id; the delete test expects null for a deleted job.
	 */
	private Job get(String id) {
		MMRequestJob request = new MMRequestJob();
		request.requestDelegate = new JobBuilder();
		request.requestType = MMRequestJobType.GetJob;
		request.jobId = id;
		return (Job) request.requestDelegate.execute(request).theData;
	}
}
