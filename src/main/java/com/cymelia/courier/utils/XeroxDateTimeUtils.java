package com.cymelia.courier.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the job history's time stamps.
 */
public class XeroxDateTimeUtils {

	/**
	 * @return the date and time in full, e.g. "05 Mar 2014, 09:41 AM"
	 */
	public String getObsoluteDateTime(Date date) {
		return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(date);
	}
}
