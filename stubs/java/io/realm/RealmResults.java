// Stand-in for Realm's RealmResults: a snapshot of the rows a query found, able to delete them from the store.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        super(rows);
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Removes these rows from their table (inside a transaction); true if any row was removed. */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        boolean removed = false;
        List<Object> table = realm.table(clazz);
        synchronized (realm.store()) {
            for (E row : this) {
                for (int i = 0; i < table.size(); i++) {
                    if (table.get(i) == row) {
                        table.remove(i);
                        removed = true;
                        break;
                    }
                }
            }
        }
        clear();
        return removed;
    }
}
