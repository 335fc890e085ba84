package com.cymelia.courier.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cymelia.courier.activity.MainMenuActivity;
import com.jallalio.courier.root.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The start command (README): the stand-in server up, then the manifest's launcher activity under
 * Robolectric; the first start is driven as a user would (brand search, pick, download) and each
 * screen reached is saved as a PNG in target/screens. Only the host's part is here: starting the
 * activities the app asks for, running its looper, drawing its windows. The tests reuse it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static final File SCREENS = new File("target/screens");
	public static final String BRAND_SEARCH = "Tempe";

	private static final List<ActivityController<? extends Activity>> running = new ArrayList<>();
	private static final Set<Activity> stopped = new HashSet<>();

	@Test
	public void firstStart() throws IOException {
		server(true);
		png(launch(null), "1-splash");
		Activity brands = next();
		png(brands, "2-brand-selection");
		((EditText) brands.findViewById(R.id.brand_des_search_edit_text)).setText(BRAND_SEARCH);
		ListView results = brands.findViewById(R.id.brand_search_results_list);
		until(() -> results.getAdapter().getCount() > 0);
		png(brands, "3-brand-search");
		tapRow(results, 0);
		png(dialog(), "4-download-offered");
		click(dialog(), R.id.dialog_positive_btn);
		Activity menu = next();
		assertTrue(menu instanceof MainMenuActivity);
		png(menu, "5-main-menu");
	}

	@After
	public void close() {
		stopAll();
	}

	/** Ends every activity still running, as the end of the process would. */
	public static void stopAll() {
		List<ActivityController<? extends Activity>> all = new ArrayList<>(running);
		running.clear();
		for (ActivityController<? extends Activity> controller : all) {
			leave(controller, true);
		}
		stopped.clear();
	}

	/** Stops an activity another one covers; destroys it when it finished or the process ends. */
	private static void leave(ActivityController<? extends Activity> controller, boolean end) {
		Activity activity = controller.get();
		if (activity.isDestroyed()) {
			return;
		}
		if (stopped.add(activity)) {
			controller.pause().stop();
		}
		if (end || activity.isFinishing()) {
			controller.destroy();
		}
	}

	public static void server(boolean up) throws IOException {
		if (up) {
			StubServer.start(Integer.getInteger("stubserver.port", StubServer.DEFAULT_PORT));
		} else {
			StubServer.stop();
		}
	}

	/** Starts the manifest's launcher activity, with a link when data is given (a VIEW intent). */
	public static Activity launch(String data) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (data != null) {
			intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(data));
		}
		return start(intent);
	}

	/** Starts the activity the intent names, as the system would, pausing the others. */
	public static Activity start(Intent intent) {
		for (ActivityController<? extends Activity> controller : running) {
			leave(controller, false);
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			running.add(controller);
			shadowOf(Looper.getMainLooper()).idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the app until it starts another activity, then starts it. */
	public static Activity next() {
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return start(started[0]);
	}

	/** Runs the main looper (its clock too) and lets background work end, until the condition holds. */
	public static void until(BooleanSupplier condition) {
		for (int i = 0; i < 3000; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("the app did not get there");
	}

	public static Dialog dialog() {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	public static void click(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void png(Activity activity, String name) throws IOException {
		png(activity.getWindow().getDecorView(), name);
	}

	public static void png(Dialog dialog, String name) throws IOException {
		png(dialog.getWindow().getDecorView(), name);
	}

	private static void png(View view, String name) throws IOException {
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		SCREENS.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
