/* Stand-in for db4o (com.db4o.config.FileConfiguration), written from this app's callers. */
package com.db4o.config;

import com.db4o.io.FileStorage;
import com.db4o.io.Storage;

/** Where the database file's bytes go: the Storage (a FileStorage unless one is set). */
public class FileConfiguration {

    private Storage _storage = new FileStorage();

    public void storage(Storage storage) {
        _storage = storage;
    }

    public Storage storage() {
        return _storage;
    }
}
