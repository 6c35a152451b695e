package com.brivovan.sdk.proximity;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * An class that has a unique ID.
 */
abstract class IdentifiedItem<T extends IdentifiedItem> implements Comparable<T> {

    protected IdentifiedItem() {}

    @Override
    public int compareTo(@NonNull IdentifiedItem another) {
        // Throws if either id is null, unlike equals.
        return this.getId().compareTo(another.getId());
    }

    /**
     * Check if this device and another {@link IdentifiedItem}
     * have the same ID.
     *
     * @param another The object to check against.
     * @return {@code true} if the ID is the same, and false otherwise.
     */
    @Override
    public boolean equals(Object another) {
        if (!(another instanceof IdentifiedItem)) {
            return false;
        }

        IdentifiedItem other = (IdentifiedItem) another;
        // Two items with null ids count as equal.
        return (this.getId() == null && other.getId() == null)
                || (this.getId() != null && this.getId().equals(other.getId()));
    }

    /**
     * Return hash code of the ID.
     *
     * @return The int hash code.
     */
    @Override
    public int hashCode() {
        // Throws when the id is null.
        return this.getId().hashCode();
    }

    /**
     * @return The device/object name.
     */
    public abstract String getName();

    /**
     * @return the device/object ID.
     */
    public abstract String getId();

    /**
     * Sets a custom name to this device.
     *
     * @param name The new name.
     */
    public abstract void setName(Context appContext, String name);
}
