package com.ss.union.gamecommon.util;

import android.content.Context;

import com.ss.union.gamecommon.app.GameCommonApp;

/**
 * Looks resources up by type and name in the app's package (the context GameCommonApp keeps).
 * The type "" stands for view ids ("id").
 */
public class ResourceHelper {
    private static final ResourceHelper INSTANCE = new ResourceHelper();

    public static ResourceHelper getInstance() {
        return INSTANCE;
    }

    public int getId(String type, String name) {
        return getIdentifier(type, name);
    }

    public int getIdentifier(String type, String name) {
        Context context = GameCommonApp.getContext();
        return context.getResources().getIdentifier(name, type.isEmpty() ? "id" : type,
                context.getPackageName());
    }

    public int getLayoutId(String name) {
        return getIdentifier("layout", name);
    }

    public String getString(String name) {
        return GameCommonApp.getContext().getString(getIdentifier("string", name));
    }
}
