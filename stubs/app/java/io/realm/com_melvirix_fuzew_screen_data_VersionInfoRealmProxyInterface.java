// Stand-in for Realm's runtime (Realm Java 10): the real one loads a native library built only for Android devices.
package io.realm;

/**
 * The accessors Realm's bytecode transformer adds to VersionInfo; the model implements them itself.
 */
public interface com_melvirix_fuzew_screen_data_VersionInfoRealmProxyInterface {

    String realmGet$appVersion();

    String realmGet$appletVersion();

    String realmGet$bleVersion();

    String realmGet$cplc();

    String realmGet$deviceName();

    String realmGet$hwVersion();

    String realmGet$mcuVersion();

    String realmGet$modelName();

    String realmGet$serialNum();

    void realmSet$appVersion(String appVersion);

    void realmSet$appletVersion(String appletVersion);

    void realmSet$bleVersion(String bleVersion);

    void realmSet$cplc(String cplc);

    void realmSet$deviceName(String deviceName);

    void realmSet$hwVersion(String hwVersion);

    void realmSet$mcuVersion(String mcuVersion);

    void realmSet$modelName(String modelName);

    void realmSet$serialNum(String serialNum);
}
