/*
 * Shows the About screen: the app version plus rows that open the user guide, FAQ and terms
 * screens. onCreate inflates the layout, looks up the views, registers this activity as the click
 * listener for the three rows and appends the version. It then applies styles: generic builds use
 * the unpacked style image path and branded builds pass a null path. onClick starts the activity
 * that matches the tapped row's id.
 */
package com.cymelia.courier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelperBase;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.CommunicationUtils;
import com.cymelia.courier.utils.MMAndroidUtils;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.whitelabel.framework.StyleManager;

public class InfoActivity extends AbstractActivity implements View.OnClickListener {

	private TextView versionTextView;
	private TextView infoaboutTextView;
	private TextView licensed_1TextView;
	private TextView licensed_2TextView;
	private TextView faqTxt, userGuideTxt, termsAndConditionsTxt;
	private TextView xeroxNumberTxt;
	LinearLayout about_license, user_guide, about_faq;
	private StyleManager styleManager = StyleManager.getShared();

	public static InfoActivity getInstance() {
		return infoActivity;
	}

	static InfoActivity infoActivity;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (infoActivity != null) {
			infoActivity = null;
		}

		infoActivity = this;
		setContentView(R.layout.info_activity);
		setTitle(R.string.about);
		initUI();
		((ActionBarHelperBase) getActionBarHelper()).setHome(true);
		updateAppVersionToUI();

		styleManager.setStyleManagerIfStyleIsNull(getApplicationContext());

		if (MMPrefs.BUILD_TYPE == ApplicationType.GENERIC) {

			dynamicUI_InfoActivity(styleManager.imagePath);

		} else if (MMPrefs.BUILD_TYPE == ApplicationType.BRANDED) {
			dynamicUI_InfoActivity(null);
		}
	}

	private void updateAppVersionToUI() {
		// Appends rather than replaces, so the version follows any text the layout already puts in
		// the view. When no version is available, the versionMissing string is shown instead.
		String appName = MMAndroidUtils.getAppVersion();
		versionTextView.append(String
				.format("%s", appName == null ? getString(R.string.versionMissing) : appName));
	}

	/**
	 * Generic and branded builds share the same style keys and differ only in the image path,
	 * which is null for branded builds.
	 */
	private void dynamicUI_InfoActivity(String unzipingPath) {

		styleManager.ApplyStyle(versionTextView,
				"InfoVersionTxtObject", unzipingPath);
		styleManager.ApplyStyle(infoaboutTextView,
				"InfoAboutTxtObject", unzipingPath);
		styleManager.ApplyStyle(licensed_1TextView,
				"licensedToTxt_1Object", unzipingPath);
		styleManager.ApplyStyle(licensed_2TextView,
				"licensedToTxt_2Object", unzipingPath);
		styleManager.ApplyStyle(faqTxt,
				"textColorOnAssetColorObject",
				unzipingPath);
		styleManager.ApplyStyle(termsAndConditionsTxt,
				"textColorOnAssetColorObject",
				unzipingPath);
		styleManager.ApplyStyle(userGuideTxt,
				"textColorOnAssetColorObject",
				unzipingPath);
		styleManager.ApplyStyle(xeroxNumberTxt,
				"textColorOnAssetColorObject",
				unzipingPath);

		ImageView InfoFaqarrow = (ImageView) findViewById(R.id.info_faq_img);

		styleManager.ApplyStyle(InfoFaqarrow,
				"ArrowImageObject", unzipingPath);

		LinearLayout BackgroundLayout = (LinearLayout) findViewById(R.id.background_img);

		styleManager.ApplyStyle(BackgroundLayout,
				"AppBackgroundObject", unzipingPath);

		ImageView InfoLicensedarrow = (ImageView) findViewById(R.id.info_terms_conditions_img);

		styleManager.ApplyStyle(InfoLicensedarrow,
				"ArrowImageObject", unzipingPath);

		ImageView UserGuidearrow = (ImageView) findViewById(R.id.user_guide_img);

		styleManager.ApplyStyle(UserGuidearrow,
				"ArrowImageObject", unzipingPath);
	}

	private void initUI() {
		termsAndConditionsTxt = (TextView) findViewById(R.id.info_terms_conditions);
		faqTxt = (TextView) findViewById(R.id.info_faq_txt);
		userGuideTxt = (TextView) findViewById(R.id.user_guide_txt);
		versionTextView = (TextView) findViewById(R.id.info_version_txt);
		infoaboutTextView = (TextView) findViewById(R.id.info_about_txt);
		licensed_1TextView = (TextView) findViewById(R.id.licensed_to_txt_1);
		licensed_2TextView = (TextView) findViewById(R.id.licensed_to_txt_2);
		// Only these three rows get the click listener, so only their ids reach onClick from this
		// screen.
		about_faq = (LinearLayout) findViewById(R.id.about_faq);
		about_faq.setOnClickListener(this);
		about_license = (LinearLayout) findViewById(R.id.about_license);
		about_license.setOnClickListener(this);
		user_guide = (LinearLayout) findViewById(R.id.user_guide);
		user_guide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_xerox_number_txt:
			CommunicationUtils.callPhone("555-010-0199", this);
			break;
		// Each row opens its screen on top of this one without finishing it, so Back returns here.
		case R.id.user_guide: {
			Intent userGuideIntent = new Intent(this, UserGuideActivity.class);
			startActivity(userGuideIntent);
			break;
		}
		case R.id.about_faq: {
			Intent intent = new Intent(this, FAQActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.about_license: {
			Intent intent = new Intent(this, TermsAndConditionsActivity.class);
			startActivity(intent);
			break;
		}
		// Any other view id is ignored.
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		if (infoActivity == this) {
			infoActivity = null;
		}
		super.onDestroy();
	}

}
