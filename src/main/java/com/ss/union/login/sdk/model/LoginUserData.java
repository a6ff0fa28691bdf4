package com.ss.union.login.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user with whether it is the current one: what the guest account file on external storage
 * holds.
 */
public class LoginUserData {
    public User user;
    public boolean current;

    public LoginUserData(User user, boolean current) {
        this.user = user;
        this.current = current;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("user", user == null ? null : user.toJson());
            json.put("current", current);
        } catch (JSONException ignore) {
        }
        return json;
    }

    public static LoginUserData fromJson(JSONObject json) {
        JSONObject user = json.optJSONObject("user");
        return new LoginUserData(user == null ? null : User.fromJson(user), json.optBoolean("current"));
    }
}
