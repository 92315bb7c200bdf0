// Stand-in for Realm's runtime (Realm Java 10): the real one loads a native library built only for Android devices.
package io.realm;

/**
 * Sort order of a query, a RealmResults or a RealmList. Ascending puts null values first.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
