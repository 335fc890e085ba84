/*
 * Drives the new-job screens under Robolectric against StubServer, one screen at a time. Each test
 * starts an activity with start and acts on it through tap, back, click or a menu item. It then
 * takes the intent that screen launched with next, starts that one in turn, and reads the saved
 * job back with job to check what was stored. The brand is switched through StyleManager's shared
 * instance, so the server's answers follow the client name: tempeuc gives one destination and
 * harbourcu several. Every helper idles the main looper after acting, so dialogs, list results and
 * started activities exist before they are checked.
 */
package com.cymelia.courier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymelia.courier.api.data.request.xerox.RecipientDocumentDetailsRequest;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.builder.RecipientBuilder;
import com.cymelia.courier.model.server.SingleDocumentTypeResult;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.PersonalDetails;
import com.cymelia.courier.model.xerox.RecentRecipient;
import com.cymelia.courier.model.xerox.XeroxUser;
import com.cymelia.whitelabel.framework.StyleManager;
import com.jallalio.courier.root.R;
import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import stubserver.StubServer;

/**
 * A new job from the main menu's start button to the camera, and the sender form, with the
 * stand-in server's brands (started by its surefire listener): tempeuc has one destination,
 * harbourcu several.
 */
@RunWith(RobolectricTestRunner.class)
public class NewJobFlowTest {

	/**
	 * Every test starts on harbourcu, with storage mounted and reporting room, so the start
	 * button's checks pass unless a test changes them.
	 */
	@Before
	public void setUp() throws Exception {
		// background work runs where it is started; its results still come through the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Mounted, so the storage check passes; one test switches it to removed to see the SD card
		// error.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 total, free and available blocks for the storage directory, so a
		// free-space check finds room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Points the shared adapter's static context at the test application, as JobStoreTest does
		// before using the store.
		MMAbstractApplicationAdapter.context = RuntimeEnvironment.getApplication();
		// The default brand has several destinations; tests that need a single destination switch
		// to tempeuc first.
		brand("harbourcu");
	}

	@After
	public void tearDown() {
		// Closes the store so the next test reopens it from the file rather than reusing this
		// test's open session.
		new MMDbService().closeDb();
	}

