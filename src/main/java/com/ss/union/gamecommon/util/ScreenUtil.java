package com.ss.union.gamecommon.util;

import android.content.Context;

public class ScreenUtil {

    /** What a screen asks of the activity showing it. */
    public interface ActionListener {
        boolean isFullScreen();

        boolean limitBackKeyCount();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
