/*
 * Checks binding a guest account to another login on the bind page of MobileActivity. guestLogin
 * first logs in as a guest and confirms its prompt, so every bind acts on that guest. bind opens
 * the bind page, clicks one option, checks the result code and returns the result Intent. The
 * third-party option succeeds once and keeps the guest's user id, and a repeat is refused with
 * 1201. Close yields -1004, and the phone option binds the number set on the shadow
 * TelephonyManager.
 */
package com.ss.union.login.sdk.login.normal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ss.union.game.sdk.TestSdk;
import com.ss.union.login.sdk.activity.LoginScreen;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NormalBindFragmentTest {

    private static User guestLogin() {
        LoginScreen screen = new LoginScreen(MobileActivity.PAGE_LOGIN);
        screen.click("lg_btn_guest_login");
        // Guest login shows a prompt that must be confirmed before the activity finishes with a
        // result.
        screen.confirmPrompt();
        return (User) screen.result().getSerializableExtra("user");
    }

    private static Intent bind(String option) {
        LoginScreen screen = new LoginScreen(MobileActivity.PAGE_BIND);
        screen.click(option);
        Intent result = screen.result();
        // Success, refusal and close all come back under this result code, so the helper checks it
        // once for every caller.
        assertEquals("visitor_bind", result.getStringExtra("result_code"));
        return result;
    }

    @Test
    public void bindingTheGuestToAThirdPartyAccountSucceedsOnceThenIsRefusedAndCancelReturnsCancel() {
        TestSdk.startSdk();
        User guest = guestLogin();

        Intent result = bind("lg_btn_auth_login");
        assertTrue(result.getBooleanExtra("success", false));
        assertEquals(0, result.getIntExtra("error_code", -1));
        User bound = (User) result.getSerializableExtra("user");
        // The bound user keeps the guest's id, so the guest account itself was upgraded rather
        // than a new one created.
        assertEquals(guest.userId, bound.userId);
        assertEquals("DOUYIN_AUTH", bound.loginType);

        // This third-party user has a game account now, so the server refuses a second bind.
        assertEquals(1201, bind("lg_btn_auth_login").getIntExtra("error_code", 0));
        assertEquals(-1004, bind("lg_btn_close").getIntExtra("error_code", 0));
    }

    @Test
    public void thePhoneOptionBindsTheGuestToTheCarrierNumber() {
        TestSdk.startSdk();
        User guest = guestLogin();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Set after the guest login and before the bind page opens, so the phone option reads this
        // number when it binds.
        shadowOf(telephony).setLine1Number("13800138001");

        User bound = (User) bind("lg_btn_phone_login").getSerializableExtra("user");
        assertEquals(guest.userId, bound.userId);
        assertEquals("13800138001", bound.mobile);
        assertEquals("APP_CLOUD_MOBILE", bound.loginType);
    }
}
