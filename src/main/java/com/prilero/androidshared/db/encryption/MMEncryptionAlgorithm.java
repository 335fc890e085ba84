package com.prilero.androidshared.db.encryption;

/**
 * The XTEA block cipher used by {@link MMDb4oStorage}: 64-bit blocks, a 128-bit key made from the
 * key string by {@link MMKeyBuilder}. Each 8-byte block is enciphered on its own, so any aligned
 * part of a file can be read back without the rest.
 */
public class MMEncryptionAlgorithm {

    private static final int DELTA = 0x9E3779B9;

    /**
     * The number of XTEA cycles.
     */
    public static class IterationSpec {
        private final int iterations;

        private IterationSpec(int iterations) {
            this.iterations = iterations;
        }
    }

    public static final IterationSpec ITERATIONS32 = new IterationSpec(32);

    private final int[] key;
    private final int iterations;

    public MMEncryptionAlgorithm(String key, IterationSpec iterations) {
        this.key = new MMKeyBuilder().core(key);
        this.iterations = iterations.iterations;
    }

    /**
     * Encrypts the bytes in place; the length must be a multiple of 8.
     */
    public void encrypt(byte[] bytes) {
        for (int off = 0; off + 8 <= bytes.length; off += 8) {
            int v0 = readInt(bytes, off);
            int v1 = readInt(bytes, off + 4);
            int sum = 0;
            for (int i = 0; i < iterations; i++) {
                v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
                sum += DELTA;
                v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
            }
            writeInt(bytes, off, v0);
            writeInt(bytes, off + 4, v1);
        }
    }

    /**
     * Decrypts the bytes in place; the length must be a multiple of 8.
     */
    public void decrypt(byte[] bytes) {
        for (int off = 0; off + 8 <= bytes.length; off += 8) {
            int v0 = readInt(bytes, off);
            int v1 = readInt(bytes, off + 4);
            int sum = DELTA * iterations;
            for (int i = 0; i < iterations; i++) {
                v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
                sum -= DELTA;
                v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
            }
            writeInt(bytes, off, v0);
            writeInt(bytes, off + 4, v1);
        }
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
