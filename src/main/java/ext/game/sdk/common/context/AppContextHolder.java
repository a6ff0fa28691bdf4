/*
 * Keeps the application context of what setContext gets, volatile so other threads see it;
 * getContext is null before.
 */
package ext.game.sdk.common.context;

import android.content.Context;

/** The application context, set at start-up. */
public class AppContextHolder {
    private static volatile Context context;

    public static void setContext(Context context) {
        AppContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
