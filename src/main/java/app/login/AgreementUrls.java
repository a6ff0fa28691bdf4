/*
 * Holds every server address as a static string joined from one base URL, so requests go to
 * whatever server init was last given.
 */
package app.login;

/**
 * The server addresses the SDK calls. All are built from the server base URL that the host sets in
 * GameSdkConfig; SdkInitHelper hands it to init during start-up.
 */
public class AgreementUrls {
    /**
     * Starts empty, so before init the agreement getters return bare paths like "/agreement/user";
     * the other fields stay null until then.
     */
    public static String BASE_URL = "";
    public static String PRIVACY_CHECK_URL;
    public static String OPTION_CONFIG_URL;
    public static String EVENT_UPLOAD_URL;
    public static String NICKNAME_QUERY_URL;
    public static String NICKNAME_UPDATE_URL;
    public static String GUEST_LOGIN_URL;
    public static String AUTO_LOGIN_URL;
    public static String THIRD_PARTY_LOGIN_URL;
    public static String THIRD_PARTY_BIND_URL;
    public static String PHONE_LOGIN_URL;
    public static String PHONE_BIND_URL;
    public static String CAPTCHA_URL;
    public static String REAL_NAME_URL;
    public static String AUTHORIZE_URL;

    /**
     * No separator is added, so the base must not end in a slash: base "B" gives OPTION_CONFIG_URL
     * "B/sdk/option", while "B/" would give "B//sdk/option". A second call overwrites every field.
     */
    public static void init(String baseUrl) {
        BASE_URL = baseUrl;
        PRIVACY_CHECK_URL = baseUrl + "/sdk/privacy/check";
        OPTION_CONFIG_URL = baseUrl + "/sdk/option";
        EVENT_UPLOAD_URL = baseUrl + "/applog/upload";
        NICKNAME_QUERY_URL = baseUrl + "/account/nickname/query";
        NICKNAME_UPDATE_URL = baseUrl + "/account/nickname/update";
        GUEST_LOGIN_URL = baseUrl + "/login/guest";
        AUTO_LOGIN_URL = baseUrl + "/login/auto";
        THIRD_PARTY_LOGIN_URL = baseUrl + "/login/third_party";
        THIRD_PARTY_BIND_URL = baseUrl + "/bind/third_party";
        PHONE_LOGIN_URL = baseUrl + "/login/phone";
        PHONE_BIND_URL = baseUrl + "/bind/phone";
        CAPTCHA_URL = baseUrl + "/login/captcha";
        REAL_NAME_URL = baseUrl + "/account/realname";
        AUTHORIZE_URL = baseUrl + "/oauth/authorize";
    }

    /**
     * Built on each call rather than stored, so it follows a later init.
     */
    public static String getUserAgreementUrl() {
        return BASE_URL + "/agreement/user";
    }

    public static String getPrivacyPolicyUrl() {
        return BASE_URL + "/agreement/privacy";
    }
}
