/*
 * Request body for the sign-up and sign-in calls. Gson writes its two fields under the keys
 * username and password.
 */
package com.melvirix.fuzew.http.data;

public class AccountCredentials {

    /**
     * FuzewApiClient fills this with a value derived from the password.
     */
    @com.google.gson.annotations.SerializedName("username")
    @com.google.gson.annotations.Expose
    private String username;

    @com.google.gson.annotations.SerializedName("password")
    @com.google.gson.annotations.Expose
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
