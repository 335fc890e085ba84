/* Stand-in for db4o (com.db4o.ObjectSet), written from this app's callers. */
package com.db4o;

import java.util.List;

/** The objects a query found, in the order they were first stored. */
public interface ObjectSet<Item> extends List<Item> {
}
