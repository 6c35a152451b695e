// Stand-in for the messaging SDK's wire type of an identity: a user id and display name.
package com.calroto.transport.thrift.identity;

public class Identity {
    private String userId;
    private String displayName;

    public Identity() {
    }

    public Identity(Identity other) {
        userId = other.userId;
        displayName = other.displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Identity)) return false;
        Identity that = (Identity) o;
        return (userId == null ? that.userId == null : userId.equals(that.userId))
                && (displayName == null ? that.displayName == null : displayName.equals(that.displayName));
    }

    @Override
    public int hashCode() {
        return 31 * (userId == null ? 0 : userId.hashCode()) + (displayName == null ? 0 : displayName.hashCode());
    }

    @Override
    public String toString() {
        return "Identity(userId:" + userId + ", displayName:" + displayName + ")";
    }
}
