package com.cymelia.actionbarcompat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Gives every screen the app's own title bar. The screens talk to it through these hooks, called
 * from the matching activity callbacks.
 */
public abstract class ActionBarHelper {

	protected Activity mActivity;

	/**
	 * The app draws its own title bar on every API level, so this is always an ActionBarHelperBase.
	 */
	public static ActionBarHelper createInstance(Activity activity) {
		return new ActionBarHelperBase(activity);
	}

	protected ActionBarHelper(Activity activity) {
		mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onPostCreate(Bundle savedInstanceState) {
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void onTitleChanged(CharSequence title, int color) {
	}

	public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
		return superMenuInflater;
	}
}
