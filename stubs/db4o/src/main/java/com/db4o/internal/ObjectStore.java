/*
 * Stand-in for db4o: the object store behind com.db4o.ObjectContainer (db4o's own engine is not
 * served). Written from this app's callers, not from db4o's code.
 *
 * Every stored object gets an id; its non-static, non-transient fields are kept as a record, with
 * references to other stored objects by id, and collections, maps and arrays held inside the
 * record of the object that owns them. The records live in memory and are written, as one block,
 * through the configured Storage's Bin at each commit, so a decorating Storage sees every byte.
 * One object stands for one id for as long as the container is open. A read fills the objects
 * found, and those they reference, down to the configured activation depth.
 */
package com.db4o.internal;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.config.ObjectClass;
import com.db4o.ext.Db4oIOException;
import com.db4o.io.Bin;
import com.db4o.io.BinConfiguration;
import com.db4o.query.Query;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sun.reflect.ReflectionFactory;

/**
 * Keeps the whole database in memory behind the ObjectContainer calls. store and delete change the
 * records and mark them dirty, and commit and close write them out. query() hands back a Node tree
 * whose execute() scans every record in id order, then builds and activates the full result list
 * at once.
 */
public class ObjectStore implements ObjectContainer {

    private static final int MAGIC = 0x4d4d4f53;

    private final EmbeddedConfiguration _config;
    private final Bin _bin;
    private final ClassLoader _loader = ObjectStore.class.getClassLoader();
    private final TreeMap<Long, Rec> _records = new TreeMap<Long, Rec>();
    private final Map<Long, Object> _objects = new HashMap<Long, Object>();
    private final Map<Object, Long> _ids = new IdentityHashMap<Object, Long>();
    private final Set<Object> _active = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private final Map<String, Class<?>> _classes = new HashMap<String, Class<?>>();
    private final Map<Class<?>, List<Field>> _fields = new HashMap<Class<?>, List<Field>>();
    private long _nextId = 1;
    private boolean _dirty;
    private boolean _closed;

    public ObjectStore(EmbeddedConfiguration config, String fileName) {
        _config = config;
        _bin = config.file().storage().open(new BinConfiguration(fileName, 1));
        try {
            load();
        } catch (RuntimeException e) {
            _bin.close();
            throw e;
        }
    }

    // ------------------------------------------------------------------ ObjectContainer

