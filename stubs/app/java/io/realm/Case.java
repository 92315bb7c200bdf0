// Stand-in for Realm's runtime (Realm Java 10): the real one loads a native library built only for Android devices.
package io.realm;

/**
 * Whether a string condition of a query tells upper from lower case.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
