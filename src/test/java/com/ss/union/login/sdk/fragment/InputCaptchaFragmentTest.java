/*
 * Checks the captcha step of a phone-number login against the server started by TestSdk. The
 * carrier line number is set on the shadow TelephonyManager and the phone-login button is clicked.
 * The test then waits for a fragment tagged captcha in the activity's fragment manager. It resends
 * the captcha, answers wrongly to get a fresh dialog, answers that one with the text it shows, and
 * reads the logged-in User from the activity's result.
 */
package com.ss.union.login.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ss.union.game.sdk.TestSdk;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.activity.LoginScreen;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputCaptchaFragmentTest {

    private static View view(InputCaptchaFragment dialog, String name) {
        return dialog.getView().findViewById(ResourceHelper.getInstance().getId("id", name));
    }

    private static String captcha(InputCaptchaFragment dialog) {
        return ((TextView) view(dialog, "lg_captcha_ticket")).getText().toString();
    }

    /** Waits for a captcha dialog other than the one given. */
    private static InputCaptchaFragment awaitDialog(LoginScreen screen, InputCaptchaFragment old) {
        // A one-element array lets the lambda passed to waitFor hand back the dialog it found,
        // since a lambda can only capture effectively final locals.
        InputCaptchaFragment[] dialog = new InputCaptchaFragment[1];
        TestSdk.waitFor("the captcha dialog", () -> {
            dialog[0] = (InputCaptchaFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("captcha");
            // The view must exist because the helpers find fields by id inside it. Comparing with
            // old by reference skips the wrongly answered dialog while it is still attached.
            return dialog[0] != null && dialog[0] != old && dialog[0].getView() != null;
        });
        return dialog[0];
    }

    private static void submit(InputCaptchaFragment dialog, String answer) {
        ((TextView) view(dialog, "lg_captcha_input")).setText(answer);
        LoginScreen.click(view(dialog, "lg_captcha_submit"));
    }

    @Test
    public void aFirstPhoneLoginAsksForACaptchaThatCanBeResentAndCompletesTheLogin() {
        TestSdk.startSdk();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Set before the login page opens, so the phone login reads this number.
        shadowOf(telephony).setLine1Number("13800138002");
        LoginScreen screen = new LoginScreen(MobileActivity.PAGE_LOGIN);
        screen.click("lg_btn_phone_login");
        InputCaptchaFragment dialog = awaitDialog(screen, null);

        String first = captcha(dialog);
        LoginScreen.click(view(dialog, "lg_captcha_resend"));
        // Only the shown ticket text changes on resend, so waiting until it differs confirms a new
        // captcha arrived in the same dialog.
        TestSdk.waitFor("another captcha", () -> !captcha(dialog).equals(first));

        // A wrong answer brings a new captcha dialog (1102); the right one logs in.
        submit(dialog, "0000");
        InputCaptchaFragment again = awaitDialog(screen, dialog);
        // The dialog shows its own ticket, so copying that text into the input gives the answer
        // the server expects.
        submit(again, captcha(again));
        // result() gives the Intent the activity finished with, and the user extra is a serialised
        // User.
        User user = (User) screen.result().getSerializableExtra("user");
        assertEquals("MOBILE_PHONE", user.loginType);
        assertEquals("13800138002", user.mobile);
    }
}
