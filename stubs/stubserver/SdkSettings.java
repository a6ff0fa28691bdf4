/*
 * Part of the stand-in server (see StubServer): the SDK settings it answers (CoreEndpoints).
 * Tests may change them for another answer.
 */
package stubserver;

import org.json.JSONObject;

public class SdkSettings {
    /** Whether apps must show the privacy policy before the SDK starts. */
    public volatile boolean privacyRequired = true;
    /** The SDK option config: age groups, real-name state, real-name video and splash ad config. */
    public volatile JSONObject optionConfig;

    SdkSettings() {
        try {
            optionConfig = new JSONObject()
                    .put("primary_age_group", "ADULT")
                    .put("secondary_age_group", "TEEN")
                    .put("real_name", new JSONObject().put("status", false).put("code", 0).put("msg", "not verified"))
                    .put("real_name_video_config", new JSONObject().put("enable", true)
                            .put("video_url", "/material/real_name_guide.mp4"))
                    .put("splash_ad_config", new JSONObject().put("enable", false).put("code_id", "splash_1"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
