package com.calroto.transport.client;

import com.calroto.transport.thrift.identity.Identity;

/**
 * Identity with its local database id and follow/sync flags.
 */
public class IdentityRecord extends Identity {
    /**
     * followed and syncableChange are left out of equals and hashCode, so records that differ only
     * in these flags compare equal.
     */
    private boolean followed;
    private boolean syncableChange;
    private Long databaseId;

    public IdentityRecord(Long databaseId) {
        this.databaseId = databaseId;
    }

    public IdentityRecord() {
        // The cast picks IdentityRecord(Long). A bare null would also match
        // IdentityRecord(Identity) and not compile.
        this((Long) null);
    }

    public IdentityRecord(Long databaseId, Identity identity) {
        super(identity);
        this.databaseId = databaseId;
    }

    public IdentityRecord(Identity identity) {
        this(null, identity);
    }

    public Long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isSyncableChange() {
        return syncableChange;
    }

    public void setSyncableChange(boolean syncableChange) {
        this.syncableChange = syncableChange;
    }

    /**
     * Two IdentityRecord objects are considered equal if the base Identity fields are equal
     * and their database IDs are equal.
     *
     * @param object The object against which this object is compared
     * @return true, if the objects are the same; false, otherwise
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof IdentityRecord)) return false;
        if (!super.equals(object)) return false;

        IdentityRecord that = (IdentityRecord) object;

        // A null database id is equal only to another null id.
        return databaseId != null ? databaseId.equals(that.databaseId) : that.databaseId == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // This uses the same fields as equals, so equal records hash alike.
        result = 31 * result + (databaseId != null ? databaseId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Identity{" +
                "mDatabaseId=" + databaseId +
                ", mFollowed=" + followed +
                ", mSyncableChange=" + syncableChange +
                "} extends " + super.toString();
    }
}
