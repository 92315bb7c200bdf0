/*
 * Realm object holding settings strings and flags: the chosen country and crypto currency, whether
 * access permission was checked, whether configuration is complete, whether the main network is
 * selected and whether the guide is skipped. It also keeps a mutual-auth byte array with a
 * separate created flag, and a token string. It has no primary key and only plain getters and
 * setters, so changes to a managed instance go through the caller's Realm write transaction. Every
 * boolean starts as false.
 */
package com.melvirix.fuzew.screen.data;

import io.realm.RealmObject;

public class BasicInfo extends RealmObject {
    private String countryCurrency;
    private String cryptoCurrency;
    private boolean isCheckedAccessPermission;
    private boolean isCompleteConfiguration;
    private boolean isMainNet;
    /**
     * setMutualAuth does not touch isCreatedMutualAuth, so callers must keep the two in step.
     */
    private byte[] mutualAuth;
    private boolean isCreatedMutualAuth;
    private String btsToken;
    private boolean isSkipGuide;

    public BasicInfo() {}

    public String getCountryCurrency() {
        return countryCurrency;
    }

    public void setCountryCurrency(String countryCurrency) {
        this.countryCurrency = countryCurrency;
    }

    public String getCryptoCurrency() {
        return cryptoCurrency;
    }

    public void setCryptoCurrency(String cryptoCurrency) {
        this.cryptoCurrency = cryptoCurrency;
    }
    public boolean isCompleteConfiguration() {
        return isCompleteConfiguration;
    }

    public void setCompleteConfiguration(boolean completeConfiguration) {
        isCompleteConfiguration = completeConfiguration;
    }
    public boolean isMainNet() {
        return isMainNet;
    }

    public void setMainNet(boolean mainNet) {
        isMainNet = mainNet;
    }

    public byte[] getMutualAuth() {
        return mutualAuth;
    }

    public void setMutualAuth(byte[] mutualAuth) {
        this.mutualAuth = mutualAuth;
    }

    public boolean isCreatedMutualAuth() {
        return isCreatedMutualAuth;
    }

    public void setCreatedMutualAuth(boolean createdMutualAuth) {
        isCreatedMutualAuth = createdMutualAuth;
    }

    public boolean isCheckedAccessPermission() {
        return isCheckedAccessPermission;
    }

    public void setCheckedAccessPermission(boolean checkedAccessPermission) {
        isCheckedAccessPermission = checkedAccessPermission;
    }

    public String getBtsToken() {
        return btsToken;
    }

    public void setBtsToken(String btsToken) {
        this.btsToken = btsToken;
    }

    public boolean isSkipGuide() {
        return isSkipGuide;
    }

    public void setSkipGuide(boolean skipGuide) {
        isSkipGuide = skipGuide;
    }
}
