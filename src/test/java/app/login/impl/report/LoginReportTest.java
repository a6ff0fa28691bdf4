/*
 * Checks LoginReport's mapping from login types to report names, and that a reported launch click
 * reaches the stub server's event uploads. The mapping ignores case, folds some variants into one
 * name and gives an empty string for unknown or null types. The upload test forces a connected
 * wifi network, starts the SDK and polls the received uploads for the event.
 */
package app.login.impl.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ss.union.game.sdk.TestSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoginReportTest {
    @Test
    public void typesMapIgnoringCase() {
        assertEquals("guest", LoginReport.toReportType("Guest"));
        // A type with a suffix maps to the same name as its base, and two different phone types
        // both give "mobile_phone".
        assertEquals("douyin", LoginReport.toReportType("douyin_auth"));
        assertEquals("mobile_phone", LoginReport.toReportType("MOBILE_PHONE"));
        assertEquals("mobile_phone", LoginReport.toReportType("app_cloud_mobile"));
        // Types outside the mapping, and null, give an empty string rather than an exception.
        assertEquals("", LoginReport.toReportType("TOUTIAO_AUTH"));
        assertEquals("", LoginReport.toReportType(null));
    }

    @Test
    public void reportsReachTheEventLog() {
        // Events are uploaded at once on wifi.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TestSdk.startSdk();
        // The single key/value pair is expected back among the event's extra fields.
        LoginReport.report(Collections.singletonMap("launch_click", "user_agreement"));
        // Searches every upload's events array for one with the launch tag whose extra holds
        // launch_click = user_agreement. Uploads without an events array are skipped by the null
        // check in the loop condition.
        TestSdk.waitFor("login report uploaded", () -> TestSdk.server().eventUploads.stream().anyMatch(upload -> {
            JSONArray events = upload.optJSONArray("events");
            for (int i = 0; events != null && i < events.length(); i++) {
                JSONObject event = events.optJSONObject(i);
                JSONObject extra = event.optJSONObject("extra");
                if ("ohayoo_sdk_launch".equals(event.optString("tag"))
                        && extra != null && "user_agreement".equals(extra.optString("launch_click"))) {
                    return true;
                }
            }
            return false;
        }));
    }
}
