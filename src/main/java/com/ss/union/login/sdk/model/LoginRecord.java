package com.ss.union.login.sdk.model;

/**
 * The saved record of the last guest login, for auto login (LoginAppData.getLoginRecord /
 * saveLoginRecord).
 */
public class LoginRecord {
    public User user;
    public boolean autoLogin;
}
