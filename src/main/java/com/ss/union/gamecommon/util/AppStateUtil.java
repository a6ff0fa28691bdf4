/*
 * Tells whether the app's main process is in the foreground by scanning the running processes.
 */
package com.ss.union.gamecommon.util;

import android.app.ActivityManager;
import android.content.Context;

public class AppStateUtil {

    /** True when the app's main process runs in the foreground. */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            // Only the process named after the package counts; other processes of the app are
            // passed over, and no match gives false.
            if (context.getPackageName().equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
