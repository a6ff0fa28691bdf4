package app.game.sdk.core.host.init;

import android.content.Context;

import com.ss.union.gamecommon.app.GameCommonApp;

/**
 * Sets up the components LoginAppData's user store uses (the common utilities' context).
 */
public class SdkInitializer {
    public static void init(Context context) {
        GameCommonApp.init(context.getApplicationContext());
    }
}
