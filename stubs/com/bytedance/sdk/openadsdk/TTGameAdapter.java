/*
 * Stand-in for the ad SDK (outside code): the adapter that is told the device id.
 */
package com.bytedance.sdk.openadsdk;

public class TTGameAdapter {
    private static volatile String did;

    public static void setDid(String deviceId) {
        did = deviceId;
    }
}
