/*
 * Checks the guest, third-party and close buttons of the login page. A guest login is stored both
 * on the server and as the LoginAppData login record. After TestSdk.startSdk runs again, a second
 * guest login returns the same user id. Once the server's token for that user is replaced, the
 * next guest login yields a different user, whose id becomes the stored record. The third-party
 * login stores its user and a scope containing video.create in the SDK preferences.
 */
package com.ss.union.login.sdk.login.normal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.TestSdk;
import com.ss.union.login.sdk.activity.LoginScreen;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import login.appdata.LoginAppData;

@RunWith(RobolectricTestRunner.class)
public class NormalLoginFragmentTest {

    private static User guestLogin() {
        LoginScreen screen = new LoginScreen(MobileActivity.PAGE_LOGIN);
        screen.click("lg_btn_guest_login");
        screen.confirmPrompt();
        Intent result = screen.result();
        assertEquals("login", result.getStringExtra("result_code"));
        assertEquals(0, result.getIntExtra("error_code", -1));
        return (User) result.getSerializableExtra("user");
    }

    @Test
    public void guestLoginIsSavedForAutoLoginAndARejectedTokenFallsBackToANewGuest() {
        TestSdk.startSdk();
        User guest = guestLogin();
        assertEquals("GUEST", guest.loginType);
        // The token the client received must match the one the server holds for that user, which
        // the later token change depends on.
        assertEquals(guest.token, TestSdk.server().accounts.byUserId(guest.userId).token);
        assertEquals(guest.userId, LoginAppData.getInstance().getLoginRecord(RuntimeEnvironment.getApplication()).user.userId);

        // startSdk is called again before the second guest login, and the saved record must
        // survive it for the same user id to come back.
        TestSdk.startSdk();
        assertEquals(guest.userId, guestLogin().userId);

        // With the server's token changed, the client's saved token no longer matches, so the next
        // guest login cannot resume and a new guest is created.
        TestSdk.server().accounts.byUserId(guest.userId).token = "revoked";
        User next = guestLogin();
        assertNotEquals(guest.userId, next.userId);
        assertEquals(next.userId, LoginAppData.getInstance().getLoginRecord(RuntimeEnvironment.getApplication()).user.userId);
    }

    @Test
    public void thirdPartyLoginReturnsItsUserAndCloseReturnsCancel() {
        TestSdk.startSdk();
        LoginScreen screen = new LoginScreen(MobileActivity.PAGE_LOGIN);
        screen.click("lg_btn_auth_login");
        Intent result = screen.result();
        User user = (User) result.getSerializableExtra("user");
        assertEquals("DOUYIN_AUTH", user.loginType);
        assertEquals(user.userId, LoginAppData.getInstance().getUser().userId);
        assertTrue(GameSdk.getInstance().getPreferences().getString("third_party_scope", "").contains("video.create"));

        screen = new LoginScreen(MobileActivity.PAGE_LOGIN);
        screen.click("lg_btn_close");
        result = screen.result();
        assertEquals("login", result.getStringExtra("result_code"));
        // Close still reports under the login result code, carrying -1004 as its error code.
        assertEquals(-1004, result.getIntExtra("error_code", 0));
    }
}
