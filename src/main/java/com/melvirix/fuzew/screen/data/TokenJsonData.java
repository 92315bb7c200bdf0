/*
 * Gson holder for one token-list response: a table version, a list of TokenData, and status and
 * message strings.
 */
package com.melvirix.fuzew.screen.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TokenJsonData {

    @SerializedName("table_version")
    String tableVersion;

    ArrayList<TokenData> tokens;

    String status;

    String message;

    public String getTableVersion() { return tableVersion; }

    /**
     * Never returns null. A missing list is replaced with an empty one, which is kept on the
     * object.
     */
    public ArrayList<TokenData> getTokens() {
        if (tokens == null) {
            tokens = new ArrayList<TokenData>();
        }
        return tokens;
    }

    public String getStatus() { return status; }

    public String getMessage() { return message; }
}
