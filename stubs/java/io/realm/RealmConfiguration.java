// Stand-in for Realm's RealmConfiguration: each built configuration names one in-memory store (its "file").
package io.realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealmConfiguration {
    // Tables by model class; rows kept in insertion order. Also the lock for every read and write.
    final Map<Class<?>, List<Object>> tables = new HashMap<>();

    RealmConfiguration() {
    }

    public static class Builder {
        /** Nothing to migrate in memory: the store always starts empty. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            // A new empty store each time, unlike Realm's named file.
            return new RealmConfiguration();
        }
    }
}
