package lightgame.sdk.core.login.account.helper;

import android.content.res.Resources;

import com.ss.union.gamecommon.util.ResourceHelper;

import ext.game.sdk.common.context.AppContextHolder;

/**
 * The night theme uses a resource's variant named with "_dark", where one exists.
 */
public class ThemeUtil {
    public static int getThemedId(int id, boolean dark) {
        if (!dark) {
            return id;
        }
        Resources resources = AppContextHolder.getContext().getResources();
        int darkId = ResourceHelper.getInstance().getIdentifier(resources.getResourceTypeName(id),
                resources.getResourceEntryName(id) + "_dark");
        return darkId != 0 ? darkId : id;
    }
}
