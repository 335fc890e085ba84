/*
 * Static helpers for page-image files. getDirPath makes and returns the folder for a kind,
 * getFilePath names a .jpg in it, the save methods write raw bytes or a JPEG bitmap, and
 * getByteArrayFromImage reads a whole file back. Write errors are logged, not thrown; a read error
 * returns null.
 */
package com.cymelia.courier.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.imagemanager.ApplicationManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the page images live and how they are written: one folder a kind ("original", "edited",
 * "thumbnail", "docs") in the app's files on the external storage.
 */
public class ImageReadWriteManager {

	private static final String TAG = "ImageReadWriteManager";
	private static final int THUMBNAIL_SIZE = 200;

	public static String getDirPath(String kind) {
		File dir = ApplicationManager.getAppContext().getExternalFilesDir(kind);
		// Makes the folder on first use; on an existing folder it changes nothing.
		dir.mkdirs();
		return dir.getPath();
	}

	public static String getFilePath(String name, String kind) {
		return new File(getDirPath(kind), name + ".jpg").getPath();
	}

	public static void save(byte[] data, String filePath) {
		try {
			try (FileOutputStream fos = new FileOutputStream(filePath)) {
				fos.write(data);
			}
		} catch (IOException e) {
			MMLogger.logError(TAG, "Error saving " + filePath, e);
		}
	}

	public static void save(Bitmap bitmap, int quality, String filePath) {
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
		} catch (IOException e) {
			MMLogger.logError(TAG, "Error saving " + filePath, e);
		}
	}

	/**
	 * The bitmap scaled down so that its longer side is THUMBNAIL_SIZE pixels.
	 */
	public static Bitmap getThumbnailFromBitmap(Bitmap bitmap) {
		// Math.min(1f, ...) keeps small images at their own size. Example: 1000x500 gives scale
		// 0.2, so 200x100; a 150x100 image stays 150x100.
		float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Math.max(1, ...) keeps a thin image at least one pixel on each side. Example: 4000x5
		// gives scale 0.05, so the height 0.25 rounds to 0 and becomes 1.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	public static byte[] getByteArrayFromImage(String filePath) {
		File file = new File(filePath);
		// The buffer is sized to the whole file. readFully throws EOFException, an IOException, if
		// the file turns out shorter.
		byte[] data = new byte[(int) file.length()];
		try {
			try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
				in.readFully(data);
			}
		} catch (IOException e) {
			MMLogger.logError(TAG, "Error reading " + filePath, e);
			return null;
		}
		return data;
	}

	public static void clearBitmapCache(Context context) {
		((ApplicationManager) context.getApplicationContext()).clearAllBitmapCache();
	}
}
