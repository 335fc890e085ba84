/* Stand-in for db4o (com.db4o.ObjectContainer), written from this app's callers. */
package com.db4o;

import com.db4o.query.Query;

/** An open database: stores, deletes and finds objects, keeping one object per stored identity. */
public interface ObjectContainer {

    /** Stores a new object with every new object it reaches, or updates a stored one. */
    void store(Object obj);

    /** Deletes a stored object (and what it references, where its class cascades on delete). */
    void delete(Object obj);

    Query query();

    /** Writes what was stored and deleted since the last commit to the file. */
    void commit();

    /** Commits and closes the file. */
    boolean close();
}
