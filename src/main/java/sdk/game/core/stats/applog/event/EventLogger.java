/*
 * Maps the SDK's many event-logging signatures onto one private call carrying category, tag,
 * label, value, ext value and an optional JSON extra, and forwards it to SdkAppLog's instance.
 * When that instance is null, the event is dropped. The overloads differ only in which arguments
 * become value and ext value and which keys go into the extra.
 */
package sdk.game.core.stats.applog.event;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import game.applog.internal.SdkAppLog;

/**
 * The SDK's event logging calls. Each goes to the SDK's log (SdkAppLog); events logged before the
 * SDK has started are dropped.
 */
public class EventLogger {

    public static void logEvent(String category, String tag, String label) {
        log(category, tag, label, 0, 0, null);
    }

    /** An ad event: event name, ad code id, ad type and result. */
    public static void logEvent(String tag, String label, String category, int value) {
        // The argument order differs from the three-string overload: the first string is the tag
        // and the third is the category. For example, logEvent("show", "c1", "banner", 1) logs
        // category "banner", tag "show", label "c1", value 1.
        log(category, tag, label, value, 0, null);
    }

    /** An event known only by its name, with parameters: the name serves as category and tag. */
    public static void logEvent(String event, Map<String, String> params) {
        log(event, event, null, 0, 0, new JSONObject(params));
    }

    public static void logEventWithExtra(String category, String tag, String label, String detail) {
        log(category, tag, label, 0, 0, extra("detail", detail));
    }

    public static void logMethodEvent(String category, String tag, String label, String method) {
        log(category, tag, label, 0, 0, extra("method", method));
    }

    public static void logSceneEvent(String category, String tag, String label, String method) {
        logMethodEvent(category, tag, label, method);
    }

    /**
     * The error code becomes value and the position becomes ext value, with no extra.
     */
    public static void logCodeEvent(String category, String tag, String label, int errorCode, long position) {
        log(category, tag, label, errorCode, position, null);
    }

    public static void logMethodCodeEvent(String category, String tag, String label, String method,
                                          int errorCode, long position) {
        log(category, tag, label, errorCode, position, extra("method", method));
    }

    public static void logMethodCodeEventWithExtra(String category, String tag, String label, String method,
                                                   int errorCode, long position, String detail) {
        log(category, tag, label, errorCode, position, extra("method", method, "detail", detail));
    }

    public static void logErrorEvent(String category, String tag, String label, String method,
                                     int errorCode, long position, String detail) {
        // Logs exactly the same record as logMethodCodeEventWithExtra.
        logMethodCodeEventWithExtra(category, tag, label, method, errorCode, position, detail);
    }

    public static void logEventResult(String category, String tag, String label, String result) {
        log(category, tag, label, 0, 0, extra("result", result));
    }

    public static void logEventError(String category, String tag, String label, String result, int errorCode) {
        log(category, tag, label, errorCode, 0, extra("result", result));
    }

    /**
     * Takes names and values as alternating pairs. putOpt skips a pair whose name or value is
     * null, so extra("method", "pay", "detail", null) gives {"method":"pay"}.
     */
    private static JSONObject extra(String... namesAndValues) {
        JSONObject extra = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                extra.putOpt(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return extra;
    }

    private static void log(String category, String tag, String label, long value, long extValue, JSONObject extra) {
        SdkAppLog log = SdkAppLog.getInstance();
        if (log != null) {
            log.logEvent(category, tag, label, value, extValue, false, extra);
        }
    }
}
