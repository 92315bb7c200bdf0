// Stand-in for Realm's runtime (Realm Java 10): the real one loads a native library built only for Android devices.
package io.realm;

/**
 * The accessors Realm's bytecode transformer adds to TokenData; the model implements them itself.
 */
public interface com_melvirix_fuzew_screen_data_TokenDataRealmProxyInterface {

    boolean realmGet$checked();

    String realmGet$contractAddress();

    String realmGet$createdDate();

    int realmGet$decimal();

    boolean realmGet$enabled();

    int realmGet$id();

    String realmGet$image();

    String realmGet$modifiedDate();

    int realmGet$priority();

    String realmGet$symbol();

    String realmGet$tokenName();

    void realmSet$checked(boolean checked);

    void realmSet$contractAddress(String contractAddress);

    void realmSet$createdDate(String createdDate);

    void realmSet$decimal(int decimal);

    void realmSet$enabled(boolean enabled);

    void realmSet$id(int id);

    void realmSet$image(String image);

    void realmSet$modifiedDate(String modifiedDate);

    void realmSet$priority(int priority);

    void realmSet$symbol(String symbol);

    void realmSet$tokenName(String tokenName);
}
