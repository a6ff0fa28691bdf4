package lightgame.sdk.core.login.account.visitor.check.util;

import com.ss.union.login.sdk.model.User;

import app.login.model.LoginResultBase.LoginType;

/**
 * The guest reminder: a guest account not bound to anything is lost with the device, so the user is
 * told before the result goes back.
 */
public class LoginUtils {
    private static final int PROMPT_LOGIN = 1;
    private static final int PROMPT_SWITCH = 2;

    public static boolean needsPrompt(User user) {
        return user != null && LoginType.LOGIN_TYPE_GUEST.getLabel().equals(user.loginType) && !user.isBound;
    }

    public static int getPromptType(String resultCode) {
        return "switch_account".equals(resultCode) ? PROMPT_SWITCH : PROMPT_LOGIN;
    }
}
