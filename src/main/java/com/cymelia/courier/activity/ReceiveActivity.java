/*
 * Shows a non-cancellable alert with the SD card error message. After five seconds it dismisses
 * the alert, finishes the activity and ends the process with System.exit(0).
 */
package com.cymelia.courier.activity;

import android.os.Bundle;
import android.os.CountDownTimer;

import com.jallalio.courier.root.R;
import com.cymelia.courier.view.CustomDialog;

public class ReceiveActivity extends AbstractActivity {

	CustomDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("Alert");
		builder.setMessage(getString(R.string.sdcard_error));
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();

		// Ticks every second, but only onFinish acts.
		new CountDownTimer(5000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				dialog.dismiss();
				finish();
				System.exit(0);
				
			}
		}.start();

	}

}
