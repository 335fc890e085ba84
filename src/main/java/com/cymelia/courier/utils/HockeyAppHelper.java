/*
 * STAND-IN: this class fronts a crash-report service (the HockeyApp SDK) that is not rebuilt here.
 * Nothing is sent anywhere: checkForCrashes only notes in the log that the check was asked for.
 */
package com.cymelia.courier.utils;

import android.app.Activity;

import com.prilero.androidshared.utils.MMLogger;

public class HockeyAppHelper {

	private static final String TAG = "HockeyAppHelper";

	private final Activity activity;

	public HockeyAppHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Where the crash-report service would offer earlier crash reports for sending.
	 */
	public void checkForCrashes() {
		MMLogger.logInfo(TAG, "crash-report service not in this build; no check for "
				+ activity.getClass().getSimpleName());
	}
}
