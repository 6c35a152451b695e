/*
 * Holds one synced row change: its sequence, table, entity id, change type and, for identity rows,
 * the changed field. String setters turn wire names into enum constants through lookup maps built
 * on first use. toString renders the change as sequence, type and a dotted table.field.id path.
 */
package com.calroto.sdk.sync.changes;

import java.util.HashMap;
import java.util.Map;

public class SyncedChange {

    private Long sequence;
    private Table table;
    private Long entityId;
    private ChangeType type;
    private IdentityField identityField;

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    /**
     * Maps a wire name such as "stream_members" to STREAM_MEMBERS; an unknown name stores null.
     */
    public void setTable(String table) {
        setTable(Table.fromName(table));
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public ChangeType getType() {
        return type;
    }

    public void setType(ChangeType type) {
        this.type = type;
    }

    public IdentityField getIdentityField() {
        return identityField;
    }

    public void setIdentityField(IdentityField identityField) {
        this.identityField = identityField;
    }

    /**
     * Unknown names store null, and toString then leaves out the field segment.
     */
    public void setIdentityField(String identityField) {
        setIdentityField(IdentityField.fromName(identityField));
    }

    @Override
    public String toString() {
        // With sequence 5, UPDATE, IDENTITIES, IDENTITY_EMAIL_ADDRESS and id 9, this yields
        // "SyncedChange: (5): UPDATE identities.IDENTITY_EMAIL_ADDRESS.9". The field prints its
        // constant name, not its wire name. With no field it yields "identities.9".
        return "SyncedChange: (" + getSequence() + "): "
                + getType() + " "
                + getTable().getName() + (identityField == null ? "." : ("." + identityField + ".")) + getEntityId();
    }

    public enum Table {
        EVENTS("events"),
        MUTATIONS("mutations"),
        REMOTE_KEYED_VALUES("remote_keyed_values"),
        STREAMS("streams"),
        STREAM_MEMBERS("stream_members"),
        IDENTITIES("identities");

        private static final Map<String, Table> BY_NAME = new HashMap<>();

        private final String name;

        Table(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Fills BY_NAME from the constants' wire names on the first call, then matches names
         * exactly and case-sensitively. Unknown or null names return null.
         */
        public static Table fromName(String name) {
            // Cache values once
            if (BY_NAME.isEmpty()) {
                for (Table value : Table.values()) {
                    BY_NAME.put(value.name, value);
                }
            }
            return BY_NAME.get(name);
        }
    }

    public enum IdentityField {
        IDENTITY_DISPLAY_NAME("display_name"),
        IDENTITY_FIRST_NAME("first_name"),
        IDENTITY_LAST_NAME("last_name"),
        IDENTITY_EMAIL_ADDRESS("email_address"),
        IDENTITY_PHONE_NUMBER("phone_number"),
        IDENTITY_AVATAR_IMAGE_URL("avatar_image_url"),
        IDENTITY_PUBLIC_KEY("public_key"),
        IDENTITY_FOLLOWED("followed");

        private static final Map<String, IdentityField> BY_NAME = new HashMap<>();

        private final String name;

        IdentityField(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Same lazy lookup as Table.fromName, keyed by wire names like "public_key".
         */
        public static IdentityField fromName(String name) {
            // Cache values once
            if (BY_NAME.isEmpty()) {
                for (IdentityField value : IdentityField.values()) {
                    BY_NAME.put(value.name, value);
                }
            }
            return BY_NAME.get(name);
        }
    }

    public enum ChangeType {
        INSERT(0),
        UPDATE(1),
        DELETE(2);

        private final int value;

        ChangeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans all three constants; any other code, such as 3, returns null.
         */
        public static ChangeType fromValue(int value) {
            for (ChangeType type : ChangeType.values()) {
                if (type.getValue() == value) return type;
            }
            return null;
        }
    }

}
