// Stand-in for Realm's runtime (Realm Java 10): the real one loads a native library built only for Android devices.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database, kept in memory for the life of the process: one table (a list of stored objects) per model class.
 * The stored objects are handed out by queries and createObject, so a setter called on one changes the stored row;
 * copyFromRealm gives detached copies. A model's stored fields are its instance fields (its superclasses' too) that
 * are neither static, transient nor @Ignore; the @PrimaryKey field is unique. One global lock guards the tables, and
 * a transaction holds it until it commits. Nothing is rolled back when a transaction throws.
 */
public class Realm {

    /**
     * The body of a write transaction.
     */
    public interface Transaction {
        void execute(Realm realm);
    }

    static final Object LOCK = new Object();
    private static final Map<Class<?>, List<RealmModel>> TABLES = new HashMap<>();
    private static final Set<Object> STORED = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private boolean closed;

    private Realm() {
    }

    /**
     * Starts an empty database with the default configuration, as on a fresh install.
     */
    public static void init(Context context) {
        synchronized (LOCK) {
            TABLES.clear();
            STORED.clear();
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (LOCK) {
            defaultConfiguration = configuration;
        }
    }

    public static Realm getDefaultInstance() {
        synchronized (LOCK) {
            if (defaultConfiguration == null) {
                throw new IllegalStateException("Call Realm.init(Context) before using Realm");
            }
        }
        return new Realm();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Runs the transaction under the global lock. On commit, every object a stored object now links to (in a list
     * or a link field) is stored too: one with a primary key replaces the stored row with that key.
     */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (LOCK) {
            transaction.execute(this);
            IdentityHashMap<Object, RealmModel> done = new IdentityHashMap<>();
            for (List<RealmModel> rows : new ArrayList<>(TABLES.values())) {
                for (RealmModel row : new ArrayList<>(rows)) {
                    linkIn(row, done);
                }
            }
        }
    }

    /**
     * Stores a new object made with the class's no-arg constructor. A class with a primary key throws.
     */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkOpen();
        if (primaryKey(clazz) != null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        synchronized (LOCK) {
            return store(newInstance(clazz));
        }
    }

    /**
     * Stores a new object with the given primary key value. A value already stored throws.
     */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        Field key = primaryKey(clazz);
        if (key == null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has no primary key defined");
        }
        synchronized (LOCK) {
            if (findByKey(clazz, key, primaryKeyValue) != null) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            }
            E object = newInstance(clazz);
            set(key, object, primaryKeyValue);
            return store(object);
        }
    }

    /**
     * Stores a copy of the object (and of the objects it links to) and returns the stored one. A primary key value
     * already stored throws.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        synchronized (LOCK) {
            return copyIn(object, false, new IdentityHashMap<Object, RealmModel>());
        }
    }

    /**
     * Like copyToRealm for each object, except that a stored row with the same primary key is overwritten in place.
     */
    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkOpen();
        List<E> stored = new ArrayList<>();
        synchronized (LOCK) {
            IdentityHashMap<Object, RealmModel> done = new IdentityHashMap<>();
            for (E object : objects) {
                if (object == null || primaryKey(object.getClass()) == null) {
                    throw new IllegalArgumentException("Only non-null objects with a @PrimaryKey can be updated.");
                }
                stored.add(copyIn(object, true, done));
            }
        }
        return stored;
    }

    /**
     * A detached deep copy of a stored object: changes to it are not stored, and it stays readable after close().
     */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        synchronized (LOCK) {
            return detach(realmObject, new IdentityHashMap<Object, Object>());
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        ArrayList<E> copies = new ArrayList<>();
        synchronized (LOCK) {
            IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
            for (E object : realmObjects) {
                copies.add(detach(object, done));
            }
        }
        return copies;
    }

    /**
     * Removes every stored object of the class.
     */
    public void delete(Class<? extends RealmModel> clazz) {
        checkOpen();
        synchronized (LOCK) {
            List<RealmModel> rows = rows(clazz);
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
            gone.addAll(rows);
            rows.clear();
            unlink(gone);
        }
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** Used by RealmObject.deleteFromRealm. */
    static void remove(RealmModel object) {
        synchronized (LOCK) {
            if (!STORED.contains(object)) {
                throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
            }
            List<RealmModel> rows = rows(object.getClass());
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == object) {
                    rows.remove(i);
                    break;
                }
            }
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
            gone.add(object);
            unlink(gone);
        }
    }

    /** The table of a class; call with LOCK held. */
    static List<RealmModel> rows(Class<?> clazz) {
        List<RealmModel> rows = TABLES.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            TABLES.put(clazz, rows);
        }
        return rows;
    }

    /** A stored field of the class by name; an unknown name throws IllegalArgumentException. */
    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        Class<?> type = field.getType();
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                value = number.intValue();
            } else if (type == long.class || type == Long.class) {
                value = number.longValue();
            } else if (type == short.class || type == Short.class) {
                value = number.shortValue();
            } else if (type == byte.class || type == Byte.class) {
                value = number.byteValue();
            }
        }
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        synchronized (LOCK) {
            List<Field> fields = FIELDS.get(clazz);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Class<?> c = clazz; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                                && !field.isAnnotationPresent(Ignore.class)) {
                            field.setAccessible(true);
                            fields.add(field);
                        }
                    }
                }
                FIELDS.put(clazz, fields);
            }
            return fields;
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static RealmModel findByKey(Class<?> clazz, Field key, Object value) {
        for (RealmModel row : rows(clazz)) {
            if (RealmQuery.same(get(key, row), value, false)) {
                return row;
            }
        }
        return null;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an instance of " + clazz.getName(), e);
        }
    }

    /** Adds a new object to its table as it is. */
    private static <E extends RealmModel> E store(E object) {
        rows(object.getClass()).add(object);
        STORED.add(object);
        linkIn(object, new IdentityHashMap<Object, RealmModel>());
        return object;
    }

    /**
     * The stored object for the given one: itself when stored, else a stored copy. With update, the row that has
     * the same primary key is overwritten in place (its lists keep their identity); without, such a row throws.
     */
    @SuppressWarnings("unchecked")
    private static <E extends RealmModel> E copyIn(E object, boolean update, IdentityHashMap<Object, RealmModel> done) {
        if (STORED.contains(object)) {
            return object;
        }
        RealmModel row = done.get(object);
        if (row != null) {
            return (E) row;
        }
        Class<?> clazz = object.getClass();
        Field key = primaryKey(clazz);
        if (key != null) {
            row = findByKey(clazz, key, get(key, object));
            if (row != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + get(key, object));
            }
        }
        boolean isNew = row == null;
        if (isNew) {
            row = (RealmModel) newInstance(clazz);
        }
        done.put(object, row);
        for (Field field : fields(clazz)) {
            Object value = get(field, object);
            if (value instanceof RealmList) {
                Object old = get(field, row);
                RealmList<Object> list = old instanceof RealmList && old != value ? (RealmList<Object>) old : new RealmList<>();
                list.clear();
                list.addAll((RealmList<?>) value);
                value = list;
            } else if (value instanceof byte[]) {
                value = ((byte[]) value).clone();
            }
            set(field, row, value);
        }
        if (isNew) {
            rows(clazz).add(row);
            STORED.add(row);
        }
        linkIn(row, done);
        return (E) row;
    }

    /**
     * Stores, in place, what a stored object links to that is not stored yet, and gives a null list field an
     * empty list.
     */
    @SuppressWarnings("unchecked")
    private static void linkIn(RealmModel row, IdentityHashMap<Object, RealmModel> done) {
        for (Field field : fields(row.getClass())) {
            Object value = get(field, row);
            if (value == null && field.getType() == RealmList.class) {
                set(field, row, new RealmList<>());
            } else if (value instanceof RealmModel && !STORED.contains(value)) {
                set(field, row, copyIn((RealmModel) value, true, done));
            } else if (value instanceof RealmList) {
                RealmList<Object> list = (RealmList<Object>) value;
                for (int i = 0; i < list.size(); i++) {
                    Object item = list.get(i);
                    if (item instanceof RealmModel && !STORED.contains(item)) {
                        list.set(i, copyIn((RealmModel) item, true, done));
                    }
                }
            }
        }
    }

    /** Forgets removed objects and takes them out of every stored object's lists and link fields. */
    private static void unlink(Set<Object> gone) {
        STORED.removeAll(gone);
        for (List<RealmModel> rows : TABLES.values()) {
            for (RealmModel row : rows) {
                for (Field field : fields(row.getClass())) {
                    Object value = get(field, row);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(gone::contains);
                    } else if (value != null && gone.contains(value)) {
                        set(field, row, null);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E detach(E object, IdentityHashMap<Object, Object> done) {
        if (object == null || !STORED.contains(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return (E) copyOut(object, done);
    }

    private static Object copyOut(Object object, IdentityHashMap<Object, Object> done) {
        Object copy = done.get(object);
        if (copy != null) {
            return copy;
        }
        copy = newInstance(object.getClass());
        done.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmModel) {
                value = copyOut(value, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(item instanceof RealmModel ? copyOut(item, done) : item);
                }
                value = list;
            } else if (value instanceof byte[]) {
                value = ((byte[]) value).clone();
            }
            set(field, copy, value);
        }
        return copy;
    }
}
