/*
 * Callback pair notified when dragging of a view starts and stops.
 */
package com.cymelia.courier.listeners;

import android.view.View;

public interface IDragObserver {
	public void onStartDrag(View dragView);

	public void onStopDrag(View dragView);
}