	@Test
	public void oneDestinationGoesStraightToTheTypesAndACheckedTypeToTheCamera() {
		// tempeuc has a single destination, so the start button skips the destination list and
		// opens the document types directly.
		brand("tempeuc");
		MainMenuActivity menu = start(MainMenuActivity.class, null);
		menu.findViewById(R.id.main_menu_start_button).performClick();
		// The job created by the menu travels in this intent's job_id extra, which is used later
		// to read the saved job.
		Intent types = next(menu, ChooseDocumentTypeActivity.class);

		Activity choose = start(ChooseDocumentTypeActivity.class, types);
		tap(choose, R.id.doc_type, 0); // Asset Verification Form: no additional info
		// A type without additional info goes straight to the camera, with the type already stored
		// on the job's only document.
		next(choose, CameraActivity.class);
		Job job = job(types.getStringExtra("job_id"));
		assertEquals("TempeUC-1", job.recipient.id);
		assertEquals("tempeuc", job.recipient.shortClientName);
		assertEquals(1, job.documentList.size());
		assertEquals("A0003", job.documentList.get(0).typeID);
		assertEquals("Asset Verification Form", job.documentList.get(0).typeName);

		// offline, and then without an SD card, the start button only tells why
		offline();
		// Storage is still mounted here, so only the network check can fail, and its detailed
		// message is shown.
		menu.findViewById(R.id.main_menu_start_button).performClick();
		assertEquals(menu.getString(R.string.no_network_available_detailed_msg), dialogText());
		// The network is still off while storage is removed, yet the SD card message is shown, so
		// the card message wins when both fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		menu.findViewById(R.id.main_menu_start_button).performClick();
		assertEquals(menu.getString(R.string.error_accessing_sd_card), dialogText());
		// Neither failed press started a screen; the one started by the first press was already
		// taken off the queue by next.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void severalDestinationsArePickedAndAdditionalInfoIsAskedFor() {
		MainMenuActivity menu = start(MainMenuActivity.class, null);
		menu.findViewById(R.id.main_menu_start_button).performClick();
		// The intent returned by next is fed straight into start, chaining the menu to the
		// destination list.
		Activity destinations = start(ChooseDestinationActivity.class, next(menu, ChooseDestinationActivity.class));
		ListView list = destinations.findViewById(R.id.destination_results_list);
		// harbourcu's three destinations.
		assertEquals(3, list.getAdapter().getCount());
		tap(destinations, R.id.destination_results_list, 2); // Loans Office
		Intent types = next(destinations, ChooseDocumentTypeActivity.class);

		Activity choose = start(ChooseDocumentTypeActivity.class, types);
		tap(choose, R.id.doc_type, 1); // Proof of Income: a loan number is required
		Activity info = start(DocumentAdditionalInfoActivity.class, next(choose, DocumentAdditionalInfoActivity.class));
		// The label shows the name of the info this type requires.
		assertEquals("Loan number", ((TextView) info.findViewById(R.id.choose_document_add_type)).getText().toString());
		ImageView next = info.findViewById(R.id.title_bar_action_button); // the title bar's item is as wide as its image
		// Width minus horizontal padding must equal the drawable's intrinsic width, so the layout
		// adds no stretch around the icon.
		assertEquals(next.getDrawable().getIntrinsicWidth(), next.getWidth() - next.getPaddingLeft() - next.getPaddingRight());
		// The title bar action is pressed with the field still empty, which shows a prompt instead
		// of moving on.
		info.onOptionsItemSelected(new RoboMenuItem(R.id.title_bar_action_button));
		idle();
		assertEquals(info.getString(R.string.please_enter_additional_info), dialogText());
		assertNull(shadowOf(info).getNextStartedActivity());

		((EditText) info.findViewById(R.id.choose_document_add_type_txt)).setText(" L-42 ");
		info.onOptionsItemSelected(new RoboMenuItem(R.id.title_bar_action_button));
		next(info, CameraActivity.class);
		Job job = job(types.getStringExtra("job_id"));
		// 9 is the id of Loans Office, the third entry of the list.
		assertEquals("9", job.recipient.id);
		assertEquals("Loans Office", job.recipient.friendlyName1);
		Document document = job.documentList.get(0);
		assertEquals("132", document.typeID);
		assertEquals("Proof of Income", document.typeName);
		assertEquals("L-42", document.additional_info);
	}

