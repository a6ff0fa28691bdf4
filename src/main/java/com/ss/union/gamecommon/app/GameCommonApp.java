package com.ss.union.gamecommon.app;

import android.content.Context;

/** Keeps the application context for the common utilities (ResourceHelper, SdkConfig). */
public class GameCommonApp {
    private static volatile Context context;

    public static void init(Context context) {
        GameCommonApp.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
