package com.melvirix.fuzew.http.data;

public class TokenListRequestData {

    @com.google.gson.a.c_2(a = "table_version")
    @com.google.gson.a.a_2
    private String tableVersion;

    @com.google.gson.a.c_2(a = "card_version")
    @com.google.gson.a.a_2
    private String cardVersion;

    @com.google.gson.a.c_2(a = "platform_name")
    @com.google.gson.a.a_2
    private String platformName;

    public String getTableVersion() {
        return tableVersion;
    }

    public void setTableVersion(String tableVersion) {
        this.tableVersion = tableVersion;
    }

    public String getCardVersion() {
        return cardVersion;
    }

    public void setCardVersion(String cardVersion) {
        this.cardVersion = cardVersion;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }
}
