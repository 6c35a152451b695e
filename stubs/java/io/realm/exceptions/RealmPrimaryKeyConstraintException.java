// Stand-in for Realm's duplicate-primary-key error, thrown by the in-memory Realm's copyToRealm.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
