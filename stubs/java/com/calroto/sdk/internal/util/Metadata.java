// Stand-in for the messaging SDK's internal metadata map: keys (paths) with values stamped by time.
package com.calroto.sdk.internal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Metadata {
    private Metadata() {
    }

    /** The keys present in local but missing from server. */
    public static Collection<Path> removedPaths(ValueMap local, ValueMap server) {
        List<Path> removed = new ArrayList<>();
        for (Path path : local.keySet()) {
            if (!server.values.containsKey(path)) removed.add(path);
        }
        return removed;
    }

    public static final class ValueMap {
        private final Map<Path, Value> values = new LinkedHashMap<>();

        public Set<Path> keySet() {
            return values.keySet();
        }

        public void putValue(String key, Value value) {
            values.put(new Path(key), value);
        }
    }

    public static final class Path {
        private final String key;

        public Path(String key) {
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Path && ((Path) o).key.equals(key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public String toString() {
            return key;
        }
    }

    public static final class Value {
        private final String value;
        private final Long timestamp;

        public Value(String value, Long timestamp) {
            this.value = value;
            this.timestamp = timestamp;
        }
    }
}
