package com.cymelia.courier.utils;

import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Works around device-specific look of the platform's lists.
 */
public class UIWorkarounds {

	/**
	 * Sets the drawable a list shows below its last row when pulled past its end (null shows
	 * none, where some devices draw their own). Only a ListView has that footer; other lists are
	 * left as they are.
	 */
	public static void setOverscrollFooter(AbsListView view, Drawable footer) {
		if (view instanceof ListView) {
			((ListView) view).setOverscrollFooter(footer);
		}
	}
}
