/*
 * Shows the camera preview on a surface and, while capture is running, scores the motion in
 * preview frames with a motion engine so it can take a photo once the page holds still.
 * surfaceChanged sets the preview and picture sizes, focus and flash, allocates the one preview
 * buffer and builds the engine. onPreviewFrame then runs a small state machine on the motion
 * score: it waits for a page turn, then for a run of stable frames. A capture starts autofocus,
 * and the autofocus callback takes the picture; onPictureTaken passes the JPEG to the still
 * callback and restarts the preview. Progress is reported through CameraCallback.
 */
package com.cymelia.courier.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.activity.CameraActivity;
import com.cymelia.i2s.Engine;
import com.cymelia.i2s.EngineException;
import com.cymelia.i2s.Module;
import com.cymelia.i2s.ModuleLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback,
Camera.PictureCallback, Camera.ShutterCallback, Camera.AutoFocusCallback {

	private static final String TAG = CameraPreview.class.getName();
	private Context mContext;

	private SurfaceHolder surfaceHolder;
	private Camera camera;

	private ModuleLoader loader;
	private Engine motionEngine;
	/**
	 * Output slots for the motion engine; only element 0, the motion score of the latest analysed
	 * frame, is read here.
	 */
	private double[] results;
	/**
	 * Holds the single preview buffer while the camera does not: from allocation in
	 * surfaceChanged, and from a capture trigger until onPictureTaken restarts the preview.
	 */
	private byte[] savedBuffer;

	private Camera.PictureCallback stillCallback;
	private CameraCallback captureCallback;

	private volatile boolean captureRunning;
	/**
	 * Set when a capture starts autofocus, so that onAutoFocus takes exactly one picture for that
	 * request.
	 */
	private volatile boolean captureCycle;
	private volatile boolean forceCapture;

	private int processingCount;
	private long processingTime;
	/**
	 * Counts every preview frame; only even-numbered frames are analysed.
	 */
	private int frame;

	private boolean pageTurned;

	private int stableCount;		// Consecutive frames which are stable.
	private int activeCount;		// Consecutive frames to wait after page is detected stable.
	/**
	 * While no page turn is pending, a score above this counts as a page turn.
	 */
	private static final double MOTION_THRESHOLD = 20.0;
	/**
	 * Frames of forced zero motion after a picture, before onCaptureNext fires; this replaces the
	 * 8 * 15 count set when the capture was triggered.
	 */
	private static final int SETTLING_COUNT = 8;
	/**
	 * Public and mutable. With a STABLE_COUNT of 4, a fresh start needs five stable analysed
	 * frames, because stableCount starts at -1, and a run after shaking needs four.
	 */
	public static double STABLE_THRESHOLD = 10.0;
	public static int STABLE_COUNT = 4;
	long startTime = 0;

	/**
	 * Only stores the camera and callbacks; the preview starts once the surface reports its size
	 * to surfaceChanged.
	 */
	public CameraPreview(Context context, Camera camera, Camera.PictureCallback photoCallback, CameraCallback captureCallback) {
		super(context);
		mContext = context;
		loader = new ModuleLoader();
		motionEngine = null;
		stillCallback = photoCallback;
		this.captureCallback = captureCallback;
		results = new double[12];
		captureRunning = false;
		//Install a SurfaceHolder.Callback so we get notified when the
		//underlying surface is created and destroyed.
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		setCamera(camera);
		MMLogger.logInfo("camera","CameraPreview----View");
	}

	public Camera getCamera() {
		return camera;
	}

	public void setCamera(Camera cam) {
		this.camera = cam;
	}

	//Called once the holder is ready
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, tell the camera where to draw.
		try {
			// An IOException is only printed, and the buffered callback is still installed.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With a buffered callback, frames arrive only in buffers queued by addCallbackBuffer, so
		// the one buffer must go back to the camera after each frame.
		camera.setPreviewCallbackWithBuffer(this);
	}

	//Called when the holder is destroyed
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Detaches from the camera but does not release it; the engine is released here and
		// rebuilt in the next surfaceChanged.
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);	
			surfaceHolder.removeCallback(this);
		}
		if (motionEngine != null) {
			motionEngine.release();
			motionEngine = null;
		}
	}

	//Called when holder has changed
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		try {
			Camera.Parameters parameters = camera.getParameters();

			Log.v(TAG,"surface preview w "+w+" h "+h);
			int surfacewidth = w;
			int surfaceHeight = h;

			// set focus mode based on list of supported modes by the camera
			List<String> focusModes = parameters.getSupportedFocusModes();

			if(focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else {
				parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
			}
			List<Size> previewSizes = parameters.getSupportedPreviewSizes();

			
			// An exact surface-sized preview is used when it is supported; otherwise the nearest
			// size from getOptimalPreviewSize is used.
			boolean containsSize = containsSize(previewSizes, surfacewidth, surfaceHeight);
			if (containsSize == true) {
				w = surfacewidth;
				h = surfaceHeight;
			} else {
				Size optimalSize = getOptimalPreviewSize(surfacewidth, surfaceHeight);
				w = optimalSize.width;
				h = optimalSize.height;
				Log.d(TAG, "optimal size: " + w + "x" + h);
			}
			parameters.setPreviewSize(w, h);

			int bestw = w;
			int besth = h;
			List<Size> sizes = parameters.getSupportedPictureSizes();
			// The picture size is the supported size with the largest pixel area, starting from
			// the preview size; ties keep the earlier entry. For example, with a 1280x720 preview,
			// a 3264x2448 size replaces it.
			for(Size sz : sizes) {
				Log.d(TAG, "Supported size:: " + sz.width + " , " + sz.height);
				if (sz.width * sz.height > bestw * besth) {
					bestw = sz.width;
					besth = sz.height;
				}
			}
			parameters.setPictureSize(bestw, besth);
			Log.d(TAG,"Preview size " + w + "x" + h);
			Log.d(TAG,"Capture size " + bestw + "x" + besth);
			parameters.setJpegQuality(100);
			parameters.setPictureFormat(PixelFormat.JPEG);
			// Asks the camera to rotate the captured JPEG by 90 degrees.
			parameters.setRotation(90);
			List<String> fmodes = parameters.getSupportedFocusModes();		
			if(fmodes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else {
				parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
			}
			// FLASH_STATUS is read again on every preview frame, so this only sets the starting
			// mode.
			parameters.setFlashMode(getSelectedFlashMode(CameraActivity.FLASH_STATUS));

			camera.setParameters(parameters);
			
			// The engine is built for one frame size, so it is dropped before a new one is built
			// for w and h.
			if (motionEngine != null) {
				motionEngine.release();
				motionEngine = null;
			}

			int alignment = 16;
			// Strides are rounded up to 16: the luma stride from w, the chroma stride from half of
			// it. For w 640 and h 480 this gives strides 640 and 320 and 460800 bytes. For w 100
			// it gives 112 and 64 (56 rounded up), so 176 bytes for each of the h rows.
			int stride = (int)(Math.ceil(w / (double)alignment) * alignment);
			int uvStride = (int)(Math.ceil(stride / 2 / (double)alignment) * alignment);
			int buffersize = (stride + uvStride) * h;
			savedBuffer = new byte[buffersize];

			Module module = loader.getModule("xengopencv!CalcPageMotion");
			Map<String, Object> args = new HashMap<String, Object>();
			// If engine creation fails, motionEngine stays null and onPreviewFrame skips the
			// analysis while the preview still runs.
			try {
				Integer[] gray1dim = {w, h, stride};
				args.put("input", gray1dim);
				motionEngine = module.createEngine(args);
			} catch (EngineException e) {
				e.printStackTrace();
			}

			// Reached only when every step above succeeds; any exception is printed and the
			// preview is not started here.
			this.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues the saved buffer and clears the field, because the camera holds it until it comes
	 * back in onPreviewFrame.
	 */
	private void startPreview() {
		camera.addCallbackBuffer(savedBuffer);
		savedBuffer = null;
		camera.startPreview();
	}

	/**
	 * Starts continuous capture with pageTurned set, so the first step is a wait for stillness.
	 */
	public void startCapture() {
		stableCount = -1;
		activeCount = 0;
		forceCapture = false;
		pageTurned = true;
		captureRunning = true;
		savedBuffer = null;
		captureCycle = false;
		processingCount = 0;
		processingTime = 0;
		MMLogger.logInfo("camera","Start Capture");
	}

	/**
	 * Sets forceCapture so that the next analysed frame triggers a capture at once, skipping the
	 * stability check and onCaptureTaking.
	 */
	public void startSingleCapture() {
		System.out.println("start single capture");
		stableCount = -1;
		activeCount = 0;
		captureRunning = true;
		savedBuffer = null;
		processingCount = 0;
		processingTime = 0;
		forceCapture = true;
		pageTurned = false;
		captureCycle = false;
	}

	public boolean isCaptureRunning() {
		return captureRunning;
	}

	public void stopCapture() {
		captureRunning = false;
		savedBuffer = null;
	}

	/**
	 * Makes the next analysed frame capture by the same forced path; it has effect only while
	 * capture is running.
	 */
	public void forceCapture() {
		forceCapture = true;
		pageTurned = true;
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		// Flash mode is applied again on each frame, so a change in CameraActivity reaches the
		// camera at the next frame.
		Camera.Parameters parameters = camera.getParameters();
		Log.d(TAG, "Motion results Get Cam Params");
		parameters.setFlashMode(getSelectedFlashMode(CameraActivity.FLASH_STATUS));

		camera.setParameters(parameters);
		Log.d(TAG, "Motion results SET Cam Params");
		// Only every second frame is analysed, and only while capture runs and an engine exists;
		// other frames just return their buffer below.
		if (captureRunning && frame % 2 == 0 && data != null && motionEngine != null) {
			motionEngine.setInput(0, data);
			motionEngine.setOutput(0, results);
			Log.d(TAG, "Motion results SET MotionEngin Params");

			try {
				long start = System.currentTimeMillis();
				Log.d(TAG, "Motion results Motion Engine Pre Execute");
				Log.d(TAG, "Motion results Result Value" + results );
				motionEngine.execute();
				Log.d(TAG, "Motion results Motion Engine Post Execute");
				long delta = System.currentTimeMillis() - start;
				processingTime += delta;
				processingCount++;
			} catch (EngineException e) {
				e.printStackTrace();
			}

			Log.d(TAG, "Motion results " + results[0]);
			// A forced capture starts autofocus, holds the buffer back so no frames arrive until
			// the picture is done, and sets a 120-frame countdown that onPictureTaken shortens.
			if (forceCapture) {
				pageTurned = false;
				forceCapture = false;
				stableCount = -1;
				activeCount = 8 * 15;

				captureCycle = true;
				this.camera.autoFocus(this);
				savedBuffer = data;
				data = null;
			}

			// While the countdown runs, the score is forced to zero so the page cannot look like
			// it is moving; onCaptureNext fires when the count reaches zero.
			if (activeCount != 0) {
				results[0] = 0;
				--activeCount;
				if (activeCount == 0 && captureCallback != null) {
					captureCallback.onCaptureNext();
				}
			}
			if (pageTurned) {
				// A score below STABLE_THRESHOLD, or NaN, extends the stable run, and
				// onCaptureStable fires when the run leaves 0. A higher score resets the run to 0
				// and reports shaking unless it was already 0.
				if (results[0] < STABLE_THRESHOLD || Double.isNaN(results[0])) {
					if (stableCount == 0  ){
						startTime = System.currentTimeMillis();
						Log.d(TAG, "start time changed 1 ");
						Log.d(TAG, "Page stable");
						if (captureCallback != null) {
							captureCallback.onCaptureStable(data);
						}
					}
					++stableCount;
				} else {
					if (stableCount != 0) {
						Log.d(TAG, "Page shaking");
						startTime = System.currentTimeMillis();
						Log.d(TAG, "start time changed 2 ");
						if (captureCallback != null) {
							captureCallback.onCaptureShaking();
						}
					}
					stableCount = 0;
				}
				// A long enough run starts a capture as above and also calls onCaptureTaking;
				// clearing pageTurned means the next capture first needs a page turn.
				if (stableCount >= STABLE_COUNT || forceCapture) {
					pageTurned = false;
					forceCapture = false;
					stableCount = -1;
					activeCount = 8 * 15;
					Log.d(TAG, "Page capturing");
					if (captureCallback != null) {
						captureCallback.onCaptureTaking();
					}

					captureCycle = true;
					this.camera.autoFocus(this);
					savedBuffer = data;
					data = null;
				}
			} else {
				// A score above MOTION_THRESHOLD starts a new wait for stillness.
				if (results[0] > MOTION_THRESHOLD) {
					Log.d(TAG, "Page turn detected");
					pageTurned = true;
					if (captureCallback != null) {
						captureCallback.onCaptureIdle();
					}
				}
			}
		}
		++frame;

		// data is null after a capture trigger, which leaves the buffer in savedBuffer; otherwise
		// the buffer goes straight back so frames keep coming.
		if (data != null) {
			this.camera.addCallbackBuffer(data);
		}
		// Logs the engine rate every 20 analysed frames, with the average in whole milliseconds:
		// 20 runs taking 1000 ms give 50 ms, which is 20 frames per second.
		if (processingCount >= 20) {
			Log.d(TAG, "Framerate " +  1.0 / (processingTime / processingCount / 1000.0));
			processingTime = 0;
			processingCount = 0;
		}
	}

	/**
	 * Restarts the preview, which takePicture stopped, only while capture is running, and sets an
	 * 8-frame settle; it stops capturing when auto-capture is off in the activity.
	 */
	public void onPictureTaken(byte[] data, Camera camera) {
		if (stillCallback != null) {
			stillCallback.onPictureTaken(data, camera);
		}
		if (captureRunning) {
			activeCount = SETTLING_COUNT;
			startTime = System.currentTimeMillis();
			Log.d(TAG, "start time changed 3");
			startPreview();
		}
		if (!CameraActivity.getInstance().isAutoCaptureEnabled()){
			stopCapture();
		}
	}

	public void onShutter() {
		if (captureCallback != null) {
			captureCallback.onCaptureShutter();
		}
	}

	/**
	 * Only an autofocus started by a capture takes the picture, whatever success reports; this
	 * object is both the shutter and the JPEG callback.
	 */
	public void onAutoFocus(boolean success, Camera camera) {
		if (captureCycle) {
			captureCycle = false;
			this.camera.takePicture(this, null, this);
		}
	}

	/**
	 * True only when both width and height match exactly.
	 */
	public static boolean containsSize(List<Size> sizes, int w, int h) {
		for (Size s : sizes) {
			if (s.width == w && s.height == h) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps sizes within a 0.1 ratio tolerance and picks the one whose height is nearest to h,
	 * with earlier entries winning ties. If none pass, the nearest height among all sizes wins,
	 * and null comes back only when no sizes are listed.
	 */
	private Size getOptimalPreviewSize(int w, int h) {
		final double ASPECT_TOLERANCE = 0.1;

		Camera.Parameters p = camera.getParameters();
		List<Size> sizes = p.getSupportedPreviewSizes();
		double targetRatio = (double) h / w;

		if (sizes == null) 
			return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		// Try to find an size match aspect ratio and size
		Size currSize = null;
		double currRatio ;
		int targetHeight = h;

		for (int i=0;i<sizes.size();i++){
			currSize =sizes.get(i);
			currRatio = (double) currSize.width / currSize.height;
			if (Math.abs(currRatio - targetRatio) > ASPECT_TOLERANCE) 
				continue;

			if (Math.abs(currSize.height - targetHeight) < minDiff) {
				optimalSize = currSize;
				minDiff = Math.abs(currSize.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for(int i=0;i<sizes.size();i++){
				currSize =sizes.get(i);
				if (Math.abs(currSize.height - targetHeight) < minDiff) {
					optimalSize = currSize;
					minDiff = Math.abs(currSize.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Maps 0 to auto, 1 to on and 2 to off; any other value also gives auto.
	 */
	public String getSelectedFlashMode(int flashStatus) {

		if (flashStatus == 0) {
			return  Parameters.FLASH_MODE_AUTO;
		} else if (flashStatus == 1){
			return  Parameters.FLASH_MODE_ON;
		} else if (flashStatus == 2){
			return  Parameters.FLASH_MODE_OFF;
		}
		return Parameters.FLASH_MODE_AUTO;
	}
}
