/* Stand-in for db4o (com.db4o.query.Query), written from this app's callers. */
package com.db4o.query;

import com.db4o.ObjectSet;

/**
 * A query node. On the root, constrain(SomeClass.class) picks the stored objects of a class;
 * descend(field) walks into a field (into each element where the field holds a collection or an
 * array), and constrain(value) there keeps the objects whose field equals the value.
 */
public interface Query {

    void constrain(Object constraint);

    Query descend(String fieldName);

    @SuppressWarnings("rawtypes")
    ObjectSet execute();
}
