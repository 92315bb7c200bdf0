// Stand-in for Realm's runtime (Realm Java 10): the real one loads a native library built only for Android devices.
package io.realm;

/**
 * Base class of the stored models.
 */
public abstract class RealmObject implements RealmModel {

    /**
     * Removes this stored object from its table, and from every list or link of a stored object that holds it.
     * An object that is not stored throws IllegalArgumentException.
     */
    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
