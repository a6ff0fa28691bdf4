package login.appdata;

import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The open ids of the users seen in this process.
 */
public class OpenIdCache {
    private static final Set<String> openIds = new CopyOnWriteArraySet<>();

    public static void put(String openId) {
        if (!TextUtils.isEmpty(openId)) {
            openIds.add(openId);
        }
    }
}
