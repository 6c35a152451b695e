// Stand-in for the messaging SDK's Metadata: a snapshot of a conversation's (or identity's) keys and values.
package com.calroto.sdk.messaging;

import java.util.HashMap;
import java.util.Map;

public class Metadata {
    private final Map<String, Object> values = new HashMap<>();

    public static Metadata newInstance() {
        return new Metadata();
    }

    /** The value stored under key, or null when the key is absent. */
    public Object get(String key) {
        return values.get(key);
    }

    /** A null value removes the key. */
    public void put(String key, Object value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
    }
}