	@Test
	public void theInfoScreensHomeGoesBackWithoutSavingOrTheCamera() {
		// A job for destination 9 is made directly, skipping the menu and the destination list.
		Activity choose = start(ChooseDocumentTypeActivity.class, jobIntent(ChooseDocumentTypeActivity.class, jobFor("9")));
		tap(choose, R.id.doc_type, 1); // Proof of Income: a loan number is required
		Activity info = start(DocumentAdditionalInfoActivity.class, next(choose, DocumentAdditionalInfoActivity.class));
		// The home item finishes the info screen without starting the camera or any other screen.
		info.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		idle();
		assertTrue(info.isFinishing());
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void findDestinationSearchesPicksAndKeepsTheRecentList() {
		Activity find = start(FindDestinationActivity.class, jobIntent(FindDestinationActivity.class, newJob()));
		EditText search = find.findViewById(R.id.destination_search_edit_text);
		// Before any typing, the no-results text is visible.
		assertEquals(View.VISIBLE, find.findViewById(R.id.no_results_txt).getVisibility());
		// Two letters leave the instruction text visible.
		search.setText("lo");
		idle();
		assertEquals(View.VISIBLE, find.findViewById(R.id.instruction_txt).getVisibility());
		// Nothing matches, so the no-results message is shown.
		search.setText("zzz");
		idle();
		assertEquals(find.getString(R.string.no_results_txt), text(find, R.id.no_results_txt));
		// loan matches only Loans Office.
		search.setText("loan");
		idle();
		assertEquals(1, ((ListView) find.findViewById(R.id.destination_search_results_list)).getAdapter().getCount());
		tap(find, R.id.destination_search_results_list, 0);
		Intent types = next(find, ChooseDocumentTypeActivity.class);
		assertEquals("9", job(types.getStringExtra("job_id")).recipient.id);

		// the next job offers it as a recent recipient; picking it there keeps one entry
		find = start(FindDestinationActivity.class, jobIntent(FindDestinationActivity.class, newJob()));
		// The destination picked before is offered as the single recent recipient.
		ListView recent = find.findViewById(R.id.destination_recent_recipient_list);
		assertEquals(View.VISIBLE, recent.getVisibility());
		assertEquals(1, recent.getAdapter().getCount());
		tap(find, R.id.destination_recent_recipient_list, 0);
		types = next(find, ChooseDocumentTypeActivity.class);
		assertEquals("9", job(types.getStringExtra("job_id")).recipient.id);
		// Picking from the recent list does not add a second RecentRecipient for the same
		// destination.
		assertEquals(1, new MMDbService().Get(RecentRecipient.class).size());

		// a whitelisted one is looked up again by its whitelist e-mail, from the start button's search
		find = start(FindDestinationActivity.class, jobIntent(FindDestinationActivity.class, newJob()));
		((EditText) find.findViewById(R.id.destination_search_edit_text)).setText("member");
		idle();
		tap(find, R.id.destination_search_results_list, 0);
		next(find, ChooseDocumentTypeActivity.class);
		// With prepopulated destinations off, the start button opens the search screen instead of
		// the list; finally restores the flag so the rest of the run gets the list again.
		StyleManager.isPrepopulatedDestinations = false;
		try {
			MainMenuActivity menu = start(MainMenuActivity.class, null);
			menu.findViewById(R.id.main_menu_start_button).performClick();
			find = start(FindDestinationActivity.class, next(menu, FindDestinationActivity.class));
		} finally {
			StyleManager.isPrepopulatedDestinations = true;
		}
		recent = find.findViewById(R.id.destination_recent_recipient_list);
		// There are two recent entries now, so the whitelisted one is found by its flag instead of
		// by an assumed position.
		int member = ((RecentRecipient) recent.getAdapter().getItem(0)).isWhiteList ? 0 : 1;
		tap(find, R.id.destination_recent_recipient_list, member);
		Activity choose = start(ChooseDocumentTypeActivity.class, next(find, ChooseDocumentTypeActivity.class));
		ListView list = choose.findViewById(R.id.doc_type);
		// Its document types come from the whitelist lookup: two types, with Account Opening Form
		// first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Account Opening Form", ((SingleDocumentTypeResult) list.getAdapter().getItem(0)).name);
	}

	@Test
	public void documentTypesShowNoneAndTheFailures() throws Exception {
		// a destination without document types
		File data = Files.createTempDirectory("nj-data").toFile();
		// A brand folder holding one destination whose properties files are empty, so destination
		// 1 exists but offers no document types.
		new File(data, "brands/emptyco/destinations/1").mkdirs();
		new File(data, "brands/emptyco/brand.properties").createNewFile();
		new File(data, "brands/emptyco/destinations/1/destination.properties").createNewFile();
		// The running server is stopped so it can restart on the same port with stubserver.data
		// pointing at the temporary folder.
		StubServer.stop();
		System.setProperty("stubserver.data", data.getPath());
		try {
			StubServer.start(StubServer.DEFAULT_PORT);
			Activity choose = start(ChooseDocumentTypeActivity.class, jobIntent(ChooseDocumentTypeActivity.class, jobFor("1")));
			assertEquals(View.VISIBLE, choose.findViewById(R.id.no_doc_type).getVisibility());
			assertEquals(View.GONE, choose.findViewById(R.id.doc_type).getVisibility());
		} finally {
			// Restores the default data for the rest of the run, even if a check above fails.
			StubServer.stop();
			System.clearProperty("stubserver.data");
			StubServer.start(StubServer.DEFAULT_PORT);
		}

		// An unknown destination makes the types request fail, which shows the fetch error dialog.
		Activity choose = start(ChooseDocumentTypeActivity.class, jobIntent(ChooseDocumentTypeActivity.class, jobFor("nowhere")));
		assertEquals(choose.getString(R.string.could_not_fetch_document_types_from_server), dialogText());

		// Offline, the same screen shows the network message instead of the fetch error.
		offline();
		choose = start(ChooseDocumentTypeActivity.class, jobIntent(ChooseDocumentTypeActivity.class, jobFor("nowhere")));
		assertEquals(choose.getString(R.string.no_network_available_detailed_msg), dialogText());
	}

	@Test
	public void fromValidatesAndSavesOnTheDocumentAndTheSender() {
		Job job = jobFor("9");
		FromActivity from = start(FromActivity.class, jobIntent(FromActivity.class, job));
		// Pressed with every field empty, the message names each missing field.
		from.onOptionsItemSelected(new RoboMenuItem(R.id.title_bar_action_button));
		assertEquals("The fields First name, Last name and Email address are missing. Please fill them before proceeding.", dialogText());

		((EditText) from.findViewById(R.id.from_screen_firsttxt)).setText("Ada");
		((EditText) from.findViewById(R.id.from_screen_lasttxt)).setText("Lovelace");
		((EditText) from.findViewById(R.id.from_screen_emailTxt)).setText("ada.example");
		// An address without an at sign is rejected as an invalid email.
		from.onOptionsItemSelected(new RoboMenuItem(R.id.title_bar_action_button));
		assertEquals(from.getString(R.string.enter_a_valid_email), dialogText());

		((EditText) from.findViewById(R.id.from_screen_emailTxt)).setText("ada@example.org");
		from.onOptionsItemSelected(new RoboMenuItem(R.id.title_bar_action_button));
		// A valid form moves on to the summary.
		next(from, SummaryActivity.class);
		// The details are saved on the job's first document.
		PersonalDetails details = job(job.id).documentList.get(0).personalDetails;
		assertEquals("Lovelace", details.lastName);
		assertEquals("ada@example.org", details.email);
		XeroxUser sender = new MMDbService().Get(XeroxUser.class).get(0); // read back with the job
		// They are also kept on the stored sender as its last selected details.
		assertEquals("Ada", sender.lastSelectedUserDetails.firstName);

		// the next job's form starts from the last sender
		from = start(FromActivity.class, jobIntent(FromActivity.class, jobFor("9")));
		// A new job's form is prefilled from those stored details.
		assertEquals("ada@example.org", text(from, R.id.from_screen_emailTxt));
	}

	@Test
	public void backOnANewJobDeletesItOrAsksFirst() {
		// several destinations: back on the list, and on the search, deletes the empty job and goes home
		MainMenuActivity menu = start(MainMenuActivity.class, null);
		menu.findViewById(R.id.main_menu_start_button).performClick();
		Intent intent = next(menu, ChooseDestinationActivity.class);
		Activity destinations = start(ChooseDestinationActivity.class, intent);
		// The back key on the destination list returns to the main menu and finishes the list
		// screen.
		back(destinations);
		next(destinations, MainMenuActivity.class);
		assertTrue(destinations.isFinishing());
		// The empty job the start button created is deleted.
		assertNull(job(intent.getStringExtra("job_id")));
		Job job = newJob();
		Activity find = start(FindDestinationActivity.class, jobIntent(FindDestinationActivity.class, job));
		back(find);
		next(find, MainMenuActivity.class);
		assertNull(job(job.id));

		// one destination: back on the document types asks; "no" keeps the job, "yes" deletes it
		brand("tempeuc");
		// The same menu instance is reused; only the brand changed, so the button now opens the
		// document types.
		menu.findViewById(R.id.main_menu_start_button).performClick();
		Intent types = next(menu, ChooseDocumentTypeActivity.class);
		Activity choose = start(ChooseDocumentTypeActivity.class, types);
		choose.onBackPressed();
		assertEquals(choose.getString(R.string.are_you_sure), dialogText());
		// The positive button leaves the job stored.
		click(R.id.dialog_positive_btn);
		assertNotNull(job(types.getStringExtra("job_id")));
		choose.onBackPressed();
		// The negative button deletes the job and finishes the screen.
		click(R.id.dialog_negative_btn);
		assertTrue(choose.isFinishing());
		assertNull(job(types.getStringExtra("job_id")));
	}

	@Test
	public void theLinksPendingTypesAreOfferedInTurnAndSkipped() {
		// the link's job (SD=1), made from the stand-in's answer as the splash makes it, for two types
		SplashActivity.skip_document = true;
		RecipientDocumentDetailsRequest link = new RecipientDocumentDetailsRequest();
		link.short_name = "harbourcu";
		link.recipientServerInternalId = "9";
		// Two types, matched by index to additionalInfo: 131 has none, and 132 has L-7.
		link.documentServerInternalId = new String[] {"131", "132"};
		link.additionalInfo = new String[] {"", "L-7"};
		link.requestDelegate = new RecipientBuilder();
		link.requestType = RecipientBuilder.WebRequestTypeRecipient.GetRecipientAndDocumentDetails;
		// The builder runs the request in the calling thread and returns the job it built in
		// theData.
		Job job = (Job) link.requestDelegate.execute(link).theData;
		// START_ACTIVITY asks for the camera, but with types still pending the router opens the
		// types screen first.
		Activity which = start(WhichActivityToStartActivity.class, jobIntent(WhichActivityToStartActivity.class, job)
				.putExtra(WhichActivityToStartActivity.START_ACTIVITY, WhichActivityToStartActivity.GOTO_CAMERA_ACTIVITY));
		Activity choose = start(ChooseDocumentTypeActivity.class, next(which, ChooseDocumentTypeActivity.class));
		ListView list = choose.findViewById(R.id.doc_type);
		assertEquals("Loan Application", ((SingleDocumentTypeResult) list.getAdapter().getItem(0)).name);
		// Only the first pending type is offered.
		assertEquals(1, list.getAdapter().getCount());

		// skipped, the next pending type is offered; picked, it takes the link's info for it
		choose.findViewById(R.id.document_skip_button).performClick();
		idle();
		// The same list view now offers the second pending type.
		assertEquals("Proof of Income", ((SingleDocumentTypeResult) list.getAdapter().getItem(0)).name);
		tap(choose, R.id.doc_type, 0);
		// The camera is launched with the AUTO_LAUNCH extra.
		assertEquals("INTENT_FROM_AUTO_ACTIVITY", next(choose, CameraActivity.class).getStringExtra("AUTO_LAUNCH"));
		job = job(job.id);
		// Only the picked type becomes a document; the skipped one is not added.
		assertEquals(1, job.documentList.size());
		assertEquals("132", job.documentList.get(0).typeID);
		assertEquals("L-7", job.documentList.get(0).additional_info);
	}

	@Test
	public void aNewTypeForTheFirstDocumentReplacesItAndKeepsTheNext() {
		Job job = jobFor("9");
		// Two documents typed A and B; a types screen opened without a position edits the first.
		job.documentList.get(0).typeID = "A";
		job.documentList.add(new Document());
		job.documentList.get(1).typeID = "B";
		// Saved so the screen, given only the job_id, reads both documents from the store.
		new MMDbService().Save(job);
		Activity choose = start(ChooseDocumentTypeActivity.class, jobIntent(ChooseDocumentTypeActivity.class, job));
		tap(choose, R.id.doc_type, 0); // Loan Application
		next(choose, CameraActivity.class);
		assertEquals("131", job(job.id).documentList.get(0).typeID);
		// The second document keeps its type.
		assertEquals("B", job(job.id).documentList.get(1).typeID);
	}

	@Test
	public void theDocumentsScreenAddsAFurtherDocumentAndBackDropsItUnscanned() {
		Job job = jobFor("9");
		Activity documents = start(DocumentsActivity.class, jobIntent(DocumentsActivity.class, job));
		tap(documents, R.id.xerox_gallery_list, 1); // the add tile
		Intent add = next(documents, ChooseDocumentTypeActivity.class);
		// The new document's position is 1, right after the job's one existing document.
		assertEquals(1, add.getIntExtra("CURRNTLY_SELECTED_DOCUMENT_POS", -1));

		Activity choose = start(ChooseDocumentTypeActivity.class, add);
		tap(choose, R.id.doc_type, 0); // Loan Application
		// The same position is passed on to the camera.
		assertEquals(1, next(choose, CameraActivity.class).getIntExtra("CURRNTLY_SELECTED_DOCUMENT_POS", -1));
		assertEquals(2, job(job.id).documentList.size());
		assertEquals("Loan Application", job(job.id).documentList.get(1).typeName);

		// back from there, with no page taken, drops the new document and shows the documents
		choose.onBackPressed();
		next(choose, DocumentsActivity.class);
		// The document at position 1 is removed, leaving the original one.
		assertEquals(1, job(job.id).documentList.size());
	}

	// ------------------------------------------------------------------------------------------

	private static void brand(String shortName) {
		// Sets the shared StyleManager's client name, which the screens and their server requests
		// use as the brand, and clears the style map so no styles from a previous brand remain.
		StyleManager style = StyleManager.getShared();
		style.clientName = shortName;
		style.styleMap = new HashMap<String, HashMap<String, String>>();
	}

	/**
	 * Creates a job as the screens do, through JobBuilder's CreateNewJob request run in the
	 * calling thread; the job comes back in theData.
	 */
	private static Job newJob() {
		MMAbstractDataRequest request = new MMAbstractDataRequest();
		request.requestDelegate = new JobBuilder();
		request.requestType = JobBuilder.MMRequestJobType.CreateNewJob;
		return (Job) request.requestDelegate.execute(request).theData;
	}

	/** A new job sent to the destination, with its first document. */
	private static Job jobFor(String destinationId) {
		Job job = newJob();
		job.recipient.id = destinationId;
		job.documentList.add(new Document());
		// Saved so a screen started with only the job_id can read it from the store.
		new MMDbService().Save(job);
		return job;
	}

	/** The job as stored: read back from the file. */
	private static Job job(String id) {
		// Closing first drops the open session, so the job is read from the file instead of coming
		// back as the instance the test holds (JobStoreTest shows GetJob returns that same
		// instance otherwise). A missing id gives null.
		new MMDbService().closeDb();
		return new MMDbService().GetById(Job.class, "id", id);
	}

	private static Intent jobIntent(Class<? extends Activity> type, Job job) {
		// The screens find their job through the job_id extra.
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("job_id", job.id);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume to visible; idling
		// afterwards lets posted work and dialogs finish before the test acts.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The activity the screen started next, which must be of this type. */
	private static Intent next(Activity from, Class<? extends Activity> type) {
		// Idles first so an activity started from a posted callback is recorded.
		// getNextStartedActivity removes the intent it returns, so each call sees the next one; if
		// nothing was started, the null intent fails the test at getComponent.
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void tap(Activity activity, int listId, int position) {
		AbsListView list = activity.findViewById(listId);
		// Builds the row view from the adapter and clicks it as a touch on that row would; the id
		// passed is the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		idle();
		// Reads the most recently shown dialog, so if an action shows none, a dialog from an
		// earlier step is read.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body_txt)).getText().toString();
	}

	private static void back(Activity activity) {
		// Sends the back key through onKeyDown as a key-down only, unlike the onBackPressed calls
		// elsewhere.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static void click(int button) {
		// Clicks the button in the most recently shown dialog.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	private static void offline() {
		// With no active network info, connectivity checks see the device as offline for the rest
		// of the test.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static void idle() {
		// Runs the tasks queued on the paused main looper until it is idle.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
