/*
 * Runs a caller-defined API through ApiManager against an echo endpoint on the shared stub server.
 * The tests cover GET and POST success, a server error code, the no-network code and cancellation.
 * EchoApi creates the response object and parses the echoed data, while Handler records whichever
 * callback arrives and on which thread. call() registers a request and waits until
 * Handler.response is set, which happens on both success and error. The endpoint is registered
 * once, guarded by the static registered flag, because the server outlives each test.
 */
package api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ss.union.game.sdk.TestSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import api.request.handler.ResponseHandler;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseApiTest {
    private static boolean registered;

    /** A caller's API: its response data is what the server echoes back. */
    static class EchoApi extends BaseApi<ApiResponse<String>> {
        EchoApi(Context context, ApiRequest request, ResponseHandler<ApiResponse<String>> handler) {
            super(context, request, handler);
        }

        @Override
        protected ApiResponse<String> createResponse() {
            return new ApiResponse<>(0);
        }

        @Override
        protected void parseData(JSONObject result, JSONObject data) {
            // Produces "METHOD:name", for example "GET:a", so the tests see both the HTTP method
            // the server received and the name parameter it was sent.
            response.data = data.optString("method") + ":" + data.optString("name");
        }

        @Override
        public void onResult(ApiResponse<String> response) {
        }

        @Override
        protected void onFailed(JSONObject result, JSONObject data) {
        }
    }

    static class Handler extends ResponseHandler<ApiResponse<String>> {
        /**
         * volatile because the result can be written on another thread than the polling test. It
         * is written last in onError, after code and onMain, so once it is non-null the other
         * fields are already set.
         */
        volatile ApiResponse<String> response;
        int code;
        boolean onMain;

        @Override
        public void onSuccess(ApiResponse<String> response) {
            onError(response, 0); // recorded the same way, with code 0
        }

        @Override
        public void onError(ApiResponse<String> response, int code) {
            this.code = code;
            // Captures whether the callback ran on the main looper, which the success test
            // asserts.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            this.response = response;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSdk.startSdk();
        if (!registered) {
            // A test endpoint: echoes method and name, or refuses with the "fail" code it is sent.
            TestSdk.server().handle("/test/echo", request -> {
                // For fail=1234 the body has message "error" and data.error_code 1234, which the
                // error test expects as handler.code, with "refused" as the response message;
                // without the parameter the message is "success".
                String fail = request.param("fail");
                JSONObject body = fail != null
                        ? new JSONObject().put("message", "error").put("data", new JSONObject()
                                .put("error_code", Integer.parseInt(fail)).put("error_msg", "refused"))
                        : new JSONObject().put("message", "success").put("data", new JSONObject()
                                .put("method", request.method).put("name", request.param("name")));
                return new StubServer.Reply(200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
            });
            registered = true;
        }
    }

    private Handler call(String method, Map<String, String> params) {
        Handler handler = new Handler();
        // A fresh ApiManager is used for each call; registering the API is what starts the
        // request.
        new ApiManager().register(new EchoApi(app,
                new ApiRequest(TestSdk.server().baseUrl() + "/test/echo", method, params), handler));
        // Waits on response, which both onSuccess and onError set, so a failed request returns
        // here instead of timing out.
        TestSdk.waitFor("api result", () -> handler.response != null);
        return handler;
    }

    @Test
    public void getAndPostReachTheServerAndSuccessReachesOnSuccessOnMainThread() {
        Handler get = call("get", Map.of("name", "a"));
        assertTrue(get.response.success);
        assertTrue(get.onMain);
        assertEquals("GET:a", get.response.data);
        // The second call uses the same endpoint with POST; the echoed method shows which one the
        // server saw.
        assertEquals("POST:b", call("post", Map.of("name", "b")).response.data);
    }

    @Test
    public void errorJsonReachesOnErrorWithServerCode() {
        Handler handler = call("post", Map.of("fail", "1234"));
        assertFalse(handler.response.success);
        assertEquals(1234, handler.code);
        assertEquals("refused", handler.response.message);
    }

    @Test
    public void noNetworkGivesMinus12() {
        // Makes the shadowed ConnectivityManager report a disconnected wifi network, after which
        // the call must end with code -12 and a non-empty message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        Handler handler = call("get", Map.of("name", "a"));
        assertEquals(-12, handler.code);
        assertFalse(handler.response.message.isEmpty());
    }

    @Test
    public void cancelAllDropsTheResult() {
        Handler handler = new Handler();
        ApiManager manager = new ApiManager();
        manager.register(new EchoApi(app, new ApiRequest(TestSdk.server().baseUrl() + "/test/echo", "get",
                Map.of("name", "a")), handler));
        // Cancels straight after registering; waiting a full second and still finding response
        // null shows that neither callback ran.
        manager.cancelAll();
        long end = System.currentTimeMillis() + 1000;
        TestSdk.waitFor("a second", () -> System.currentTimeMillis() > end);
        assertNull(handler.response);
    }
}
