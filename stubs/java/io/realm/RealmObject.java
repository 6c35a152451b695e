// Stand-in for Realm's RealmObject: the base class of stored models (nothing on it is called).
package io.realm;

public abstract class RealmObject {
}
