/*
 * Stand-in for the outside device-identifier (OAID) library's entry class, which GameSdkInitializer
 * loads before the SDK starts. Here there is no native library to load.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
