/*
 * Collects the SDK's network helpers. They classify the active connection, run blocking HTTP calls
 * through the shared HttpClient, map failures to the SDK's error codes and add the common request
 * parameters. getNetworkType decides the connection kind, and isNetworkAvailable, isWifi,
 * getAccessType and getErrorCode all build on it. executeGet and executePost share execute. It
 * throws ApiException on a non-2xx status, so getErrorCode can report that HTTP status itself.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ss.union.game.sdk.GameSdkInitializer;

import net.obderia.ApiException;
import net.obderia.BasicNameValue;
import net.obderia.HttpClient;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;

public class NetworkUtils {
    /** Bodies of this type are sent gzip-compressed (GzipInterceptor). */
    public static final MediaType GZIP_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    /** The SDK's version, sent with every request. */
    private static final String SDK_VERSION = "1672";

    /**
     * Negative so they stay apart from the HTTP statuses that getErrorCode passes through for
     * ApiException.
     */
    public static final int ERROR_NO_NETWORK = -12;
    public static final int ERROR_TIMEOUT = -13;
    public static final int ERROR_CONNECT = -14;
    public static final int ERROR_IO = -15;
    public static final int ERROR_UNKNOWN = -18;

    /**
     * Each constant carries its own int value, not its ordinal: WIFI is 4 and MOBILE_4G is 5.
     */
    public enum NetworkType {
        NONE(0), MOBILE(1), MOBILE_2G(2), MOBILE_3G(3), WIFI(4), MOBILE_4G(5);

        private final int value;

        NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The kind of the active network, NONE when there is no connected one. */
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both give NONE.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Wi-Fi is decided by the connection type before any subtype is looked at, so a Wi-Fi
        // network never reaches the switch.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        // Subtypes are grouped by generation; LTE alone is 4G, and any subtype not listed falls
        // back to plain MOBILE.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.MOBILE;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != NetworkType.NONE;
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NetworkType.WIFI;
    }

    /**
     * Null when the Wi-Fi service or its connection info is unavailable.
     */
    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /** "wifi", "2g", "3g", "4g" or "mobile"; null without a network. */
    public static String getAccessType(Context context) {
        // NONE is the only type that reaches default, giving null.
        switch (getNetworkType(context)) {
            case WIFI:
                return "wifi";
            case MOBILE_2G:
                return "2g";
            case MOBILE_3G:
                return "3g";
            case MOBILE_4G:
                return "4g";
            case MOBILE:
                return "mobile";
            default:
                return null;
        }
    }

    /** GETs url; the body, at most maxLength bytes. HTTP errors throw ApiException(status). */
    public static String executeGet(int maxLength, String url) throws IOException {
        return execute(new Request.Builder().url(url).build(), maxLength);
    }

    /** POSTs params as a form; the body. HTTP errors throw ApiException(status). */
    public static String executePost(String url, List<BasicNameValue> params) throws IOException {
        // Integer.MAX_VALUE lifts the size limit for posts.
        return execute(new Request.Builder().url(url).post(HttpClient.buildFormBody(params)).build(),
                Integer.MAX_VALUE);
    }

    private static String execute(Request request, int maxLength) throws IOException {
        // The response, and with it its body, is closed on every path, including the throws below.
        try (Response response = HttpClient.getInstance().getClient().newCall(request).execute()) {
            // Only 2xx codes pass; a 404 becomes ApiException(404, its message).
            if (!response.isSuccessful()) {
                throw new ApiException(response.code(), response.message());
            }
            BufferedSource source = response.body().source();
            // request(n) is true only when at least n bytes can be buffered, so asking for one
            // past the limit spots a long body: with limit 100 a 101-byte body throws and a
            // 100-byte one passes. The long sum keeps Integer.MAX_VALUE + 1 from overflowing.
            if (source.request(maxLength + 1L)) {
                throw new IOException("response longer than " + maxLength + " bytes");
            }
            // A false request means the source reached its end, so the whole body is already
            // buffered and is read from there.
            return source.getBuffer().readUtf8();
        }
    }

    /** The SDK's error code for a failed request. */
    public static int getErrorCode(Context context, Throwable t) {
        // An HTTP status is returned as it is, before any network check.
        if (t instanceof ApiException) {
            return ((ApiException) t).getCode();
        }
        // Checked before the exception type, so with no connection a timeout or unknown host still
        // gives ERROR_NO_NETWORK; a null context skips this check.
        if (context != null && !isNetworkAvailable(context)) {
            return ERROR_NO_NETWORK;
        }
        if (t instanceof SocketTimeoutException) {
            return ERROR_TIMEOUT;
        }
        if (t instanceof ConnectException || t instanceof UnknownHostException) {
            return ERROR_CONNECT;
        }
        // Other IOExceptions give ERROR_IO; anything else, such as a runtime exception, gives
        // ERROR_UNKNOWN.
        return t instanceof IOException ? ERROR_IO : ERROR_UNKNOWN;
    }

    /** True for the network error codes of getErrorCode, which have a default message. */
    public static boolean isKnownError(int code) {
        // ERROR_UNKNOWN and every HTTP status give false.
        return code == ERROR_NO_NETWORK || code == ERROR_TIMEOUT || code == ERROR_CONNECT || code == ERROR_IO;
    }

    /**
     * Adds the SDK's common request parameters: the app id (once the host has configured it), with
     * withDevice the device id, with withVersions the OS, its version and the SDK version.
     */
    public static void addCommonParams(List<BasicNameValue> params, boolean withDevice, boolean withVersions) {
        // The app id is added only once GameSdkInitializer exists and holds a config; earlier
        // requests go without it.
        GameSdkInitializer initializer = GameSdkInitializer.getInstance();
        if (initializer != null && initializer.getConfig() != null) {
            params.add(new BasicNameValue("app_id", initializer.getConfig().getAppId()));
        }
        String did = com.bytedance.applog.a_2.g();
        // The device parameter needs both withDevice and a non-empty value; an empty one is left
        // out rather than sent blank.
        if (withDevice && !StringUtils.isEmpty(did)) {
            params.add(new BasicNameValue("device_id", did));
        }
        if (withVersions) {
            // Appended after whatever the list already holds, following any app_id and device_id
            // added above.
            params.add(new BasicNameValue("os", "android"));
            params.add(new BasicNameValue("os_version", Build.VERSION.RELEASE));
            params.add(new BasicNameValue("sdk_version", SDK_VERSION));
        }
    }
}
