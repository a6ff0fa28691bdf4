package com.ss.union.gamecommon.util;

import android.os.Build;

public class RomUtils {

    /** True on Xiaomi devices, which ship the MIUI ROM. */
    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
