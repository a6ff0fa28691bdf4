/*
 * Forwards every call to Logger at debug or error level. The forms without a tag, and the login
 * markers, use the fixed tag LightGameLog.
 */
package com.ss.union.sdk.debug;

import com.ss.union.gamecommon.util.Logger;

/** Debug logging of the SDK and its login flow, through Logger. */
public class DebugLog {
    private static final String TAG = "LightGameLog";

    public static void d(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void log(String msg) {
        Logger.debug(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    /**
     * The module goes before the message, so ("T", "pay", "ok") logs "pay: ok" under T.
     */
    public static void log(String tag, String module, String msg) {
        Logger.debug(tag, module + ": " + msg);
    }

    public static void e(String tag, String module, String msg) {
        Logger.error(tag, module + ": " + msg);
    }

    /**
     * Logs at error level under the fixed tag, for example "login error 5: timeout".
     */
    public static void logError(int code, String msg) {
        Logger.error(TAG, "login error " + code + ": " + msg);
    }

    public static void markAutoLogin() {
        log("login: auto login with the saved record");
    }

    public static void markGuestLogin() {
        log("login: guest login");
    }

    public static void onCaptchaShow() {
        log("login: captcha shown");
    }

    public static void onPhoneLogin() {
        log("login: phone login");
    }
}
