/*
 * Body that getTokenList2 posts to /v1/fuzew/tokens with the auth interceptor. Gson writes the
 * three fields as table_version, card_version and platform_name. Under Gson's defaults a field
 * left null is omitted from the JSON.
 */
package com.melvirix.fuzew.http.data;

public class TokenListRequestData {

    @com.google.gson.annotations.SerializedName("table_version")
    @com.google.gson.annotations.Expose
    private String tableVersion;

    @com.google.gson.annotations.SerializedName("card_version")
    @com.google.gson.annotations.Expose
    private String cardVersion;

    @com.google.gson.annotations.SerializedName("platform_name")
    @com.google.gson.annotations.Expose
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
