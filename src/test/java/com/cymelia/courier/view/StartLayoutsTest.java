/*
 * Robolectric tests that load the start screens' resources in a real activity. The first test
 * inflates the splash and brand-selection layouts and checks that each looked-up id has the widget
 * type it is expected to have. The second builds a CustomDialog and checks which of its parts are
 * shown. The third reads the bundled stylesheet into a StyleManager. The tests share only the
 * activity field, and none depends on another having run.
 */
package com.cymelia.courier.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymelia.whitelabel.framework.StyleManager;
import com.jallalio.courier.root.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** The start screens' resources as their code reads them. */
@RunWith(RobolectricTestRunner.class)
public class StartLayoutsTest {

	/**
	 * setup() creates, starts and resumes the activity before any test uses it as the context for
	 * inflaters, dialogs and resources. JUnit makes a new instance, and so a new activity, for
	 * each test.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void splashAndBrandSelectionLayoutsInflateWithTheViewsTheCodeCasts() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// The splash layout is inflated but not inspected, so this step passes as long as
		// inflation throws nothing.
		inflater.inflate(R.layout.splash, null);
		View screen = inflater.inflate(R.layout.brand_selection_screen, null);
		// The check is instanceof rather than non-null because a missing id gives null, which is
		// no instance. The same assertion therefore catches both a missing view and a view of the
		// wrong class.
		assertTrue(screen.findViewById(R.id.brandviewPager) instanceof ViewPager);
		// The search list, progress bar, search field, clear button and instruction text are
		// looked up in the item layout, not in the screen layout.
		View items = inflater.inflate(R.layout.brand_selection_screen_items, null);
		assertTrue(items.findViewById(R.id.brand_search_results_list) instanceof ListView);
		assertTrue(items.findViewById(R.id.brand_des_search_progress_bar) instanceof ProgressBar);
		assertTrue(items.findViewById(R.id.brand_des_search_edit_text) instanceof EditText);
		assertTrue(items.findViewById(R.id.brand_des_search_clear_text_btn) instanceof ImageButton);
		assertTrue(items.findViewById(R.id.instruction_txt) instanceof TextView);
	}

	@Test
	public void customDialogShowsTitleMessageAndOnlyTheButtonsGiven() {
		// This listener does nothing, because the test looks only at which buttons the dialog
		// shows, not at clicks.
		DialogInterface.OnClickListener none = (d, w) -> { };
		// Only a title, a message and a negative button are set. No positive button is given and
		// nothing is set for the middle layout.
		CustomDialog dialog = new CustomDialog.Builder(activity).setTitle(R.string.doc_sent)
				.setMessage(R.string.sent_confirmation).setNegativeButton("OK", none).create();
		// The dialog is shown first so that it is created and its views can be found by id below.
		dialog.show();
		assertEquals(activity.getString(R.string.doc_sent),
				((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		// The negative button was given, so it is visible. The positive button and the middle
		// layout were not, so they are GONE, which means they take no space rather than merely
		// being hidden.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_negative_btn).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_positive_btn).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_middle_layout).getVisibility());
	}

	@Test
	public void bundledStylesheetOfTheBrandedBuildParsesEveryStyle() throws Exception {
		// The stylesheet sits under drawable but is opened as a raw resource, so its bytes come
		// back unprocessed.
		InputStream in = activity.getResources().openRawResource(R.drawable.android_safecourier_stylesheet);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Bytes are copied one at a time until read() returns -1 at the end of the stream. They
		// are then decoded as UTF-8 once, as a whole, so multi-byte characters are never split.
		for (int b = in.read(); b != -1; b = in.read()) {
			bytes.write(b);
		}
		StyleManager styleManager = new StyleManager();
		styleManager.parsingJsonobject(bytes.toString("UTF-8"));
		// the parse stops at the first style missing; the last one read is there
		assertTrue(styleManager.styleMap.containsKey("DocumentSkipButtonObject"));
	}
}
