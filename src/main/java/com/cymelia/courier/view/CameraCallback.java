/*
 * Lets a listener follow the auto-capture states that CameraPreview reports as it watches preview
 * frames.
 */
package com.cymelia.courier.view;

public interface CameraCallback {
	public void onCaptureStable(byte[] data);
	public void onCaptureIdle();
	public void onCaptureShaking();
	public void onCaptureTaking();
	public void onCaptureShutter();
	public void onCaptureNext();
}
