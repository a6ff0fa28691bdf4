/*
 * Checks that a third-party login for an account flagged to show real-name verification stops on
 * LGRealNameAuthFragment before the login result is returned. The verify helper fills the name and
 * ID fields, found by resource name, and then submits. The server refuses the first ID number, and
 * the refusal is shown as a toast. The second number passes, so the result carries a verified User
 * and the server's account record is marked verified.
 */
package com.ss.union.login.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdkPrefs;
import com.ss.union.game.sdk.TestSdk;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.activity.LoginScreen;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LGRealNameAuthFragmentTest {

    private static void verify(LoginScreen screen, String name, String idNumber) {
        ResourceHelper resources = ResourceHelper.getInstance();
        ((TextView) screen.activity.findViewById(resources.getId("id", "lg_real_name_input"))).setText(name);
        ((TextView) screen.activity.findViewById(resources.getId("id", "lg_id_number_input"))).setText(idNumber);
        screen.click("lg_real_name_submit");
    }

    @Test
    public void anAccountThatMustVerifyPassesTheRealNamePageBeforeItsResultGoesBack() {
        TestSdk.startSdk();
        // Set before the screen opens, so the flow sees the flag when it picks the page that
        // follows the auth login.
        GameSdkPrefs.getInstance().setAccountShowRealName(true);
        LoginScreen screen = new LoginScreen(MobileActivity.PAGE_LOGIN);
        screen.click("lg_btn_auth_login");
        // The real-name page replaces the login page in the content container, and it appears only
        // after the auth login's reply, hence the wait.
        TestSdk.waitFor("the real-name page", () -> screen.activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content) instanceof LGRealNameAuthFragment);

        verify(screen, "Zhang San", "110105194912310021");
        // Waiting on the latest toast ensures the second submission is made only after the reply
        // to the first has been shown.
        TestSdk.waitFor("the server's refusal", () -> "name or id number invalid".equals(ShadowToast.getTextOfLatestToast()));
        // Only the last character differs from the refused number.
        verify(screen, "Zhang San", "11010519491231002X");
        Intent result = screen.result();
        assertEquals("login", result.getStringExtra("result_code"));
        User user = (User) result.getSerializableExtra("user");
        assertTrue(user.isVerified);
        assertTrue(TestSdk.server().accounts.byUserId(user.userId).verified);
    }
}
