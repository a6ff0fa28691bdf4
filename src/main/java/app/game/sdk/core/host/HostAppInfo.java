package app.game.sdk.core.host;

import android.content.Context;

/**
 * The host app as LoginAppData sees it: its application context.
 */
public class HostAppInfo {
    private final Context context;

    public HostAppInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
