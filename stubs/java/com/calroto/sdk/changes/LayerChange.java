// Stand-in for the messaging SDK's LayerChange: one inserted, updated or deleted conversation or message.
package com.calroto.sdk.changes;

import com.calroto.sdk.messaging.LayerObject;

public class LayerChange {
    public enum Type {
        INSERT,
        UPDATE,
        DELETE
    }

    private final LayerObject.Type objectType;
    private final Type changeType;
    private final Object object;

    public LayerChange(LayerObject.Type objectType, Type changeType, Object object) {
        this.objectType = objectType;
        this.changeType = changeType;
        this.object = object;
    }

    public LayerObject.Type getObjectType() {
        return objectType;
    }

    public Type getChangeType() {
        return changeType;
    }

    /** The Conversation or Message that changed. */
    public Object getObject() {
        return object;
    }
}
