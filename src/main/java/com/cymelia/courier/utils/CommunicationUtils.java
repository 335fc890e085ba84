/*
 * Opens the dialer with the number filled in; the user still places the call.
 */
package com.cymelia.courier.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a phone number to the device's dialer.
 */
public class CommunicationUtils {

	public static void callPhone(String phoneNumber, Context context) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		// Lets a context that is not an Activity, such as the application context, start the
		// dialer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
