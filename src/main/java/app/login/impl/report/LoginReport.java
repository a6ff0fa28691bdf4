/*
 * Logs login-flow analytics through EventLogger and maps login type labels to short report names.
 * All four report methods send their params under one event name, so only the params tell launch
 * start, end, result and page clicks apart.
 */
package app.login.impl.report;

import android.text.TextUtils;

import sdk.game.core.stats.applog.event.EventLogger;
import app.login.model.LoginResultBase.LoginType;

import java.util.Map;

public class LoginReport {

  public static String toReportType(String type) {
    if (TextUtils.isEmpty(type)) {
      return "";
    }

    // Matching ignores case, so "douyin_auth" matches DOUYIN_AUTH and yields "douyin". Both phone
    // labels give "mobile_phone", while the TOUTIAO_AUTH label and any unknown label fall through
    // to an empty string.
    if (type.toLowerCase().equals(LoginType.LOGIN_TYPE_GUEST.getLabel().toLowerCase())) {
      return "guest";
    } else if (type.toLowerCase().equals(LoginType.LOGIN_TYPE_DY.getLabel().toLowerCase())) {
      return "douyin";
    } else if (type.toLowerCase().equals(LoginType.LOGIN_TYPE_PHONE.getLabel().toLowerCase())
            || type.toLowerCase().equals(LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel().toLowerCase())) {
      return "mobile_phone";
    }

    return "";
  }

  public static void reportLaunchStart(Map<String, String> params) {
    EventLogger.logEvent("ohayoo_sdk_launch", params);
  }

  public static void reportLaunchEnd(Map<String, String> params) {
    EventLogger.logEvent("ohayoo_sdk_launch", params);
  }

  public static void reportLaunchResult(Map<String, String> params) {
    EventLogger.logEvent("ohayoo_sdk_launch", params);
  }

  /** Clicks on the login page (e.g. the agreement links), logged under the same event name. */
  public static void report(Map<String, String> params) {
    EventLogger.logEvent("ohayoo_sdk_launch", params);
  }
}
