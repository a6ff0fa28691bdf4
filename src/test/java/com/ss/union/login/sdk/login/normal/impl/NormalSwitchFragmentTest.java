/*
 * Checks the switch-account page. The third-party button returns a new user under the
 * switch_account result code with error code 0. Close returns the same result code with the
 * CANCEL_SWITCH value from LoginActionType as the error code.
 */
package com.ss.union.login.sdk.login.normal.impl;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ss.union.game.sdk.TestSdk;
import com.ss.union.login.sdk.activity.LoginScreen;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ext.game.base.login.core.action.LoginActionType;

@RunWith(RobolectricTestRunner.class)
public class NormalSwitchFragmentTest {

    @Test
    public void thirdPartySwitchReturnsTheNewUserAndCloseReturnsCancelSwitch() {
        TestSdk.startSdk();
        LoginScreen screen = new LoginScreen(MobileActivity.PAGE_SWITCH);
        screen.click("lg_btn_auth_login");
        Intent result = screen.result();
        assertEquals("switch_account", result.getStringExtra("result_code"));
        assertEquals(0, result.getIntExtra("error_code", -1));
        User user = (User) result.getSerializableExtra("user");
        // The login type is checked on the server's account for the returned user id, confirming
        // the account came from the third-party route.
        assertEquals("DOUYIN_AUTH", TestSdk.server().accounts.byUserId(user.userId).loginType);

        screen = new LoginScreen(MobileActivity.PAGE_SWITCH);
        screen.click("lg_btn_close");
        result = screen.result();
        assertEquals("switch_account", result.getStringExtra("result_code"));
        assertEquals(LoginActionType.CANCEL_SWITCH.getValue(), result.getIntExtra("error_code", 0));
    }
}
