package com.melvirix.fuzew.http.data;

public class AccountCredentials {

    @com.google.gson.a.c_2(a = "username")
    @com.google.gson.a.a_2
    private String username;

    @com.google.gson.a.c_2(a = "password")
    @com.google.gson.a.a_2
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
