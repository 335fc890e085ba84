/*
 * Collects the sender's first name, last name, email and, when the selected client has one, a
 * custom value for a job, then stores them on the job and opens the summary screen. onCreate
 * builds the views, styles them only on generic builds and starts an asynchronous job load.
 * getJobHandler hands the loaded job to processGetJob, which fills the fields from the job's saved
 * details or, if there are none, from the user's last-used details. The done action validates the
 * input, copies it into the document's PersonalDetails and the user's last-selected details, saves
 * the job and starts SummaryActivity. Everything about the custom field is read from the
 * "ClientSelectedPref" shared preferences.
 */
package com.cymelia.courier.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelperBase;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.PersonalDetails;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.XeroxConstants;
import com.cymelia.courier.utils.XeroxEmailValidationUtils;
import com.cymelia.whitelabel.framework.StyleManager;

import java.util.ArrayList;
import java.util.List;

public class FromActivity extends JobBaseActivity {

	/**
	 * Holds the most recently created instance for getInstance; onCreate overwrites it every time
	 * a new one is made.
	 */
	static FromActivity fromActivity;

	private EditText userfirstName, userLastName, emailConfirmationEditTxt,
			customNameTxt;

	/**
	 * Set only when the launching intent has extras. It stays null otherwise and is passed on to
	 * the summary only when it equals "INTENT_FROM_AUTO_ACTIVITY", ignoring case.
	 */
	private String autoLaunchFlag;
	private StyleManager styleManager = StyleManager.getShared();
	LinearLayout BackgroundLayout;
	/**
	 * Reassigned by every preference getter below. settingValueInSharedPrefString writes through
	 * it, so one of those getters must have run first.
	 */
	private SharedPreferences clientSelected;
	ScrollView fromScrollView;

