package lightgame.sdk.core.common.manager;

import android.app.Activity;
import android.os.Bundle;

import com.ss.union.game.sdk.GameSdkPrefs;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.fragment.LGRealNameAuthFragment;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.debug.DebugLog;

/**
 * The SDK's hub between its screens and the stored user.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();

    public static SdkManager getInstance() {
        return instance;
    }

    /** Called by LoginAppData whenever the current user was updated. */
    public void onUserUpdated() {
        DebugLog.d("SdkManager", "user updated");
    }

    /**
     * Takes a login result over when the account must pass real-name verification first (the app
     * asks for it and the user is not verified): the login screen shows the verification page,
     * which returns result afterwards. False when the caller should return the result itself.
     */
    public boolean handleLoginResult(Activity activity, User user, Bundle result, boolean verifyIfNeeded) {
        if (!verifyIfNeeded || user.isVerified || !(activity instanceof MobileActivity)
                || !GameSdkPrefs.getInstance().isAccountShowRealName()) {
            return false;
        }
        ((MobileActivity) activity).switchFragment(LGRealNameAuthFragment.newInstance(result), true);
        return true;
    }

    /** Closes the screen after an error it cannot go on from. */
    public void handleError(Activity activity) {
        DebugLog.d("SdkManager", "closing " + activity + " after an error");
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
