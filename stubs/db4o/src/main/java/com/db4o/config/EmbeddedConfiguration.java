/* Stand-in for db4o (com.db4o.config.EmbeddedConfiguration), written from this app's callers. */
package com.db4o.config;

/** The settings a database is opened with. */
public class EmbeddedConfiguration {

    private final CommonConfiguration _common = new CommonConfiguration();
    private final FileConfiguration _file = new FileConfiguration();

    public CommonConfiguration common() {
        return _common;
    }

    public FileConfiguration file() {
        return _file;
    }
}
