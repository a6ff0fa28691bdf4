/*
 * Keeps one count per share video id in private shared preferences, behind a process-wide instance
 * that is created on the first request.
 */
package lib.game.core.share.store.counter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How many times each share video has been shown, stored per video id.
 */
public class ShareCounter {
    private static ShareCounter instance;
    private final SharedPreferences preferences;

    private ShareCounter(Context context) {
        // The application context is kept instead of the caller's, so the singleton does not hold
        // on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("lg_share_counter", Context.MODE_PRIVATE);
    }

    public static synchronized ShareCounter getInstance(Context context) {
        if (instance == null) {
            instance = new ShareCounter(context);
        }
        return instance;
    }

    /**
     * The id becomes the key, so video 7 is stored under "7" and any earlier count is overwritten;
     * apply() writes in the background.
     */
    public void updateCount(int videoId, int count) {
        preferences.edit().putInt(String.valueOf(videoId), count).apply();
    }
}
