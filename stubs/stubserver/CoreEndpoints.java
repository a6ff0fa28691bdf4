/*
 * Part of the stand-in server (see StubServer).
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class CoreEndpoints {
    static void register(StubServer server) {
        final SdkSettings settings = server.sdkSettings;
        // Whether the app must show its privacy policy before the SDK starts.
        server.handle("/sdk/privacy/check", request -> {
            if (isEmpty(request.param("app_id"))) {
                return StubServer.error(1001, "app_id missing");
            }
            return StubServer.success(new JSONObject().put("display", settings.privacyRequired));
        });
        // The SDK option config for the app.
        server.handle("/sdk/option", request -> {
            if (isEmpty(request.param("app_id"))) {
                return StubServer.error(1001, "app_id missing");
            }
            return StubServer.success(settings.optionConfig);
        });
        // The event log upload: the header with the events (or a debug event), as JSON.
        server.handle("/applog/upload", request -> {
            JSONObject upload;
            try {
                upload = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                return StubServer.error(1002, "malformed body");
            }
            if (upload.optJSONObject("header") == null
                    || (upload.optJSONArray("events") == null && upload.optJSONArray("debug") == null)) {
                return StubServer.error(1002, "header and events required");
            }
            server.eventUploads.add(upload);
            return StubServer.success(new JSONObject());
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
