package com.cymelia.actionbarcompat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jallalio.courier.root.R;
import com.cymelia.whitelabel.framework.StyleManager;

/**
 * Draws the title bar (R.layout.actionbar_compat) above the screen's own layout: the app icon,
 * used as home once setHome(true) is called, the title, and one button for each item of the
 * screen's options menu. A tap on a button reaches the activity's onOptionsItemSelected, the icon
 * as android.R.id.home. A full-screen window gets no bar.
 */
public class ActionBarHelperBase extends ActionBarHelper {

	private View mBar;
	private Menu mBarMenu;
	private boolean mHome;
	private boolean mBrandIcon;

	protected ActionBarHelperBase(Activity activity) {
		super(activity);
	}

	/**
	 * Puts the bar on top of the layout set in onCreate and fills it from the options menu.
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		if ((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
			return;
		}
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		LinearLayout column = new LinearLayout(mActivity);
		column.setOrientation(LinearLayout.VERTICAL);
		mBar = LayoutInflater.from(mActivity).inflate(R.layout.actionbar_compat, column, false);
		column.addView(mBar);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			column.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		}
		content.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		StyleManager styleManager = StyleManager.getShared();
		mBar.setBackgroundColor(Color.parseColor(styleManager.assetColor));
		TextView title = (TextView) mBar.findViewById(R.id.titlebar_txt);
		title.setText(mActivity.getTitle());
		if (styleManager.textColorOnAssetColor != null) {
			title.setTextColor(Color.parseColor(styleManager.textColorOnAssetColor));
		}

		ImageButton home = (ImageButton) mBar.findViewById(android.R.id.home);
		final MenuItem homeItem = new PopupMenu(mActivity, home).getMenu().add(Menu.NONE,
				android.R.id.home, Menu.NONE, R.string.app_name);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, homeItem);
			}
		});
		setHome(mHome);
		setBrandIcon(mBrandIcon);

		mBarMenu = new PopupMenu(mActivity, mBar).getMenu();
		mActivity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, mBarMenu);
		mActivity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, mBarMenu);
		ViewGroup items = (ViewGroup) mBar.findViewById(R.id.actionbar_compat);
		for (int i = 0; i < mBarMenu.size(); i++) {
			final MenuItem item = mBarMenu.getItem(i);
			if (!item.isVisible()) {
				continue;
			}
			ImageButton button = new ImageButton(mActivity, null, 0, R.style.ActionBarCompatItem);
			button.setId(item.getItemId());
			button.setImageDrawable(item.getIcon());
			button.setContentDescription(item.getTitle());
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				}
			});
			items.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * The items shown in the bar are hidden from the platform's own options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mBarMenu != null && menu != mBarMenu) {
			for (int i = 0; i < menu.size(); i++) {
				if (mBarMenu.findItem(menu.getItem(i).getItemId()) != null) {
					menu.getItem(i).setVisible(false);
				}
			}
		}
		return true;
	}

	@Override
	public void onTitleChanged(CharSequence title, int color) {
		if (mBar != null) {
			((TextView) mBar.findViewById(R.id.titlebar_txt)).setText(title);
		}
	}

	/**
	 * Makes the icon the home button: a tap on it reaches onOptionsItemSelected as android.R.id.home.
	 */
	public void setHome(boolean home) {
		mHome = home;
		if (mBar != null) {
			mBar.findViewById(android.R.id.home).setEnabled(home);
		}
	}

	/**
	 * Shows the chosen brand's icon (its style's AndroidLauncherIcon) in place of the app's icon.
	 */
	public void setBrandIcon(boolean brandIcon) {
		mBrandIcon = brandIcon;
		if (mBar == null) {
			return;
		}
		ImageButton icon = (ImageButton) mBar.findViewById(android.R.id.home);
		Drawable drawable = null;
		StyleManager styleManager = StyleManager.getShared();
		if (brandIcon && styleManager.styleMap != null) {
			Bitmap bitmap = styleManager.getBitmap("AndroidLauncherIconObject", styleManager.imagePath);
			if (bitmap != null) {
				drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
			}
		}
		if (drawable == null) {
			drawable = mActivity.getResources().getDrawable(R.drawable.android_launcher_icon);
		}
		icon.setImageDrawable(drawable);
	}
}
