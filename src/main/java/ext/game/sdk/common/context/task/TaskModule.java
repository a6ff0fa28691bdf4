package ext.game.sdk.common.context.task;

import android.content.Context;

import ext.game.sdk.common.context.AppContextHolder;

/** Start-up of the task module: its tasks reach the app through AppContextHolder. */
public class TaskModule {

    public static void init(Context context) {
        AppContextHolder.setContext(context);
    }
}
