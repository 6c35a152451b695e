// Stand-in for Realm's generated-proxy marker; the in-memory Realm never makes proxies.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
