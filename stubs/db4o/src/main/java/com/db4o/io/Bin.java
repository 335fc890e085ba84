/* Stand-in for db4o (com.db4o.io.Bin), written from this app's callers. */
package com.db4o.io;

import com.db4o.ext.Db4oIOException;

/** A store of bytes addressed by position. */
public interface Bin {

    long length() throws Db4oIOException;

    /** Reads up to length bytes at pos; returns how many were there. */
    int read(long pos, byte[] bytes, int length) throws Db4oIOException;

    void write(long pos, byte[] bytes, int length) throws Db4oIOException;

    void sync() throws Db4oIOException;

    void close() throws Db4oIOException;
}
