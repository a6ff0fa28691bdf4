/*
 * Stand-in for the ad SDK (outside code): the entry point that hands out the ad manager.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final AdManager MANAGER = new AdManager();

    public static AdManager getAdManager() {
        return MANAGER;
    }
}
