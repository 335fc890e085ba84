/* Stand-in for db4o (com.db4o.io.BinDecorator), written from this app's callers. */
package com.db4o.io;

import com.db4o.ext.Db4oIOException;

/** A Bin that hands every call to the Bin it wraps; subclasses change some of them. */
public class BinDecorator implements Bin {

    protected final Bin _bin;

    public BinDecorator(Bin bin) {
        _bin = bin;
    }

    public long length() throws Db4oIOException {
        return _bin.length();
    }

    public int read(long pos, byte[] bytes, int length) throws Db4oIOException {
        return _bin.read(pos, bytes, length);
    }

    public void write(long pos, byte[] bytes, int length) throws Db4oIOException {
        _bin.write(pos, bytes, length);
    }

    public void sync() throws Db4oIOException {
        _bin.sync();
    }

    public void close() throws Db4oIOException {
        _bin.close();
    }
}
