/* Stand-in for db4o (com.db4o.config.CommonConfiguration), written from this app's callers. */
package com.db4o.config;

import java.util.HashMap;
import java.util.Map;

/** Activation depth and the per-class settings. */
public class CommonConfiguration {

    private int _activationDepth = 5;
    private final Map<String, ObjectClass> _classes = new HashMap<String, ObjectClass>();

    /** How many levels of references a read fills in, counted from the object read. */
    public void activationDepth(int depth) {
        _activationDepth = depth;
    }

    public int activationDepth() {
        return _activationDepth;
    }

    /** The settings of a class, given as a Class or its name. */
    public synchronized ObjectClass objectClass(Object clazz) {
        String name = clazz instanceof Class ? ((Class<?>) clazz).getName() : String.valueOf(clazz);
        ObjectClass objectClass = _classes.get(name);
        if (objectClass == null) {
            objectClass = new ObjectClass();
            _classes.put(name, objectClass);
        }
        return objectClass;
    }

    /** The settings of a class or of its nearest configured superclass, or null. */
    public synchronized ObjectClass settingsOf(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            ObjectClass objectClass = _classes.get(c.getName());
            if (objectClass != null) {
                return objectClass;
            }
        }
        return null;
    }
}