    public synchronized void store(Object obj) {
        checkOpen();
        if (obj == null || isPlatform(obj.getClass()) || obj.getClass().isArray()) {
            throw new IllegalArgumentException("not a storable object: " + obj);
        }
        storeObject(obj, true, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
        _dirty = true;
    }

    public synchronized void delete(Object obj) {
        checkOpen();
        Long id = obj == null ? null : _ids.get(obj);
        if (id != null) {
            deleteId(id, new HashSet<Long>());
            _dirty = true;
        }
    }

    public Query query() {
        checkOpen();
        return new Node(null);
    }

    public synchronized void commit() {
        checkOpen();
        if (_dirty) {
            save();
            _dirty = false;
        }
    }

    public synchronized boolean close() {
        if (_closed) {
            return false;
        }
        commit();
        _closed = true;
        _bin.close();
        return true;
    }

    private void checkOpen() {
        if (_closed) {
            // A closed container throws Db4oIOException in this stub, where db4o throws its
            // DatabaseClosedException.
            throw new Db4oIOException("the database is closed");
        }
    }

    // ------------------------------------------------------------------ storing

    private long storeObject(Object obj, boolean update, Set<Object> visited) {
        Long id = _ids.get(obj);
        if (id == null) {
            id = _nextId++;
            _ids.put(obj, id);
            _objects.put(id, obj);
            _active.add(obj);
            visited.add(obj);
            writeRecord(obj, id, visited);
        } else if (update && _active.contains(obj) && visited.add(obj)) {
            // an object never filled from the file would overwrite its record with empty fields
            writeRecord(obj, id, visited);
        }
        return id;
    }

    private void writeRecord(Object obj, long id, Set<Object> visited) {
        ObjectClass settings = _config.common().settingsOf(obj.getClass());
        boolean cascade = settings != null && settings.cascadesOnUpdate();
        Rec rec = new Rec(obj.getClass().getName());
        for (Field field : fieldsOf(obj.getClass())) {
            try {
                rec.fields.put(field.getName(), encode(field.get(obj), cascade, visited));
            } catch (IllegalAccessException e) {
                throw new Db4oIOException(e);
            }
        }
        _records.put(id, rec);
    }

    private Object encode(Object value, boolean cascade, Set<Object> visited) {
        if (value == null || isPlain(value)) {
            return value;
        }
        Class<?> type = value.getClass();
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            Enum<?> e = (Enum<?>) value;
            return new EnumVal(e.getDeclaringClass().getName(), e.name());
        }
        if (type.isArray() && type.getComponentType().isPrimitive()) {
            return new Ser(serialize(value));
        }
        if (type.isArray()) {
            Seq seq = new Seq(Seq.ARRAY, type.getComponentType().getName());
            for (int i = 0; i < Array.getLength(value); i++) {
                seq.items.add(encode(Array.get(value, i), cascade, visited));
            }
            return seq;
        }
        if (value instanceof Collection) {
            Seq seq = new Seq(Seq.COLLECTION, type.getName());
            for (Object item : (Collection<?>) value) {
                seq.items.add(encode(item, cascade, visited));
            }
            return seq;
        }
        if (value instanceof Map) {
            Seq seq = new Seq(Seq.MAP, type.getName());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                seq.items.add(encode(entry.getKey(), cascade, visited));
                seq.items.add(encode(entry.getValue(), cascade, visited));
            }
            return seq;
        }
        if (isPlatform(type)) {
            // A java.* or javax.* value that is not Serializable is kept as null in this stub, so
            // the field reads back empty, whereas db4o stores such objects by reflection over
            // their fields.
            return value instanceof Serializable ? new Ser(serialize(value)) : null;
        }
        return new Ref(storeObject(value, cascade, visited));
    }

    // ------------------------------------------------------------------ deleting

    private void deleteId(long id, Set<Long> done) {
        if (!done.add(id)) {
            return;
        }
        Rec rec = _records.remove(id);
        Object obj = _objects.remove(id);
        if (obj != null) {
            _ids.remove(obj);
            _active.remove(obj);
        }
        if (rec == null) {
            return;
        }
        Class<?> type = obj != null ? obj.getClass() : classOf(rec.className);
        ObjectClass settings = type == null ? null : _config.common().settingsOf(type);
        if (settings != null && settings.cascadesOnDelete()) {
            List<Long> referenced = new ArrayList<Long>();
            for (Object value : rec.fields.values()) {
                collectRefs(value, referenced);
            }
            for (Long child : referenced) {
                deleteId(child, done);
            }
        }
    }

    private void collectRefs(Object value, List<Long> into) {
        if (value instanceof Ref) {
            into.add(((Ref) value).id);
        } else if (value instanceof Seq) {
            for (Object item : ((Seq) value).items) {
                collectRefs(item, into);
            }
        }
    }

    // ------------------------------------------------------------------ reading

    private synchronized ObjectSet<Object> run(Node root) {
        checkOpen();
        Result<Object> result = new Result<Object>();
        for (Map.Entry<Long, Rec> entry : _records.entrySet()) {
            if (matches(new Ref(entry.getKey()), root, 0)) {
                result.add(materialize(entry.getKey()));
            }
        }
        int depth = _config.common().activationDepth();
        Map<Object, Integer> seen = new IdentityHashMap<Object, Integer>();
        for (Object obj : result) {
            activate(obj, depth, seen);
        }
        return result;
    }

    private boolean matches(Object value, Node node, int level) {
        if (node.constraints.isEmpty() && node.children.isEmpty()) {
            return true;
        }
        if (level > 64) {
            return false;
        }
        if (value instanceof Seq && ((Seq) value).kind != Seq.MAP) {
            // a field holding a collection or an array matches when one of its elements does
            for (Object item : ((Seq) value).items) {
                if (matches(item, node, level + 1)) {
                    return true;
                }
            }
            return false;
        }
        for (Object constraint : node.constraints) {
            if (!satisfies(value, constraint)) {
                return false;
            }
        }
        if (!node.children.isEmpty()) {
            Rec rec = value instanceof Ref ? _records.get(((Ref) value).id) : null;
            if (rec == null) {
                return false;
            }
            for (Map.Entry<String, Node> child : node.children.entrySet()) {
                if (!matches(rec.fields.get(child.getKey()), child.getValue(), level + 1)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean satisfies(Object value, Object constraint) {
        if (constraint instanceof Class) {
            Rec rec = value instanceof Ref ? _records.get(((Ref) value).id) : null;
            Class<?> type = rec == null ? null : classOf(rec.className);
            return type != null && ((Class<?>) constraint).isAssignableFrom(type);
        }
        if (constraint == null || value == null) {
            return constraint == value;
        }
        Long id = _ids.get(constraint);
        if (id != null) {
            return value instanceof Ref && ((Ref) value).id == id;
        }
        if (constraint instanceof Number && value instanceof Number) {
            Number a = (Number) constraint;
            Number b = (Number) value;
            boolean floating = a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double;
            return floating ? a.doubleValue() == b.doubleValue() : a.longValue() == b.longValue();
        }
        if (constraint instanceof Enum) {
            return value instanceof EnumVal && ((EnumVal) value).name.equals(((Enum<?>) constraint).name())
                    && ((EnumVal) value).className.equals(((Enum<?>) constraint).getDeclaringClass().getName());
        }
        return constraint.equals(value);
    }

    private Object materialize(long id) {
        Object obj = _objects.get(id);
        if (obj != null) {
            return obj;
        }
        Rec rec = _records.get(id);
        Class<?> type = rec == null ? null : classOf(rec.className);
        if (type == null) {
            return null;
        }
        obj = instantiate(type);
        _objects.put(id, obj);
        _ids.put(obj, id);
        return obj;
    }

    private void activate(Object obj, int depth, Map<Object, Integer> seen) {
        if (obj == null || depth <= 0) {
            return;
        }
        Integer done = seen.get(obj);
        Long id = _ids.get(obj);
        Rec rec = id == null ? null : _records.get(id);
        if ((done != null && done >= depth) || rec == null) {
            return;
        }
        seen.put(obj, depth);
        if (_active.add(obj)) {
            fill(obj, rec);
        }
        for (Object value : rec.fields.values()) {
            List<Long> referenced = new ArrayList<Long>();
            collectRefs(value, referenced);
            for (Long child : referenced) {
                activate(materialize(child), depth - 1, seen);
            }
        }
    }

    private void fill(Object obj, Rec rec) {
        for (Field field : fieldsOf(obj.getClass())) {
            if (!rec.fields.containsKey(field.getName())) {
                continue;
            }
            try {
                field.set(obj, decode(rec.fields.get(field.getName())));
            } catch (IllegalArgumentException e) {
                // the stored value no longer fits the field's type: the field keeps its value
            } catch (IllegalAccessException e) {
                throw new Db4oIOException(e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object decode(Object value) {
        if (value instanceof Ref) {
            return materialize(((Ref) value).id);
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof EnumVal) {
            Class type = classOf(((EnumVal) value).className);
            return type == null ? null : Enum.valueOf(type, ((EnumVal) value).name);
        }
        if (value instanceof Ser) {
            return deserialize(((Ser) value).bytes);
        }
        if (value instanceof Seq) {
            Seq seq = (Seq) value;
            if (seq.kind == Seq.ARRAY) {
                Class<?> component = classOf(seq.className);
                Object array = Array.newInstance(component == null ? Object.class : component, seq.items.size());
                for (int i = 0; i < seq.items.size(); i++) {
                    Array.set(array, i, decode(seq.items.get(i)));
                }
                return array;
            }
            if (seq.kind == Seq.MAP) {
                Map map = (Map) newContainer(seq.className, Map.class);
                for (int i = 0; i + 1 < seq.items.size(); i += 2) {
                    map.put(decode(seq.items.get(i)), decode(seq.items.get(i + 1)));
                }
                return map;
            }
            Collection collection = (Collection) newContainer(seq.className, Collection.class);
            for (Object item : seq.items) {
                collection.add(decode(item));
            }
            return collection;
        }
        return value;
    }

    private Object newContainer(String className, Class<?> kind) {
        Class<?> type = classOf(className);
        if (type != null && kind.isAssignableFrom(type) && Modifier.isPublic(type.getModifiers())) {
            try {
                return type.getConstructor().newInstance();
            } catch (Exception e) {
                // no public constructor without arguments: a plain container of the same kind
            }
        }
        if (kind == Map.class) {
            return new LinkedHashMap<Object, Object>();
        }
        return type != null && Set.class.isAssignableFrom(type) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
    }

    // ------------------------------------------------------------------ classes and fields

    private static boolean isPlain(Object value) {
        Class<?> type = value.getClass();
        return type == String.class || type == Integer.class || type == Long.class || type == Short.class
                || type == Byte.class || type == Character.class || type == Boolean.class
                || type == Float.class || type == Double.class;
    }

    private static boolean isPlatform(Class<?> type) {
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("javax.");
    }

    private Class<?> classOf(String name) {
        if (_classes.containsKey(name)) {
            return _classes.get(name);
        }
        Class<?> type;
        try {
            type = Class.forName(name, false, _loader);
        } catch (ClassNotFoundException e) {
            type = null;
        }
        _classes.put(name, type);
        return type;
    }

    private List<Field> fieldsOf(Class<?> type) {
        List<Field> fields = _fields.get(type);
        if (fields == null) {
            fields = new ArrayList<Field>();
            Set<String> names = new HashSet<String>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // "__" fields are added by instrumenting test runners, not by the class's code
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.getName().startsWith("__") || !names.add(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            _fields.put(type, fields);
        }
        return fields;
    }

    private static Object instantiate(Class<?> type) {
        try {
            // like a deserialisation: no constructor of the class runs, the fields come from the record
            Constructor<?> constructor = ReflectionFactory.getReflectionFactory()
                    .newConstructorForSerialization(type, Object.class.getDeclaredConstructor());
            return constructor.newInstance();
        } catch (Exception e) {
            throw new Db4oIOException(e);
        }
    }

    private static byte[] serialize(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new Db4oIOException(e);
        }
    }

    private Object deserialize(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    try {
                        return Class.forName(desc.getName(), false, _loader);
                    } catch (ClassNotFoundException e) {
                        return super.resolveClass(desc);
                    }
                }
            };
            return in.readObject();
        } catch (Exception e) {
            throw new Db4oIOException(e);
        }
    }

    // ------------------------------------------------------------------ the file

    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(MAGIC);
            out.writeInt(0);
            out.writeLong(_nextId);
            out.writeInt(_records.size());
            for (Map.Entry<Long, Rec> entry : _records.entrySet()) {
                out.writeLong(entry.getKey());
                writeString(out, entry.getValue().className);
                out.writeInt(entry.getValue().fields.size());
                for (Map.Entry<String, Object> field : entry.getValue().fields.entrySet()) {
                    writeString(out, field.getKey());
                    writeValue(out, field.getValue());
                }
            }
            out.close();
            byte[] block = bytes.toByteArray();
            int length = block.length - 8;
            block[4] = (byte) (length >>> 24);
            block[5] = (byte) (length >>> 16);
            block[6] = (byte) (length >>> 8);
            block[7] = (byte) length;
            _bin.write(0, block, block.length);
            _bin.sync();
        } catch (IOException e) {
            throw new Db4oIOException(e);
        }
    }

    private void load() {
        if (_bin.length() < 8) {
            return;
        }
        try {
            byte[] head = new byte[8];
            _bin.read(0, head, 8);
            DataInputStream headIn = new DataInputStream(new ByteArrayInputStream(head));
            int length = headIn.readInt() == MAGIC ? headIn.readInt() : -1;
            if (length < 0 || length > _bin.length() - 8) {
                throw new Db4oIOException("not a database file, or read with another key");
            }
            byte[] body = new byte[length];
            _bin.read(8, body, length);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            _nextId = in.readLong();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                long id = in.readLong();
                Rec rec = new Rec(readString(in));
                int fields = in.readInt();
                for (int f = 0; f < fields; f++) {
                    String name = readString(in);
                    rec.fields.put(name, readValue(in));
                }
                _records.put(id, rec);
            }
        } catch (IOException e) {
            throw new Db4oIOException(e);
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        new DataInputStream(in).readFully(bytes);
        return bytes;
    }

    private static void writeValue(DataOutputStream out, Object v) throws IOException {
        if (v == null) {
            out.writeByte(0);
        } else if (v instanceof Integer) {
            out.writeByte(1);
            out.writeInt((Integer) v);
        } else if (v instanceof Long) {
            out.writeByte(2);
            out.writeLong((Long) v);
        } else if (v instanceof Short) {
            out.writeByte(3);
            out.writeShort((Short) v);
        } else if (v instanceof Byte) {
            out.writeByte(4);
            out.writeByte((Byte) v);
        } else if (v instanceof Character) {
            out.writeByte(5);
            out.writeChar((Character) v);
        } else if (v instanceof Boolean) {
            out.writeByte(6);
            out.writeBoolean((Boolean) v);
        } else if (v instanceof Float) {
            out.writeByte(7);
            out.writeFloat((Float) v);
        } else if (v instanceof Double) {
            out.writeByte(8);
            out.writeDouble((Double) v);
        } else if (v instanceof String) {
            out.writeByte(9);
            writeString(out, (String) v);
        } else if (v instanceof Date) {
            out.writeByte(10);
            out.writeLong(((Date) v).getTime());
        } else if (v instanceof EnumVal) {
            out.writeByte(11);
            writeString(out, ((EnumVal) v).className);
            writeString(out, ((EnumVal) v).name);
        } else if (v instanceof Ref) {
            out.writeByte(12);
            out.writeLong(((Ref) v).id);
        } else if (v instanceof Seq) {
            Seq seq = (Seq) v;
            out.writeByte(13);
            out.writeByte(seq.kind);
            writeString(out, seq.className);
            out.writeInt(seq.items.size());
            for (Object item : seq.items) {
                writeValue(out, item);
            }
        } else {
            out.writeByte(14);
            out.writeInt(((Ser) v).bytes.length);
            out.write(((Ser) v).bytes);
        }
    }

    private static Object readValue(DataInputStream in) throws IOException {
        int tag = in.readByte();
        switch (tag) {
            case 0: return null;
            case 1: return in.readInt();
            case 2: return in.readLong();
            case 3: return in.readShort();
            case 4: return in.readByte();
            case 5: return in.readChar();
            case 6: return in.readBoolean();
            case 7: return in.readFloat();
            case 8: return in.readDouble();
            case 9: return readString(in);
            case 10: return new Date(in.readLong());
            case 11: return new EnumVal(readString(in), readString(in));
            case 12: return new Ref(in.readLong());
            case 13:
                int kind = in.readByte();
                Seq seq = new Seq(kind, readString(in));
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    seq.items.add(readValue(in));
                }
                return seq;
            case 14: return new Ser(readBytes(in, in.readInt()));
            default: throw new IOException("unknown value tag " + tag);
        }
    }

    // ------------------------------------------------------------------ record parts

    private static class Rec {
        final String className;
        final LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();

        Rec(String className) {
            this.className = className;
        }
    }

    private static class Ref {
        final long id;

        Ref(long id) {
            this.id = id;
        }
    }

    /** A collection, a map (keys and values alternating) or an array of objects, kept in its owner's record. */
    private static class Seq {
        static final int COLLECTION = 0;
        static final int MAP = 1;
        static final int ARRAY = 2;

        final int kind;
        final String className;
        final List<Object> items = new ArrayList<Object>();

        Seq(int kind, String className) {
            this.kind = kind;
            this.className = className;
        }
    }

    private static class EnumVal {
        final String className;
        final String name;

        EnumVal(String className, String name) {
            this.className = className;
            this.name = name;
        }
    }

    /** A value of a Java platform class (or a primitive array) kept in its serialised form. */
    private static class Ser {
        final byte[] bytes;

        Ser(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    private static class Result<T> extends ArrayList<T> implements ObjectSet<T> {
    }

    /** A query node: its constraints and the nodes of the fields it descends into. */
    private class Node implements Query {
        private final Node _root;
        final List<Object> constraints = new ArrayList<Object>();
        final Map<String, Node> children = new LinkedHashMap<String, Node>();

        Node(Node root) {
            _root = root == null ? this : root;
        }

        /**
         * Each constraint here can only test equality, stored-object identity or type. In db4o,
         * constrain returns a Constraint that can be narrowed to greater, smaller, like, not and
         * similar tests, which this stub cannot express.
         */
        public void constrain(Object constraint) {
            constraints.add(constraint);
        }

        public Query descend(String fieldName) {
            Node child = children.get(fieldName);
            if (child == null) {
                child = new Node(_root);
                children.put(fieldName, child);
            }
            return child;
        }

        @SuppressWarnings("rawtypes")
        public ObjectSet execute() {
            return run(_root);
        }
    }
}
