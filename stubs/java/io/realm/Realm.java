// Stand-in for Realm: an in-memory object store. Every default instance (any thread, any call) reads and
// writes the one store of the default configuration; rows are the stored model objects themselves.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

public class Realm {
    private static RealmConfiguration defaultConfiguration = new RealmConfiguration();
    // One instance per thread and configuration, as Realm caches them, so a transaction opened through
    // one getDefaultInstance() is seen by the next one on the same thread.
    private static final ThreadLocal<Realm> cached = new ThreadLocal<>();

    private final RealmConfiguration configuration;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Does nothing here; Realm loads its native library and sets up a default configuration.
     */
    public static void init(Context context) {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration config;
        synchronized (Realm.class) {
            config = defaultConfiguration;
        }
        Realm realm = cached.get();
        if (realm == null || realm.configuration != config) {
            realm = new Realm(config);
            cached.set(realm);
        }
        return realm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Opens a write transaction; a second begin while one is open (left by an earlier error) is let through. */
    public void beginTransaction() {
        // Realm throws when a write transaction is already open, and makes writers on other
        // threads wait; this stub does neither.
        inTransaction = true;
    }

    /** Changes are made on the stored objects directly, so committing only ends the transaction. */
    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    /**
     * Stores the object itself (callers drop their reference after this). A row of the same class with
     * the same primary key, among the stored rows and the rows they link to, makes it throw, leaving the
     * transaction open; so does such a clash among the rows the object links to, which Realm stores with it.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        List<Object> table = table(object.getClass());
        synchronized (store()) {
            for (Object row : table) {
                if (row == object) return object;
            }
            Map<Object, Boolean> seen = new IdentityHashMap<>();
            Map<Class<?>, Set<Object>> keys = storedKeys(seen);
            addKeys(object, keys, seen);
            table.add(object);
        }
        // Returns the caller's own object, not a managed copy as Realm does. Later field changes
        // therefore reach the store, with or without a transaction.
        return object;
    }

    /** Makes and stores a new row with the given primary key, which no row of that class may have yet. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        Field key = primaryKey(clazz);
        if (key == null) throw new IllegalArgumentException(clazz.getName() + " has no primary key");
        try {
            key.set(object, primaryKeyValue);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        synchronized (store()) {
            Map<Object, Boolean> seen = new IdentityHashMap<>();
            addKeys(object, storedKeys(seen), seen);
            table(clazz).add(object);
        }
        return object;
    }

    /** The primary keys, by class, of every stored row and of the rows they link to. Caller holds store(). */
    private Map<Class<?>, Set<Object>> storedKeys(Map<Object, Boolean> seen) {
        Map<Class<?>, Set<Object>> keys = new HashMap<>();
        for (List<Object> rows : configuration.tables.values()) {
            for (Object row : rows) addKeys(row, keys, seen);
        }
        return keys;
    }

    /** Adds the keys of the row and of the rows it links to (each row once); a key already there throws. */
    private static void addKeys(Object row, Map<Class<?>, Set<Object>> keys, Map<Object, Boolean> seen) {
        if (seen.put(row, Boolean.TRUE) != null) return;
        Field key = primaryKey(row.getClass());
        if (key != null) {
            Set<Object> classKeys = keys.get(row.getClass());
            if (classKeys == null) keys.put(row.getClass(), classKeys = new HashSet<>());
            if (!classKeys.add(get(key, row))) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + get(key, row));
            }
        }
        for (Class<?> c = row.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                Object value = get(f, row);
                if (value instanceof RealmObject) addKeys(value, keys, seen);
                if (value instanceof RealmList) {
                    for (Object linked : (RealmList<?>) value) addKeys(linked, keys, seen);
                }
            }
        }
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    Object store() {
        return configuration.tables;
    }

    List<Object> table(Class<?> clazz) {
        synchronized (configuration.tables) {
            List<Object> table = configuration.tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                configuration.tables.put(clazz, table);
            }
            return table;
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    static Object get(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
