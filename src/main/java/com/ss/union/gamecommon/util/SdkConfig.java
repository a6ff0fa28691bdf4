package com.ss.union.gamecommon.util;

import android.content.Context;
import android.os.UserManager;

import com.ss.union.gamecommon.app.GameCommonApp;

/** Device-level settings the SDK follows. */
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    /**
     * True when the device's user may not add or change accounts (a restricted profile or a
     * managed device): the SDK then offers no third-party sign-in and reads no signature.
     */
    public boolean isRestricted() {
        UserManager um = (UserManager) GameCommonApp.getContext().getSystemService(Context.USER_SERVICE);
        return um.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
    }
}
