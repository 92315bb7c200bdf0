// Stand-in for Realm's runtime (Realm Java 10): the real one loads a native library built only for Android devices.
package io.realm;

/**
 * The accessors Realm's bytecode transformer adds to SwapHistoryData; the model implements them itself.
 */
public interface com_melvirix_fuzew_screen_data_SwapHistoryDataRealmProxyInterface {

    String realmGet$id();

    String realmGet$apiExtraFee();

    String realmGet$changellyFee();

    String realmGet$payinExtraId();

    String realmGet$amountExpectedFrom();

    boolean realmGet$kycRequired();

    String realmGet$status();

    String realmGet$currencyFrom();

    String realmGet$currencyTo();

    String realmGet$amountTo();

    String realmGet$amountExpectedTo();

    String realmGet$payinAddress();

    String realmGet$payoutAddress();

    String realmGet$createdAt();

    String realmGet$fromAddress();

    String realmGet$rate();

    String realmGet$moneySent();

    String realmGet$totalFee();

    String realmGet$networkFee();

    String realmGet$payinHash();

    String realmGet$payoutHash();

    void realmSet$id(String id);

    void realmSet$apiExtraFee(String apiExtraFee);

    void realmSet$changellyFee(String changellyFee);

    void realmSet$payinExtraId(String payinExtraId);

    void realmSet$amountExpectedFrom(String amountExpectedFrom);

    void realmSet$kycRequired(boolean kycRequired);

    void realmSet$status(String status);

    void realmSet$currencyFrom(String currencyFrom);

    void realmSet$currencyTo(String currencyTo);

    void realmSet$amountTo(String amountTo);

    void realmSet$amountExpectedTo(String amountExpectedTo);

    void realmSet$payinAddress(String payinAddress);

    void realmSet$payoutAddress(String payoutAddress);

    void realmSet$createdAt(String createdAt);

    void realmSet$fromAddress(String fromAddress);

    void realmSet$rate(String rate);

    void realmSet$moneySent(String moneySent);

    void realmSet$totalFee(String totalFee);

    void realmSet$networkFee(String networkFee);

    void realmSet$payinHash(String payinHash);

    void realmSet$payoutHash(String payoutHash);
}
