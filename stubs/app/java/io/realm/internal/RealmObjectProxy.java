// Stand-in for Realm's runtime (Realm Java 10): the real one loads a native library built only for Android devices.
package io.realm.internal;

/**
 * Implemented by the proxy classes Realm generates for stored objects. The stand-in generates none, so the models'
 * "this instanceof RealmObjectProxy" checks are always false.
 */
public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
