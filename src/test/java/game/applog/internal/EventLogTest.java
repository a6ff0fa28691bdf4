/*
 * Checks event logging end to end. Events given to EventLogger or SdkAppLog are stored through the
 * DatabaseHelper download DAO and sent to the server, whose eventUploads list each test searches
 * by event label. Each test runs on a simulated wifi connection set up beforehand. The tests cover
 * the upload header and event fields, ad events, and events logged before device ids exist under a
 * second app id. They also cover a failed upload whose stored event goes out with a later one,
 * made by pointing the static AgreementUrls.EVENT_UPLOAD_URL at a local socket and restoring it
 * afterwards.
 */
package game.applog.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bytedance.applog.a_2;
import com.ss.union.game.sdk.TestSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import app.login.AgreementUrls;
import sdk.game.core.module.storage.db.DatabaseHelper;
import sdk.game.core.stats.applog.event.EventLogger;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Events are uploaded at once only on wifi. */
    @Before
    public void useWifi() {
        // ShadowNetworkInfo builds a connected wifi NetworkInfo with subtype 0 and availability
        // true, which becomes the active network.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The accepted upload holding the event with this label, or null. */
    private static JSONObject uploadOf(String label) {
        // Scans uploads in the order the server received them and returns the first one that holds
        // the label.
        for (JSONObject upload : TestSdk.server().eventUploads) {
            if (eventIn(upload, label) != null) {
                return upload;
            }
        }
        return null;
    }

    private static JSONObject eventIn(JSONObject upload, String label) {
        JSONArray events = upload.optJSONArray("events");
        // A missing events array ends the loop at once, so such an upload yields null.
        for (int i = 0; events != null && i < events.length(); i++) {
            if (label.equals(events.optJSONObject(i).optString("label"))) {
                return events.optJSONObject(i);
            }
        }
        return null;
    }

    /** Logged events are stored, then uploaded with the header; events before start-up are dropped. */
    @Test
    public void eventsAreStoredThenUploadedWithTheHeader() throws Exception {
        // The event is logged between reset and startSdk, before start-up, so it is the one that
        // must never be uploaded.
        TestSdk.reset();
        EventLogger.logEvent("Light_GAME", "job14", "before_start");
        TestSdk.startSdk();
        SdkAppLog log = SdkAppLog.getInstance();
        // Waiting for the device ids first means the events logged next are sent without waiting
        // for the ids.
        TestSdk.waitFor("device ids", log::hasBdDid);
        // The header is added before the event is logged, so the upload's header must carry the
        // channel.
        log.addHeaders(Collections.singletonMap("channel", "test_channel"));

        // The two numbers and the method name come back as value, ext_value and extra.method,
        // which the later assertions check one by one.
        EventLogger.logMethodCodeEvent("Light_GAME", "job14", "after_start", "manual", 7, 6L);
        log.logDebugEvent(new JSONArray().put("debug_rule"));
        TestSdk.waitFor("event uploaded", () -> uploadOf("after_start") != null);
        // The debug array goes out in an upload of its own, found by its debug key rather than by
        // label.
        TestSdk.waitFor("debug event uploaded", () -> TestSdk.server().eventUploads.stream().anyMatch(u -> u.has("debug")));

        JSONObject upload = uploadOf("after_start");
        JSONObject header = upload.getJSONObject("header");
        assertEquals(TestSdk.APP_ID, header.getString("local_app_id"));
        assertEquals(a_2.g(), header.getString("bd_did"));
        assertEquals("test_channel", header.getString("channel"));
        assertEquals(app.getPackageName(), header.getString("package"));
        JSONObject event = eventIn(upload, "after_start");
        assertEquals("job14", event.getString("tag"));
        assertEquals(7, event.getLong("value"));
        assertEquals(6, event.getLong("ext_value"));
        assertEquals("manual", event.getJSONObject("extra").getString("method"));
        // The before-start event must appear in no upload, even after later uploads have gone out.
        assertNull(uploadOf("before_start"));
        assertEquals("debug_rule", TestSdk.server().eventUploads.stream().filter(u -> u.has("debug"))
                .findFirst().get().getJSONArray("debug").get(0));
        // Stored events are deleted after a successful upload, and the wait allows for that to
        // happen after the server has already seen them.
        TestSdk.waitFor("uploaded events deleted", () -> DatabaseHelper.getDownloadDao(app).queryEvents().isEmpty());
    }

    /** Ad events are not stored: each is uploaded on its own. */
    @Test
    public void adEventsAreUploadedWithoutBeingStored() throws Exception {
        TestSdk.startSdk();
        SdkAppLog log = SdkAppLog.getInstance();
        TestSdk.waitFor("device ids", log::hasBdDid);
        log.logEvent("Light_GAME", "ad", "ad_shown", 0, 0, true, null);
        // Waiting on the upload alone is enough here, since ad events skip storage.
        TestSdk.waitFor("ad event uploaded", () -> uploadOf("ad_shown") != null);
    }

    /** Events logged before the device ids arrive wait, and are flushed when the ids come. */
    @Test
    public void pendingEventsAreFlushedWhenIdsArrive() throws Exception {
        TestSdk.startSdk();
        // init with a new app id follows reset, so hasBdDid is still false when the event is
        // logged.
        TestSdk.reset();
        SdkAppLog log = SdkAppLog.init(app, "second_app");
        EventLogger.logEvent("Light_GAME", "job14", "pending");
        assertFalse(log.hasBdDid());

        TestSdk.waitFor("pending event uploaded", () -> uploadOf("pending") != null);
        JSONObject header = uploadOf("pending").getJSONObject("header");
        assertEquals("second_app", header.getString("local_app_id"));
        // The flushed event carries the device id that arrived after it was logged.
        assertEquals(a_2.g(), header.getString("bd_did"));
    }

    /** A failed upload leaves the events stored; a later upload takes them along. */
    @Test
    public void failedUploadKeepsTheEvents() throws Exception {
        TestSdk.startSdk();
        SdkAppLog log = SdkAppLog.getInstance();
        TestSdk.waitFor("device ids", log::hasBdDid);
        String url = AgreementUrls.EVENT_UPLOAD_URL;
        // Port 0 takes a free port on loopback, with a backlog of 1 for the one connection
        // expected.
        try (ServerSocket dead = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The timeout bounds accept, so the test fails after ten seconds instead of hanging if
            // no upload connects.
            dead.setSoTimeout(10_000);
            AgreementUrls.EVENT_UPLOAD_URL = "http://127.0.0.1:" + dead.getLocalPort() + "/applog/upload";
            EventLogger.logEvent("Light_GAME", "job14", "failed_once");
            // Accepting and closing at once ends the upload request with no HTTP response, so it
            // fails.
            dead.accept().close();
        } finally {
            // The upload URL is restored in finally, so later uploads and tests reach the server
            // again.
            AgreementUrls.EVENT_UPLOAD_URL = url;
        }
        assertNotNull(DatabaseHelper.getDownloadDao(app).queryEvents().stream()
                .filter(e -> "failed_once".equals(e.label)).findFirst().orElse(null));

        EventLogger.logEvent("Light_GAME", "job14", "next");
        // The next logged event is uploaded, and the stored failed event must go out by then too.
        TestSdk.waitFor("stored event uploaded later", () -> uploadOf("next") != null && uploadOf("failed_once") != null);
    }
}
