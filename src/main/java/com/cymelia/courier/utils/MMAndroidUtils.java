package com.cymelia.courier.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;

import java.util.UUID;

/**
 * Facts about the app and the device, read through the shared adapter's context.
 */
public class MMAndroidUtils extends MMAbstractApplicationAdapter {

	private static final String DEVICE_PREFS = "MMAndroidUtils";
	private static final String INSTALL_ID_KEY = "install_id";

	/**
	 * @return the app's version name, or null when it cannot be read
	 */
	public static String getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * @return the device's ANDROID_ID; a device without one gets an id made once for this install
	 *         and kept in the app's preferences
	 */
	public static String getAndroidDeviceID() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
			id = prefs.getString(INSTALL_ID_KEY, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(INSTALL_ID_KEY, id).commit();
			}
		}
		return id;
	}

	/**
	 * @return the platform's API level, e.g. "22"
	 */
	public static String getAndroidSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * @return the device's maker and model, e.g. "Acme Phone 5"
	 */
	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
