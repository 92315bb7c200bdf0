/*
 * Holds a token value and type together with a list of TokenInfo entries, all reached through
 * plain getters and setters. There are no SerializedName annotations, so when Gson maps JSON onto
 * it the keys must match the Java field names, such as tokenType or logoUrl.
 */
package com.melvirix.fuzew.http.data;

import java.util.ArrayList;

public class TokenListData {

    private String token;
    private String tokenType;
    /**
     * getTokens returns this list object itself and setTokens stores the given one, so changes
     * made through either are seen here. It is null until set.
     */
    private ArrayList<TokenInfo> tokens;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public ArrayList<TokenInfo> getTokens() {
        return tokens;
    }

    public void setTokens(ArrayList<TokenInfo> tokens) {
        this.tokens = tokens;
    }

    /**
     * Static, so instances exist without an enclosing TokenListData.
     */
    public static class TokenInfo {
        /**
         * The int fields default to 0 when unset or absent from parsed JSON, so 0 cannot be told
         * apart from a missing value.
         */
        private int id;
        private int decimals;
        private String symbol;
        private String name;
        private String logoUrl;
        private int priority;
        private String platform;
        private int status;
        private String website;
        private String description;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getDecimals() {
            return decimals;
        }

        public void setDecimals(int decimals) {
            this.decimals = decimals;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getWebsite() {
            return website;
        }

        public void setWebsite(String website) {
            this.website = website;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
