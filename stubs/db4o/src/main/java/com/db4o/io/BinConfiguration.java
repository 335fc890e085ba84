/* Stand-in for db4o (com.db4o.io.BinConfiguration), written from this app's callers. */
package com.db4o.io;

/** What a Storage is asked to open: a file name and the block size the store writes in. */
public class BinConfiguration {

    private final String _uri;
    private final int _blockSize;

    public BinConfiguration(String uri, int blockSize) {
        _uri = uri;
        _blockSize = blockSize;
    }

    public String uri() {
        return _uri;
    }

    public int blockSize() {
        return _blockSize;
    }
}
