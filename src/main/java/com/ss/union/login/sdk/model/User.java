/*
 * Holds the account's fields and converts them to and from a flat JSONObject. Its keys (user_id,
 * token, is_login and so on) are the stored form, so renaming a key makes previously saved users
 * read back as null or false for that field.
 */
package com.ss.union.login.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A signed-in account as the SDK keeps it (LoginAppData stores it as JSON) and hands it to the
 * host in an Intent.
 */
public class User implements Serializable {
    /**
     * Fixed so that serialized users passed in Intents stay readable across compatible field
     * changes; changing it breaks reading older serialized data.
     */
    private static final long serialVersionUID = 1L;

    public String userId;
    public String openId;
    public String name;
    public String nickname;
    public String token;
    public String mobile;
    public String loginType;
    public boolean loggedIn;
    public boolean autoLogin;
    public boolean protocolAccepted;
    public boolean isVerified;
    public boolean isBound;

    public JSONObject toJson() {
        // A null string field is dropped rather than written, since JSONObject.put with a null
        // value removes the key.
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
            json.put("open_id", openId);
            json.put("name", name);
            json.put("nickname", nickname);
            json.put("token", token);
            json.put("mobile", mobile);
            json.put("login_type", loginType);
            json.put("is_login", loggedIn);
            json.put("auto_login", autoLogin);
            json.put("protocol_accepted", protocolAccepted);
            json.put("is_verified", isVerified);
            json.put("is_bound", isBound);
        } catch (JSONException ignore) {
            // Only non-finite numbers fail, and there are none.
        }
        return json;
    }

    public static User fromJson(JSONObject json) {
        User user = new User();
        // Missing keys read back as null for strings and false for flags, so toJson followed by
        // fromJson restores an object with the same values.
        user.userId = json.optString("user_id", null);
        user.openId = json.optString("open_id", null);
        user.name = json.optString("name", null);
        user.nickname = json.optString("nickname", null);
        user.token = json.optString("token", null);
        user.mobile = json.optString("mobile", null);
        user.loginType = json.optString("login_type", null);
        user.loggedIn = json.optBoolean("is_login");
        user.autoLogin = json.optBoolean("auto_login");
        user.protocolAccepted = json.optBoolean("protocol_accepted");
        user.isVerified = json.optBoolean("is_verified");
        user.isBound = json.optBoolean("is_bound");
        return user;
    }
}
