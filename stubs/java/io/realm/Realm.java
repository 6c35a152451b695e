// Stand-in for Realm: an in-memory object store. Every default instance (any thread, any call) reads and
// writes the one store of the default configuration; rows are the stored model objects themselves.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
        inTransaction = true;
    }

    /** Changes are made on the stored objects directly, so committing only ends the transaction. */
    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    /**
     * Stores the object itself (callers drop their reference after this). A row of the same class with
     * the same primary key makes it throw, leaving the transaction open.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        Field key = primaryKey(object.getClass());
        List<Object> table = table(object.getClass());
        synchronized (store()) {
            for (Object row : table) {
                if (row == object) return object;
                if (key != null) {
                    Object a = get(key, row), b = get(key, object);
                    if (a == null ? b == null : a.equals(b)) {
                        throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + b);
                    }
                }
            }
            table.add(object);
        }
        return object;
    }

    /** Makes and stores a new row with the given primary key (uniqueness is not checked here). */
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
            table(clazz).add(object);
        }
        return object;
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
