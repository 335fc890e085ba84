package com.prilero.androidshared.utils;

import com.prilero.androidshared.db.encryption.MMEncryptionAlgorithm;

import java.io.UnsupportedEncodingException;

/**
 * Encrypts short texts with a seed: XTEA ({@link MMEncryptionAlgorithm}) keyed by the seed, the
 * UTF-8 bytes padded to whole blocks (each pad byte holds the pad length), written as hex.
 */
public class MMEncryptionUtils {

    private static final String HEX = "0123456789abcdef";

    public static String encrypt(String seed, String text) {
        try {
            byte[] plain = text.getBytes("UTF-8");
            int pad = 8 - plain.length % 8;
            byte[] bytes = new byte[plain.length + pad];
            System.arraycopy(plain, 0, bytes, 0, plain.length);
            for (int i = plain.length; i < bytes.length; i++) {
                bytes[i] = (byte) pad;
            }
            new MMEncryptionAlgorithm(seed, MMEncryptionAlgorithm.ITERATIONS32).encrypt(bytes);

            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
            }
            return hex.toString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String seed, String text) {
        try {
            byte[] bytes = new byte[text.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            new MMEncryptionAlgorithm(seed, MMEncryptionAlgorithm.ITERATIONS32).decrypt(bytes);

            int pad = bytes.length == 0 ? 0 : bytes[bytes.length - 1];
            if (pad < 1 || pad > 8) {
                throw new IllegalArgumentException("not a text encrypted with this seed");
            }
            return new String(bytes, 0, bytes.length - pad, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
