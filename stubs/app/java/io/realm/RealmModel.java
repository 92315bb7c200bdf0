// Stand-in for Realm's runtime (Realm Java 10): the real one loads a native library built only for Android devices.
package io.realm;

/**
 * Marks a class whose objects can be stored in a Realm.
 */
public interface RealmModel {
}
