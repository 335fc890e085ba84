package com.prilero.androidshared.db.encryption;

import com.db4o.ext.Db4oIOException;
import com.db4o.io.Bin;
import com.db4o.io.BinConfiguration;
import com.db4o.io.BinDecorator;
import com.db4o.io.FileStorage;
import com.db4o.io.Storage;
import com.db4o.io.StorageDecorator;

/**
 * A storage decorator that encrypts and decrypts an underlying {@link Storage}.<br>
 * <br>
 * The encryption uses the XTEA algorithm.<br>
 * <br>
 * It provides a lightweight mechanism to encrypt db4o database files.
 * <br><br>
 * <code><pre>
 * Storage fs = new FileStorage();
 * Storage encrypted = new MMDb4oStorage(fs, "password");
 * ...
 * </pre></code>
 */
public class MMDb4oStorage extends StorageDecorator {
    private String _key;
    private final MMEncryptionAlgorithm.IterationSpec _iterat;

    /**
     * A storage decorator that encrypts and decrypts an underlying {@link FileStorage}.
     *
     * @param key the key to use for encryption and decryption
     * @see #MMDb4oStorage(String, MMEncryptionAlgorithm.IterationSpec)
     */
    public MMDb4oStorage(String key) {
        this(key, MMEncryptionAlgorithm.ITERATIONS32);
    }

    /**
     * A storage decorator that encrypts and decrypts an underlying {@link FileStorage}.<br>
     *
     * @param key the key to use for encryption and decryption
     * @param iterations the number of times to iterate the XTEA encryption
     */
    public MMDb4oStorage(String key, MMEncryptionAlgorithm.IterationSpec iterations) {
        this(new FileStorage(), key, iterations);
    }

    /**
     * A storage decorator that encrypts and decrypts an underlying storage.
     *
     * @param storage the underlying storage to encrypt and decrypt
     * @param key the key to use for encryption and decryption
     * @see #MMDb4oStorage(Storage, String, MMEncryptionAlgorithm.IterationSpec)
     */
    public MMDb4oStorage(Storage storage, String key) {
        this(storage, key, MMEncryptionAlgorithm.ITERATIONS32);
    }

    /**
     * A storage decorator that encrypts and decrypts an underlying storage.
     *
     * @param storage the underlying storage to encrypt and decrypt
     * @param key the key to use for encryption and decryption
     * @param iterations the number of times to iterate the XTEA encryption
     */
    public MMDb4oStorage(Storage storage, String key, MMEncryptionAlgorithm.IterationSpec iterations) {
        super(storage);
        _key = key;
        _iterat = iterations;
    }

    /* (non-Javadoc)
     * @see com.db4o.io.StorageDecorator#decorate(com.db4o.io.BinConfiguration, com.db4o.io.Bin)
     */
    @Override
    protected Bin decorate(BinConfiguration config, Bin bin) {
        return new MMBin(bin, new MMEncryptionAlgorithm(_key, _iterat),
                config.blockSize());
    }

    private static class MMBin extends BinDecorator {
        private final MMEncryptionAlgorithm _xtea;
        private final int _blockSize;

        MMBin(Bin bin, MMEncryptionAlgorithm xtea, int blockSize) {
            super(bin);
            _xtea = xtea;
            _blockSize = blockSize;
        }

        /* (non-Javadoc)
         * @see com.db4o.io.BinDecorator#read(long, byte[], int)
         */
        @Override
        public int read(long pos, byte bytes[], int length) throws Db4oIOException {
            Block padBlock = pad(pos, length);
            byte[] pb = new byte[padBlock._length];
            _bin.read(padBlock._pos, pb, padBlock._length);
            _xtea.decrypt(pb);
            System.arraycopy(pb, padBlock._prePad, bytes, 0, length);
            return length;
        }

        /**
         * db4o only writes in blocks but that may not be the case for your Storage.
         */
        @Override
        public void write(long pos, byte[] buffer, int length) throws Db4oIOException {
            Block padBlock = pad(pos, length);
            byte[] pb = new byte[padBlock._length];
            if (_blockSize % 8 != 0 || padBlock._prePad != 0) {
                read(padBlock._pos, pb, padBlock._length);
            }
            System.arraycopy(buffer, 0, pb, padBlock._prePad, length);
            _xtea.encrypt(pb);
            _bin.write(padBlock._pos, pb, padBlock._length);
        }

        private Block pad(long pos, int length) {
            int prePad = (int) (pos % 8);
            int padLength = length + prePad;
            int overhang = padLength % 8;
            padLength += overhang == 0 ? 0 : 8 - overhang;
            long padPos = pos - prePad;
            return new Block(padPos, padLength, prePad);
        }

        private static class Block {
            final long _pos;
            final int _length;
            final int _prePad;

            Block(long pos, int length, int prePad) {
                _pos = pos;
                _length = length;
                _prePad = prePad;
            }
        }
    }

}
