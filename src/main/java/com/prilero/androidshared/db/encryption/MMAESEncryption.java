package com.prilero.androidshared.db.encryption;

import android.content.Context;
import android.content.SharedPreferences;

import com.cymelia.courier.imagemanager.ApplicationManager;
import com.cymelia.courier.utils.MMAndroidUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MMAESEncryption {

	Cipher ecipher;
	Cipher dcipher;
	private static String algorithm = "AES";
	static SecretKey yourKey = null;
	static MMAESEncryption aesEncrypt;

	public static MMAESEncryption getShared() {
		if (aesEncrypt == null) {
			aesEncrypt = new MMAESEncryption();
		}

		return aesEncrypt;
	}

	public static SecretKey generateKey(char[] passphraseOrPin, byte[] salt)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		final int iterations = 1000;
		final int outputKeyLength = 256;

		SecretKeyFactory secretKeyFactory = SecretKeyFactory
				.getInstance("PBKDF2WithHmacSHA1");
		PBEKeySpec keySpec = new PBEKeySpec(passphraseOrPin, salt, iterations,
				outputKeyLength);
		yourKey = secretKeyFactory.generateSecret(keySpec);

		return yourKey;
	}

	public static byte[] encodeFile(byte[] fileData) throws Exception {
		if (yourKey == null) {
			yourKey = generateKey(getClientPassphrase().toCharArray(),
					MMAndroidUtils.getAndroidDeviceID().getBytes("UTF-8"));
		}
		byte[] encrypted = null;
		byte[] keyData = yourKey.getEncoded();
		SecretKeySpec skeySpec = new SecretKeySpec(keyData, 0, keyData.length,
				algorithm);
		Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(
				new byte[cipher.getBlockSize()]));

		encrypted = cipher.doFinal(fileData);
		return encrypted;

	}

	/**
	 * Encrypts the file at the given path and replaces the original file with
	 * the encrypted version.
	 * 
	 * @param originalFilePath
	 *            - filePath has to be encrypted.
	 */
	public static void encodeFile(String originalFilePath) throws Exception,
			FileNotFoundException, IOException {

		if (yourKey == null) {
			yourKey = generateKey(getClientPassphrase().toCharArray(),
					MMAndroidUtils.getAndroidDeviceID().getBytes("UTF-8"));
		}
		byte[] keyData = yourKey.getEncoded();
		SecretKeySpec skeySpec = new SecretKeySpec(keyData, 0, keyData.length,
				algorithm);
		Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(
				new byte[cipher.getBlockSize()]));

		File originalFile = new File(originalFilePath);
		FileInputStream fis = new FileInputStream(originalFile);
		// You cannot read and write from the same file in Java
		// so we create a temp file and rename it to original file name
		File tempFile = new File(originalFilePath + "_temp");
		FileOutputStream fos = new FileOutputStream(tempFile);

		// CipherOutputStream is a combination of the Cipher and OutputStream
		// classes
		CipherOutputStream cos = new CipherOutputStream(fos, cipher);
		// Now we need to read the original file byte by byte and write it to
		// the
		// Cipher output stream using the write() method.
		// The cipher will then return the encrypted bytes.
		// The read() method returns -1 when the stream is complete.
		int b;
		byte[] d = new byte[1024];
		try {
			while ((b = fis.read(d)) != -1) {
				cos.write(d, 0, b);
			}
		} finally {
			fis.close();
			cos.close();
		}
		if (originalFile.exists() && tempFile.exists() && originalFile.delete()) {
			System.out.println(originalFile.getName() + " is deleted!");
			boolean success = tempFile.renameTo(originalFile);
			if (!success) {
				System.out.println("Couldn't rename file!");
			} else {
				System.out.println("File renamed successfully!");
			}
		}
	}

	public static synchronized byte[] decodeFile(byte[] fileData)
			throws Exception {
		if (yourKey == null) {
			yourKey = generateKey(getClientPassphrase().toCharArray(),
					MMAndroidUtils.getAndroidDeviceID().getBytes("UTF-8"));
		}
		byte[] decrypted = null;

		byte[] keyData = yourKey.getEncoded();
		SecretKeySpec skeySpec = new SecretKeySpec(keyData, 0, keyData.length,
				algorithm);
		Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
				new byte[cipher.getBlockSize()]));

		try {
			decrypted = cipher.doFinal(fileData);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return decrypted;
	}

	/**
	 * Decrypts the file at the given path and replaces the original file with
	 * the decrypted version.
	 * 
	 * @param originalFilePath
	 *            - filePath has to be decrypted.
	 * @throws Exception
	 */
	public static synchronized void decodeFile(String originalFilePath)
			throws Exception, FileNotFoundException, IOException {
		if (yourKey == null) {
			yourKey = generateKey(getClientPassphrase().toCharArray(),
					MMAndroidUtils.getAndroidDeviceID().getBytes("UTF-8"));
		}

		byte[] keyData = yourKey.getEncoded();
		SecretKeySpec skeySpec = new SecretKeySpec(keyData, 0, keyData.length,
				algorithm);
		Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
				new byte[cipher.getBlockSize()]));

		File originalFile = new File(originalFilePath);
		FileInputStream fis = new FileInputStream(originalFile);
		// You cannot read and write from the same file in Java
		// so we create a temp file and rename it to original file name
		File tempFile = new File(originalFilePath + "_temp");
		try {
			FileOutputStream fos = new FileOutputStream(tempFile);

			// CipherOutputStream is a combination of the Cipher and OutputStream
			// classes
			CipherOutputStream cos = new CipherOutputStream(fos, cipher);
			try {
				// Now we need to read the original file byte by byte and write it to
				// the
				// Cipher output stream using the write() method.
				// The cipher will then return the decrypted bytes.
				// The read() method returns -1 when the stream is complete.
				int b;
				byte[] d = new byte[1024];
				while ((b = fis.read(d)) != -1) {
					cos.write(d, 0, b);
				}
				fis.close();
				fos.flush();
			} finally {
				try {
					cos.close();
				} finally {
					fos.close();
				}
			}
		} finally {
			fis.close();
		}
		if (originalFile.exists() && tempFile.exists() && originalFile.delete()) {
			boolean success = tempFile.renameTo(originalFile);
			if (!success) {
				System.out.println("Couldn't rename file!");
			} else {
				System.out.println("File renamed successfully!");
			}
		}
	}

	/**
	 * Decrypts the file at the given path into a temporary file and leaves the
	 * original file untouched, unlike decodeFile(...), which replaces the
	 * original file. The temporary file can be used for displaying the
	 * document.
	 * 
	 * @param originalFilePath
	 * @return String TemperoryDoc Path
	 * @throws Exception
	 */
	public static String decodeDocumentData(String originalFilePath)
			throws Exception, FileNotFoundException, IOException {

		if (yourKey == null) {
			yourKey = generateKey(getClientPassphrase().toCharArray(),
					MMAndroidUtils.getAndroidDeviceID().getBytes("UTF-8"));
		}
		byte[] keyData = yourKey.getEncoded();
		SecretKeySpec skeySpec = new SecretKeySpec(keyData, 0, keyData.length,
				algorithm);
		Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
				new byte[cipher.getBlockSize()]));

		String tempDocPath = getTemperoryDocPath(originalFilePath);

		File originalFile = new File(originalFilePath);
		FileInputStream fis = new FileInputStream(originalFile);
		// The decrypted content is written to a separate temp file
		File tempFile = new File(tempDocPath);
		FileOutputStream fos = new FileOutputStream(tempFile);

		// CipherOutputStream is a combination of the Cipher and OutputStream
		// classes
		CipherOutputStream cos = new CipherOutputStream(fos, cipher);
		// Now we need to read the original file byte by byte and write it to
		// the
		// Cipher output stream using the write() method.
		// The cipher will then return the decrypted bytes.
		// The read() method returns -1 when the stream is complete.
		int b;
		byte[] d = new byte[1024];
		try {
			while ((b = fis.read(d)) != -1) {
				cos.write(d, 0, b);
			}
		} finally {
			fis.close();
			cos.close();
		}

		return tempDocPath;
	}

	/**
	 * Gets ClientID and ClientName from Favourite selected ClientPreference and
	 * makes this value as encription key.
	 * 
	 * @return the client passphrase
	 */
	static String getClientPassphrase() {
		SharedPreferences clientSelected = ApplicationManager.getAppContext()
				.getSharedPreferences("ClientSelectedPref", Context.MODE_PRIVATE);
		String faviourteClient = clientSelected.getString("Favourite_clientID",
				null);
		String faviourteClientname = clientSelected.getString(
				"Favouite_clientName", null);
		return "" + faviourteClient + faviourteClientname;
	}

	/**
	 * Creates a temporary file path from the original filePath by appending
	 * "_temp" before the extension.
	 * 
	 * @return String temporary document path
	 */
	private static String getTemperoryDocPath(String originalFilePath) {
		int pos = originalFilePath.lastIndexOf(".");
		if (pos <= originalFilePath.lastIndexOf(File.separatorChar)) {
			return originalFilePath + "_temp";
		}
		String fileNameWithoutExtn = originalFilePath.substring(0, pos);
		String extenstion = originalFilePath.substring(
				originalFilePath.lastIndexOf('.') + 1).trim();

		String getTemperoryDocPath = fileNameWithoutExtn
				+ "_temp" + "."
				+ extenstion;

		return getTemperoryDocPath;
	}
}
