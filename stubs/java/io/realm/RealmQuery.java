// Stand-in for Realm's RealmQuery: field-equality conditions, matched by reflection against the stored rows.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Narrows this query (in place) to rows whose field equals value; a null value matches null fields. */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    /** The first matching row in insertion order (the stored object itself), or null. */
    public E findFirst() {
        List<E> rows = find(true);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        // A snapshot, unlike Realm's results, which update live as the store changes.
        return new RealmResults<>(realm, clazz, find(false));
    }

    private List<E> find(boolean firstOnly) {
        List<E> found = new ArrayList<>();
        List<Object> table = realm.table(clazz);
        synchronized (realm.store()) {
            for (Object row : table) {
                if (matches(row)) {
                    found.add(clazz.cast(row));
                    if (firstOnly) break;
                }
            }
        }
        return found;
    }

    private boolean matches(Object row) {
        for (int i = 0; i < fields.size(); i++) {
            Object v = Realm.get(fields.get(i), row);
            Object want = values.get(i);
            if (want == null ? v != null : !want.equals(v)) return false;
        }
        return true;
    }
}
