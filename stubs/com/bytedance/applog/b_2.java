/*
 * Stand-in for the analytics SDK's id listener: the callbacks AppLogManager overrides.
 */
package com.bytedance.applog;

import org.json.JSONObject;

public interface b_2 {
    void onAbVidsChange(String vids, String extVids);

    void onIdLoaded(String did, String iid, String ssid);

    void onRemoteAbConfigGet(boolean isNewUser, JSONObject config);

    void onRemoteConfigGet(boolean isNewUser, JSONObject config);

    void onRemoteIdGet(boolean hasDeviceChanged, String oldDeviceId, String deviceId, String oldInstId,
                       String instId, String oldSsId, String ssId);
}
