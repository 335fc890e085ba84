/* Stand-in for db4o (com.db4o.config.ObjectField), written from this app's callers. */
package com.db4o.config;

/**
 * Per-field settings. The stand-in keeps the index flag only: its queries scan every stored object,
 * so an index would change their speed, not their results.
 */
public class ObjectField {

    private boolean _indexed;

    public void indexed(boolean flag) {
        _indexed = flag;
    }
}
