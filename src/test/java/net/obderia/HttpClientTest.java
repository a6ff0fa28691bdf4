/*
 * Robolectric tests of HttpClient against the stub server: a form request with its common
 * parameters, how HTTP and connection errors reach the callback, and gzip compression of request
 * bodies. setUp starts the SDK and, once per class load, adds an endpoint that answers with the
 * parameters it received, as JSON. The request helper blocks until the callback has filled either
 * field of Result.
 */
package net.obderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.applog.a_2;
import com.ss.union.game.sdk.TestSdk;
import com.ss.union.gamecommon.util.NetworkUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * Static, so the echo endpoint is registered at most once per class load, even though setUp
     * runs before each test.
     */
    private static boolean registered;

    static class Result implements HttpCallback {
        /**
         * Volatile because the callback may run on another thread while the test thread polls
         * these fields.
         */
        volatile String body;
        volatile ApiException error;

        @Override
        public void onSuccess(String body) {
            this.body = body;
        }

        @Override
        public void onFailure(ApiException e) {
            error = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSdk.startSdk();
        if (!registered) {
            // A test endpoint echoing the parameters it received.
            TestSdk.server().handle("/test/params", request -> new StubServer.Reply(200, "application/json",
                    new JSONObject(request.params).toString().getBytes(StandardCharsets.UTF_8)));
            registered = true;
        }
    }

    private Result request(String url, List<BasicNameValue> params) {
        Result result = new Result();
        HttpClient.getInstance().request(url, params, result);
        // Either field being set ends the wait, so success and failure both return here.
        TestSdk.waitFor("http result", () -> result.body != null || result.error != null);
        return result;
    }

    @Test
    public void formPostCarriesCommonParamsAndBodyReachesOnSuccess() throws Exception {
        List<BasicNameValue> params = new ArrayList<>();
        params.add(new BasicNameValue("name", "a b"));
        // The echo holds the form's own field plus the parameters HttpClient adds to every
        // request; the value "a b" checks that the space survives form encoding.
        JSONObject echo = new JSONObject(request(TestSdk.server().baseUrl() + "/test/params", params).body);
        assertEquals("a b", echo.getString("name"));
        assertEquals(TestSdk.APP_ID, echo.getString("app_id"));
        assertEquals(a_2.g(), echo.getString("device_id"));
        assertEquals("android", echo.getString("os"));
    }

    @Test
    public void httpStatusAndIoErrorsReachOnFailureWithTheirCode() {
        // A failed HTTP status is passed on as the error code, here 404 for a path with no
        // handler.
        assertEquals(404, request(TestSdk.server().baseUrl() + "/test/unknown", new ArrayList<>()).error.getCode());
        // Nothing listens on port 1: connection refused.
        assertEquals(-1, request("http://127.0.0.1:1/x", new ArrayList<>()).error.getCode());
    }

    @Test
    public void gzipTypedBodiesAreSentCompressed() throws Exception {
        String json = "{\"events\":[1,2,3]}";
        // The request is built by hand and sent through the underlying OkHttp client, so the
        // compression comes from the client itself and not from HttpClient.request.
        Request request = new Request.Builder().url(TestSdk.server().baseUrl() + "/test/params")
                .post(RequestBody.create(json, NetworkUtils.GZIP_MEDIA_TYPE)).build();
        try (Response response = HttpClient.getInstance().getClient().newCall(request).execute()) {
            assertTrue(response.isSuccessful());
        }
        List<StubServer.Request> received = TestSdk.server().received;
        // The last logged request is this one, because execute returned before the log is read.
        StubServer.Request last = received.get(received.size() - 1);
        assertEquals("gzip", last.headers.get("Content-Encoding").get(0));
        // The header shows the body went out compressed, while the server's decoded body equals
        // the plain JSON.
        assertEquals(json, new String(last.body, StandardCharsets.UTF_8));
    }
}
