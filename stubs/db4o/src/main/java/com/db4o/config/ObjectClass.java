/* Stand-in for db4o (com.db4o.config.ObjectClass), written from this app's callers. */
package com.db4o.config;

import java.util.HashMap;
import java.util.Map;

/** Per-class settings: whether a store or delete of an object goes on to the objects it references. */
public class ObjectClass {

    private boolean _cascadeOnUpdate;
    private boolean _cascadeOnDelete;
    private final Map<String, ObjectField> _fields = new HashMap<String, ObjectField>();

    public void cascadeOnUpdate(boolean flag) {
        _cascadeOnUpdate = flag;
    }

    public void cascadeOnDelete(boolean flag) {
        _cascadeOnDelete = flag;
    }

    public boolean cascadesOnUpdate() {
        return _cascadeOnUpdate;
    }

    public boolean cascadesOnDelete() {
        return _cascadeOnDelete;
    }

    public synchronized ObjectField objectField(String name) {
        ObjectField field = _fields.get(name);
        if (field == null) {
            field = new ObjectField();
            _fields.put(name, field);
        }
        return field;
    }
}
