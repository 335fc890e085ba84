/* Stand-in for db4o (com.db4o.ext.Db4oIOException), written from this app's callers. */
package com.db4o.ext;

public class Db4oIOException extends RuntimeException {

    public Db4oIOException(String message) {
        super(message);
    }

    public Db4oIOException(Throwable cause) {
        super(cause);
    }
}
