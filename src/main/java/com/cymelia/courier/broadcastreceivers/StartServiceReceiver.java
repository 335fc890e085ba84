package com.cymelia.courier.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;
import com.prilero.androidshared.utils.MMNetworkConnection;
import com.cymelia.courier.service.UploadService;

/**
 * receiver handle capture of intent action.
 * 
 */
public class StartServiceReceiver extends BroadcastReceiver {

	public static final String RECIEVER_TRIGGERED = "receiver_triggered";
	
	/**
	 * Called when upon receiving an intent action. Checks if connection exists.
	 * Starts UploadService if internet connection is present. 
	 */
    @Override
    public void onReceive(final Context context, Intent intent) {
        /*
         * recieved wake up call reset the context if it's null. Then wait for
         * a delay and check if internet is present or not. If present then
         * start the service.
         */
        if (MMAbstractApplicationAdapter.context == null) {
            // The shared static context is only set when empty, so an application context already
            // stored there is kept; the application context is used because the receiver's context
            // does not outlive onReceive.
            MMAbstractApplicationAdapter.context = context.getApplicationContext();
        }

        final Intent serviceIntent = new Intent(context, UploadService.class);
        // The extra marks the service start as coming from this receiver rather than from
        // elsewhere in the app.
        serviceIntent.putExtra(RECIEVER_TRIGGERED, true);
        // The Handler binds to the calling thread's looper, so the delayed check runs on the main
        // thread after onReceive has returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (MMNetworkConnection.isConnected(context)) {
                    // When there is no connection after the delay nothing is started and nothing
                    // is retried here.
                    context.startService(serviceIntent);
                }
            }
        }, BOOT_DELAY);
    }

    // default boot delay in miliseconds. 15 seconds delay.
    private static final int BOOT_DELAY = 15000;
}
