package com.cymelia.whitelabel.framework;

import com.prilero.androidshared.utils.MMLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a brand's resource package and reads its stylesheet. A brand folder (files/<client>)
 * holds its unpacked package and stylesheet in the en-US subfolder.
 */
public class UnzipingManager {

	private static final String TAG = "UnzipingManager";

	/**
	 * @param clientFolderPath the brand's folder, files/<client>
	 * @return the brand's stylesheet JSON, or null when it cannot be read
	 */
	public String readFromSD(String clientFolderPath) {
		File file = new File(clientFolderPath + "/en-US/android_safecourier_stylesheet.json");
		InputStream input = null;
		try {
			input = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = input.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			return bos.toString("UTF-8");
		} catch (IOException e) {
			MMLogger.logError(TAG, "Stylesheet not readable: " + file, e);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes a folder with everything in it; a missing folder is left alone.
	 */
	public boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						deleteDirectory(file);
					} else {
						file.delete();
					}
				}
			}
		}
		return path.delete();
	}

	/**
	 * Unpacks the zip file at sourceFilePath into the folder destinationPath, keeping the zip's
	 * folders.
	 *
	 * @return false when the zip cannot be read to its end or a file cannot be written
	 */
	public boolean unzipContent(String sourceFilePath, String destinationPath) {
		ZipInputStream zip = null;
		try {
			File destination = new File(destinationPath);
			zip = new ZipInputStream(new FileInputStream(sourceFilePath));
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(destination, entry.getName());
				String destinationRoot = destination.getCanonicalPath();
				String targetPath = target.getCanonicalPath();
				if (!targetPath.equals(destinationRoot) && !targetPath.startsWith(destinationRoot + File.separator)) {
					MMLogger.logError(TAG, "Entry outside destination skipped: " + entry.getName(), null);
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream output = new FileOutputStream(target);
				try {
					int count;
					while ((count = zip.read(buffer)) != -1) {
						output.write(buffer, 0, count);
					}
				} finally {
					output.close();
				}
			}
			return true;
		} catch (IOException e) {
			MMLogger.logError(TAG, "Unzip failed: " + sourceFilePath, e);
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
