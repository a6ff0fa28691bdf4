/*
 * Stand-in for the ad SDK (outside code): creates the loaders that fetch ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class AdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
