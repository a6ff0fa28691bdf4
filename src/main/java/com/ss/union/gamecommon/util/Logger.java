/*
 * Filters log calls by one shared threshold before passing them to android.util.Log.
 */
package com.ss.union.gamecommon.util;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log: only messages at or above the level set are written.
 */
public class Logger {
    /**
     * Starts at WARN, so debug and info write nothing until setLevel lowers it; Log priorities
     * rise from DEBUG to ERROR, hence the level <= priority checks.
     */
    private static volatile int level = Log.WARN;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static boolean isDebug() {
        return level <= Log.DEBUG;
    }

    public static void debug(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    /**
     * Delegates to info with no throwable.
     */
    public static void i(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        if (level <= Log.INFO) {
            Log.i(tag, msg, t);
        }
    }

    public static void warn(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }
}
