/* Stand-in for db4o (com.db4o.io.StorageDecorator), written from this app's callers. */
package com.db4o.io;

import com.db4o.ext.Db4oIOException;

/** A Storage over another one; subclasses wrap the Bins it opens in {@link #decorate}. */
public class StorageDecorator implements Storage {

    protected final Storage _storage;

    public StorageDecorator(Storage storage) {
        _storage = storage;
    }

    public Bin open(BinConfiguration config) throws Db4oIOException {
        return decorate(config, _storage.open(config));
    }

    protected Bin decorate(BinConfiguration config, Bin bin) {
        return bin;
    }

    public boolean exists(String uri) {
        return _storage.exists(uri);
    }
}
