package io.realm.internal;

/**
 * Stand-in for Realm Java's RealmObjectProxy, the interface of generated managed proxies. The
 * in-memory store makes no proxies, so nothing implements it.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
