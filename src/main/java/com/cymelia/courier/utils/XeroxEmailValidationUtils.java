/*
 * Checks whether a character sequence matches the email address pattern built into Android.
 */
package com.cymelia.courier.utils;

import android.util.Patterns;

public class XeroxEmailValidationUtils {

	public static boolean isValidEmail(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
