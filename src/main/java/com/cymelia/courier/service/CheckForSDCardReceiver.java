/*
 * Listens for broadcasts and opens ReceiveActivity only when storage media is removed without
 * being unmounted first; every other action is just logged and ignored.
 */
package com.cymelia.courier.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.activity.ReceiveActivity;

public class CheckForSDCardReceiver extends BroadcastReceiver {

	public static final String BROADCAST_SDCARD_EJECT = "sdcard_eject";
	public static final String BROADCAST_SDCARD_REMOVED = "sdcard_removed";
	public static final String BROADCAST_SDCARD_MOUNTED = "sdcard_mounted";

	@Override
	public void onReceive(Context context, Intent intent) {
		MMLogger.logError("ON RECEIVE", " ########################## ");
		// Calling equals on the constant means a null action does not throw; it simply falls
		// through.
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
			Intent intnImmediateKill = new Intent(context,
					ReceiveActivity.class);
			// A receiver's context is not an activity, so Android needs FLAG_ACTIVITY_NEW_TASK to
			// start an activity from it.
			intnImmediateKill.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intnImmediateKill);
		}
	}
}
