/* Stand-in for db4o (com.db4o.Db4oEmbedded), written from this app's callers. */
package com.db4o;

import com.db4o.config.EmbeddedConfiguration;
import com.db4o.internal.ObjectStore;

/** Makes configurations and opens database files in this process. */
public class Db4oEmbedded {

    public static EmbeddedConfiguration newConfiguration() {
        return new EmbeddedConfiguration();
    }

    public static ObjectContainer openFile(EmbeddedConfiguration config, String databaseFileName) {
        return new ObjectStore(config, databaseFileName);
    }
}
