// Stand-in for Realm's runtime (Realm Java 10): the real one loads a native library built only for Android devices.
package io.realm;

/**
 * The accessors Realm's bytecode transformer adds to TransactionData; the model implements them itself.
 */
public interface com_melvirix_fuzew_screen_data_TransactionDataRealmProxyInterface {

    int realmGet$accountId();

    long realmGet$blockHeight();

    int realmGet$ccId();

    String realmGet$dateTime();

    String realmGet$from();

    String realmGet$hash();

    long realmGet$timeStamp();

    String realmGet$to();

    int realmGet$type();

    String realmGet$value();

    void realmSet$accountId(int accountId);

    void realmSet$blockHeight(long blockHeight);

    void realmSet$ccId(int ccId);

    void realmSet$dateTime(String dateTime);

    void realmSet$from(String from);

    void realmSet$hash(String hash);

    void realmSet$timeStamp(long timeStamp);

    void realmSet$to(String to);

    void realmSet$type(int type);

    void realmSet$value(String value);
}