	public static FromActivity getInstance() {
		return fromActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (fromActivity != null) {

			fromActivity = null;
		}

		fromActivity = this;

		overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
		setContentView(R.layout.from_screen);
		setTitle(R.string.from);
		// Must run before dynamicUI_SummaryActivity and before the job load, because both the
		// styling and setUiValues use the fields it looks up.
		initUI();
		((ActionBarHelperBase) getActionBarHelper()).setHome(true);

		if (getIntent().getExtras() != null) {
			autoLaunchFlag = getIntent().getStringExtra("AUTO_LAUNCH");
		}

		// Makes sure a style is loaded before imagePath is read on the next lines.
		styleManager.setStyleManagerIfStyleIsNull(getApplicationContext());
		if (MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {

			dynamicUI_SummaryActivity(styleManager.imagePath);
		}

		// The load is asynchronous, so the fields stay as laid out until getJobHandler delivers
		// the job and setUiValues fills them.
		getJob(getJobHandler);

	}

	/**
	 * Only called on generic builds. BackgroundLayout therefore stays null on other builds, which
	 * is why onDestroy checks it. The custom field is styled even when initUI has hidden it.
	 */
	private void dynamicUI_SummaryActivity(String unzipingPath) {

		styleManager.ApplyStyle(userfirstName,
				"FromEditBoxBarderObject",
				unzipingPath);
		styleManager.ApplyStyle(userLastName,
				"FromEditBoxBarderObject",
				unzipingPath);
		styleManager.ApplyStyle(emailConfirmationEditTxt,
				"FromEditBoxBarderObject",
				unzipingPath);
		styleManager.ApplyStyle(customNameTxt,
				"FromEditBoxBarderObject",
				unzipingPath);

		BackgroundLayout = (LinearLayout) findViewById(R.id.from_screen_background);

		styleManager.ApplyStyle(BackgroundLayout,
				"AppBackgroundObject", unzipingPath);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.done_menu, menu);

		// On generic builds the done button's icon is restyled from the unpacked style images.
		if (MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {

			MenuItem titleBarActionButton = menu
					.findItem(R.id.title_bar_action_button);

			styleManager.ApplyStyleMenuItem(titleBarActionButton,
					"FromDoneSelectorIconObject",
					styleManager.imagePath);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.title_bar_action_button:

			// Validation, saving and navigation all start here. The method still returns whatever
			// the superclass returns rather than true.
			addPersonalDetailsToJob();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void startXeroxSummaryActivity() {
		Intent intent = new Intent(getApplicationContext(),
				SummaryActivity.class);

		// CLEAR_TOP brings back an existing SummaryActivity in the task instead of stacking a
		// second one, and finish() then removes this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("job_status", currentJob.status);
		// The job id is forwarded from this activity's own intent, not taken from currentJob.
		intent.putExtra("job_id", getIntent().getStringExtra("job_id"));

		if (autoLaunchFlag != null
				&& autoLaunchFlag
						.equalsIgnoreCase("INTENT_FROM_AUTO_ACTIVITY")) {

			intent.putExtra("AUTO_LAUNCH",
					"INTENT_FROM_AUTO_ACTIVITY");
		}

		intent.putExtra("INTENT_FROM_FROMSCREEN", true);

		startActivity(intent);

		finish();
	}

	/**
	 * Does nothing beyond the dialog shown by personalDetailsAreValid when the input is invalid.
	 * All values are written to the document at DOCUMENTS_POSITION_INT.
	 */
	private void addPersonalDetailsToJob() {
		if (personalDetailsAreValid()) {

			// A job that has no details yet gets a fresh PersonalDetails before its fields are
			// assigned.
			if (currentJob.documentList
					.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails == null)
				currentJob.documentList
						.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails = new PersonalDetails();

			userfirstName.setEnabled(true);
			userLastName.setEnabled(true);
			emailConfirmationEditTxt.setEnabled(true);

			currentJob.documentList
					.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.firstName = userfirstName
					.getText().toString().trim();
			currentJob.documentList
					.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.lastName = userLastName
					.getText().toString().trim();
			currentJob.documentList
					.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.email = emailConfirmationEditTxt
					.getText().toString().trim();

			// The custom value is stored on the document and also in preferences under
			// "CustomValue" plus the client name. For a client named ClientA the key is
			// "CustomValueClientA", and a null name gives "CustomValuenull".
			// setlastUserPersonalDetails later reads it back through getCustomValue.
			if (hasCustomFieldForClient()) {

				customNameTxt.setEnabled(true);
				currentJob.documentList
						.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.customValue = customNameTxt
						.getText().toString().trim();
				settingValueInSharedPrefString("CustomValue"
						+ getClientName(), customNameTxt.getText().toString()
						.trim());

			}

			// Copies the new details into lastSelectedUserDetails so the next job can be prefilled
			// with them.
			updateXeroxUserDetails();

			// The save is asynchronous and its handler ignores the result, so the summary screen
			// is started without waiting for the save to finish.
			saveJob(saveJobHandler);
			startXeroxSummaryActivity();
		}
	}

	/**
	 * Collects the hint text of every empty required field and reports all of them in a single
	 * dialog. The email format is checked only once no field is missing, so at most one dialog is
	 * shown.
	 */
	private boolean personalDetailsAreValid() {
		StringBuffer fieldsBuffer = new StringBuffer();
		List<String> fields = new ArrayList();

		if (userfirstName.getText().toString().trim().length() == 0) {
			fields.add(userfirstName.getHint().toString());
		}

		if (userLastName.getText().toString().trim().length() == 0) {
			fields.add(userLastName.getHint().toString());
		}

		if (emailConfirmationEditTxt.getText().toString().trim().length() == 0) {
			fields.add(emailConfirmationEditTxt.getHint().toString());
		}

		if (hasCustomFieldForClient()) {

			if (customNameTxt.getText().toString().trim().length() == 0) {
				// An empty custom field counts as missing unless the client's preference marks it
				// optional; the default is required.
				if (!isCustomFieldOptional()) {
					fields.add(customNameTxt.getHint().toString());
				}
			}
		}

		// Builds a readable list from the hints. With hints A and B the result is "A", then the
		// and-string, then "B". With A, B and C it is "A", the separator, a space, "B", the
		// and-string, then "C". No space is added around the and-string, unlike the separator.
		for (int i = 0; i < fields.size(); i++) {
			if (i == 0) {
				fieldsBuffer.append(fields.get(0));
			} else if (i == (fields.size() - 1)) {
				fieldsBuffer.append(getString(R.string.and));
				// Append and if its last field
				fieldsBuffer.append(fields.get(i));
			} else {
				// Seperator will be appended if its more than 2 fields.
				fieldsBuffer.append(getString(R.string.seperator));
				fieldsBuffer.append(" ");
				fieldsBuffer.append(fields.get(i));
			}
		}

		// Valid only when no field was reported missing.
		boolean valid = fields.size() > 0 ? false : true;

		if (!valid) {
			// The singular or plural wording is chosen from the count: one missing field gives
			// missing_field and please_fill_it, more give the plural strings.
			showAlertDialog(String
					.format("%s %s %s",
							fields.size() <= 1 ? getString(R.string.missing_field)
									: getString(R.string.missing_fields),
							fieldsBuffer.toString(),
							fields.size() == 1 ? getString(R.string.please_fill_it_before_proceeding)
									: getString(R.string.please_fill_them_before_proceeding)));
		}

		String email = emailConfirmationEditTxt.getText().toString().trim();
		// An empty email never reaches this check: it has already failed as a missing field above.
		if (valid && !email.isEmpty()
				&& !XeroxEmailValidationUtils.isValidEmail(email)) {
			showAlertDialog(getString(R.string.enter_a_valid_email));
			valid = false;
		}

		return valid;
	}

	/**
	 * Shows the custom field only when the client has one. Its hint comes from preferences and
	 * also names the field in the missing-field message.
	 */
	private void initUI() {

		userfirstName = (EditText) findViewById(R.id.from_screen_firsttxt);
		userLastName = (EditText) findViewById(R.id.from_screen_lasttxt);
		emailConfirmationEditTxt = (EditText) findViewById(R.id.from_screen_emailTxt);
		customNameTxt = (EditText) findViewById(R.id.from_screen_customtxt);

		if (!hasCustomFieldForClient()) {
			customNameTxt.setVisibility(View.GONE);
		} else {
			customNameTxt.setHint(getCustomFieldPlaceHolder());
		}
	}

	private void setSentMode() {

		if (currentJob.status == Job.VERIFIED) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							userfirstName.getApplicationWindowToken(), 0);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							userLastName.getApplicationWindowToken(), 0);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							emailConfirmationEditTxt
									.getApplicationWindowToken(), 0);

			userfirstName.setEnabled(false);
			userLastName.setEnabled(false);
			emailConfirmationEditTxt.setEnabled(false);
		}
	}

	/**
	 * Replaces currentJob with the loaded job before the fields are filled from it.
	 */
	private void processGetJob(MMDataResult<Job> result) {
		currentJob = result.theData;
		setUiValues();
	}

	private List<String> getShareOptions() {
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.send_job));

		if (currentJob.status != Job.VERIFIED) {
			list.add(getString(R.string.save_job_as_draft));
		}

		return list;
	}

	private void setUiValues() {

		// A null first name on the document means the job has no saved details yet, so the user's
		// last-used details are shown instead.
		if (currentJob.documentList
				.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails == null
				|| currentJob.documentList
						.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.firstName == null) {
			setlastUserPersonalDetails();
		} else {
			if (currentJob.documentList
					.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.firstName != null) {
				userfirstName
						.setText(currentJob.documentList
								.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.firstName);

				// Moves the cursor to the end of the restored first name.
				userfirstName.setSelection(userfirstName.getText().length());
			}

			if (currentJob.documentList
					.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.lastName != null) {
				userLastName
						.setText(currentJob.documentList
								.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.lastName);
			}

			if (currentJob.documentList
					.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.email != null) {
				emailConfirmationEditTxt
						.setText(currentJob.documentList
								.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.email);
			}

			if (hasCustomFieldForClient()) {
				if (currentJob.documentList
						.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.customValue != null) {
					customNameTxt
							.setText(currentJob.documentList
									.get(XeroxConstants.DOCUMENTS_POSITION_INT).personalDetails.customValue);
				}
			}
		}
	}

	/**
	 * Copies each last-used value only when it is non-null and non-empty, leaving the other fields
	 * untouched.
	 */
	private void setlastUserPersonalDetails() {

		if (currentJob != null && currentJob.getXeroxUser() != null) {
			if (currentJob.getXeroxUser().lastSelectedUserDetails.firstName != null
					&& !currentJob.getXeroxUser().lastSelectedUserDetails.firstName
							.isEmpty()) {
				userfirstName
						.setText(currentJob.getXeroxUser().lastSelectedUserDetails.firstName);

				userfirstName.setSelection(userfirstName.getText().length());
			}

			if (currentJob.getXeroxUser().lastSelectedUserDetails.lastName != null
					&& !currentJob.getXeroxUser().lastSelectedUserDetails.lastName
							.isEmpty()) {
				userLastName
						.setText(currentJob.getXeroxUser().lastSelectedUserDetails.lastName);
			}

			if (currentJob.getXeroxUser().lastSelectedUserDetails.email != null
					&& !currentJob.getXeroxUser().lastSelectedUserDetails.email
							.isEmpty()) {
				emailConfirmationEditTxt
						.setText(currentJob.getXeroxUser().lastSelectedUserDetails.email);
			}

			if (hasCustomFieldForClient()) {
				if (currentJob.getXeroxUser().lastSelectedUserDetails.customValue != null
						&& !currentJob.getXeroxUser().lastSelectedUserDetails.customValue
								.isEmpty()) {
					// The text comes from the per-client preference value, not from
					// lastSelectedUserDetails.customValue; that value only decides whether the
					// field is filled.
					customNameTxt.setText(getCustomValue());
				}
			}
		}

	}

	/**
	 * Defaults to false when the preference has never been written, which hides the custom field.
	 */
	private boolean hasCustomFieldForClient() {
		clientSelected = getSharedPreferences(
				"ClientSelectedPref", MODE_PRIVATE);

			boolean hasCustomField = clientSelected.getBoolean(
					"Favourite_hasCustomField", false);

			return hasCustomField;
	}

	private String getCustomFieldPlaceHolder() {
		clientSelected = getSharedPreferences(
				"ClientSelectedPref", MODE_PRIVATE);
			String customFieldInfo = clientSelected.getString(
					"Favourite_customFieldInfo", null);
			return customFieldInfo;
	}

	private String getClientName() {
		clientSelected = getSharedPreferences(
				"ClientSelectedPref", MODE_PRIVATE);

			String clientName = clientSelected.getString(
					"Favouite_clientName", null);
			return clientName;
	}

	private String getCustomValue() {
		clientSelected = getSharedPreferences(
				"ClientSelectedPref", MODE_PRIVATE);
			String customValue = clientSelected.getString(
					"CustomValue" + getClientName(), null);
			return customValue;

	}

	private boolean isCustomFieldOptional() {
		clientSelected = getSharedPreferences(
				"ClientSelectedPref", MODE_PRIVATE);
			boolean customFieldOptional = clientSelected.getBoolean(
					"Favourite_isCustomFieldOptional", false);

			return customFieldOptional;
	}

	/**
	 * commit() writes the preference synchronously and only then returns. The editor comes from
	 * clientSelected as the last getter left it.
	 */
	public void settingValueInSharedPrefString(String key, String value) {

		SharedPreferences.Editor prefEditor = clientSelected.edit();

		MMLogger.logInfo(getClass().getSimpleName(),
				"Brand Selection Activity- Key in shared Pref is:" + key
						+ ":value::" + value);

		prefEditor.putString(key, value);
		prefEditor.commit();

	}

	private Handler saveJobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	/**
	 * Receives the job load result on the thread that created it and passes msg.obj, cast to
	 * MMDataResult<Job> without a check, to processGetJob.
	 */
	private Handler getJobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			processGetJob((MMDataResult<Job>) msg.obj);
		}
	};

	/**
	 * Drops the view references once the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fromActivity == this) {
			fromActivity = null;
		}

		userfirstName = null;
		userLastName = null;
		emailConfirmationEditTxt = null;
		customNameTxt = null;
		// Only set for generic builds
		if (BackgroundLayout != null) {
			BackgroundLayout.removeAllViews();
		}
		BackgroundLayout = null;

	}

}
