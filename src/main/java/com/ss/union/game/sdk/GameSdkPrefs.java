/*
 * Stores SDK state in one SharedPreferences file: real-name and night-play flags, anti-addiction
 * countdown strings, JSON configs and a video edit result. init builds the single instance and
 * getInstance throws until it has. Boolean writes go through commit and are on disk when the
 * setter returns, while int and string writes use apply. The GameSDKOption is kept only in memory
 * and backs the two age-group getters, which return "MINOR" while it is unset.
 */
package com.ss.union.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkPrefs {
    private volatile static GameSdkPrefs instance;
    /**
     * Either the preferences passed to init or, when none were given, the default
     * "game_applog_stats" file.
     */
    private SharedPreferences preferences;
    private GameSDKOption option;

    /**
     * The context is used only when no preferences are supplied.
     */
    private GameSdkPrefs(Context context, SharedPreferences preferences) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
        }
        this.preferences = preferences;
    }

    /**
     * Fails loudly instead of returning null, so callers must run init first.
     */
    public static GameSdkPrefs getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Game SDK not init, please use {LGSDK.init()} init");
        }
        return instance;
    }

    /**
     * The first call wins; later calls ignore their arguments and return the existing instance.
     */
    public static GameSdkPrefs init(Context context, SharedPreferences preferences) {
        if (instance == null) {
            synchronized (GameSdkPrefs.class) {
                if (instance == null) {
                    instance = new GameSdkPrefs(context, preferences);
                }
            }
        }
        return instance;
    }

    /**
     * The package-private setters write under fixed keys, so the key strings are the contract with
     * whatever reads them back.
     */
    void setOptionErrno(int status) {
        saveInt("key_option_errno", status);
    }

    /**
     * Held in memory only; it is lost with the process and not restored from the preferences.
     */
    void setOption(GameSDKOption option) {
        this.option = option;
    }

    void setRealNameMsg(String msg) {
        saveString("key_r_s_msg", msg);
    }

    void setRealNameStatus(boolean status) {
        saveBoolean("key_r_s_status", status);
    }

    void setRealNameCode(int status) {
        saveInt("key_r_s_code", status);
    }

    void setRealNameVideoConfig(String data) {
        saveString("key_r_s_video_config", data);
    }

    void setSplashAdConfig(String config) {
        saveString("key_splash_ad_config", config);
    }


    private void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * commit is synchronous, unlike apply in saveInt and saveString.
     */
    private void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }


    private String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    private boolean getBoolean(String key, boolean defaultBoolean) {
        return preferences.getBoolean(key, defaultBoolean);
    }


    public boolean isAccountShowRealName() {
        return getBoolean("key_account_show_real_name", false);
    }

    public void setAccountShowRealName(boolean value) {
        saveBoolean("key_account_show_real_name", value);
    }


    /**
     * The skip flags default to true, so skipping applies until a false is stored.
     */
    public boolean isAccountSkipRealName() {
        return getBoolean("key_account_skip_real_name", true);
    }

    public void setAccountSkipRealName(boolean value) {
        saveBoolean("key_account_skip_real_name", value);
    }


    public boolean isDeviceShowRealName() {
        return getBoolean("key_device_show_real_name", false);
    }

    public void setDeviceShowRealName(boolean value) {
        saveBoolean("key_device_show_real_name", value);
    }


    public boolean isDeviceSkipRealName() {
        return getBoolean("key_device_skip_real_name", true);
    }

    public void setDeviceSkipRealName(boolean value) {
        saveBoolean("key_device_skip_real_name", value);
    }


    //==============================================anti addiction=========================================

    public boolean isAccountRealNameCanPlayAtNight() {
        // Every can-play-at-night flag defaults to true, so play is allowed until a false is
        // stored.
        return getBoolean("key_account_real_name_can_play_in_22_to_8", true);
    }

    public void setAccountRealNameCanPlayAtNight(boolean value) {
        saveBoolean("key_account_real_name_can_play_in_22_to_8", value);
    }


    public boolean isAccountUnRealNameCanPlayAtNight() {
        return getBoolean("key_account_un_real_name_can_play_in_22_to_8", true);
    }

    public void setAccountUnRealNameCanPlayAtNight(boolean value) {
        saveBoolean("key_account_un_real_name_can_play_in_22_to_8", value);
    }


    public boolean isDeviceRealNameCanPlayAtNight() {
        return getBoolean("key_device_real_name_can_play_in_22_to_8", true);
    }

    public void setDeviceRealNameCanPlayAtNight(boolean value) {
        saveBoolean("key_device_real_name_can_play_in_22_to_8", value);
    }


    public boolean isDeviceUnRealNameCanPlayAtNight() {
        return getBoolean("key_device_un_real_name_can_play_in_22_to_8", true);
    }

    public void setDeviceUnRealNameCanPlayAtNight(boolean value) {
        saveBoolean("key_device_un_real_name_can_play_in_22_to_8", value);
    }


    public String getDeviceRealNameInfo() {
        return getString("key_device_real_name_info", "");
    }

    /**
     * Null or empty input is ignored, so an earlier stored value cannot be cleared through this
     * setter.
     */
    public void setDeviceRealNameInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        saveString("key_device_real_name_info", info);
    }


    /**
     * The countdown getters return "" when nothing is stored.
     */
    public String getDeviceAntiAddictionCountDown() {
        return getString("key_device_anti_addi_count_dwon", "");
    }

    public void setDeviceAntiAddictionCountDown(String info) {
        saveString("key_device_anti_addi_count_dwon", info);
    }


    public String getAccountAntiAddictionCountDown() {
        return getString("key_account_anti_addi_count_dwon", "");
    }

    public void setAccountAntiAddictionCountDown(String info) {
        saveString("key_account_anti_addi_count_dwon", info);
    }


    public String getPrimaryAgeGroup() {
        // Reading the field once into a local keeps the null check and the field read on the same
        // object even if setOption runs in between.
        GameSDKOption option = this.option;
        return option != null ? option.primaryAgeGroup : "MINOR";
    }


    /**
     * The status is committed and the message applied; errno is joined to msg with no separator,
     * so errno 3 and "fail" store "3fail".
     */
    public void setVideoEditResult(boolean status, int errno, String msg) {
        saveBoolean("video_edit_status", status);
        saveString("video_edit_msg", String.valueOf(errno) + msg);
    }

    public String getSecondaryAgeGroup() {
        GameSDKOption option = this.option;
        return option != null ? option.secondaryAgeGroup : "MINOR";
    }

    /**
     * Always returns a non-null object: with no stored string it is left as constructed, and a
     * JSONException from parsing is swallowed, keeping whatever the object holds at that point.
     */
    public GameSDKOption.RealNameVideoConfig getRealNameVideoConfig() {
        GameSDKOption.RealNameVideoConfig info = new GameSDKOption.RealNameVideoConfig();
        try {
            String string = getString("key_r_s_video_config", "");
            if (!TextUtils.isEmpty(string)) {
                JSONObject json = new JSONObject(string);
                info.parse(json);
            }
        } catch (JSONException ignore) {
        }
        return info;
    }

}
