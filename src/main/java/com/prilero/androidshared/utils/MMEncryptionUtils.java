/*
 * Turns a text into hex and back with AES-GCM under a key derived from the seed. encrypt draws a
 * fresh 12-byte IV, seals the UTF-8 bytes, puts the IV in front and writes every byte as two
 * lowercase hex digits. decrypt undoes the hex, takes the first 12 bytes as the IV and opens the
 * rest. Both get their Cipher from cipher(), so the same seed always yields the same key.
 */
package com.prilero.androidshared.utils;

import com.prilero.androidshared.db.encryption.MMKeyBuilder;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short texts with a seed: AES-GCM under the 128-bit key {@link MMKeyBuilder} makes from
 * the seed, a random IV before the ciphertext, written as hex. The GCM tag makes a changed text
 * fail to decrypt.
 */
public class MMEncryptionUtils {

    private static final String HEX = "0123456789abcdef";
    private static final int IV_LENGTH = 12;
    /**
     * One shared generator for every call; each encryption takes a new IV from it, so encrypting
     * one text twice gives two different outputs.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String seed, String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            // The sealed bytes are the ciphertext followed by the 16-byte tag, so an empty text
            // gives 12 + 16 = 28 bytes, or 56 hex digits.
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, seed, iv).doFinal(text.getBytes("UTF-8"));
            byte[] bytes = ByteBuffer.allocate(IV_LENGTH + sealed.length).put(iv).put(sealed).array();

            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // The mask drops the sign that the shift carries, so a byte of -1 (0xff) becomes
                // "ff" and never a negative index.
                hex.append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
            }
            return hex.toString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String seed, String text) {
        try {
            // Each pair of digits becomes one byte, and upper-case digits parse as well. An odd
            // trailing digit is dropped, a non-hex pair throws an uncaught NumberFormatException,
            // and fewer than 12 bytes make the arraycopy below throw.
            byte[] bytes = new byte[text.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            byte[] iv = new byte[IV_LENGTH];
            System.arraycopy(bytes, 0, iv, 0, IV_LENGTH);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, seed, iv).doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
            return new String(plain, "UTF-8");
        } catch (AEADBadTagException e) {
            throw new IllegalArgumentException("not a text encrypted with this seed", e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String seed, byte[] iv) throws GeneralSecurityException {
        // The ints from the key builder are written big-endian into a 16-byte buffer, which
        // becomes the AES-128 key.
        ByteBuffer key = ByteBuffer.allocate(16);
        for (int word : new MMKeyBuilder().core(seed)) {
            key.putInt(word);
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag length, and the IV the caller supplies: fresh for encrypt, read from the
        // text for decrypt.
        cipher.init(mode, new SecretKeySpec(key.array(), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
