/* Stand-in for db4o (com.db4o.io.Storage), written from this app's callers. */
package com.db4o.io;

import com.db4o.ext.Db4oIOException;

/** Opens the Bin a database file is kept in. */
public interface Storage {

    Bin open(BinConfiguration config) throws Db4oIOException;

    boolean exists(String uri);
}
