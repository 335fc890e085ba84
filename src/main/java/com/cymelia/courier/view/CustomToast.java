/*
 * Builds a Toast whose view is inflated from R.layout.custom_toast, with the text set in
 * R.id.toast_text. The caller still has to call show().
 */
package com.cymelia.courier.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalio.courier.root.R;

/**
 * A toast drawn from the app's own layout (R.layout.custom_toast).
 */
public class CustomToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		// Inflated with no parent, because the Toast hosts the view, not a view tree.
		View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
		((TextView) layout.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(duration);
		return toast;
	}
}
