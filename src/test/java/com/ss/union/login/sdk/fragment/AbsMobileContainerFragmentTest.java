/*
 * Drives the login page of MobileActivity through LoginScreen under Robolectric to check behaviour
 * shared by the mobile container pages. The agreement and privacy links must put a BrowserFragment
 * in android.R.id.content whose WebView loaded the matching AgreementUrls address. The browser's
 * back button and the system back key must both bring the login fragment back. The other tests
 * call updateBottomMargin and showLoading on the current AbsMobileFragment directly and check the
 * layout margin and how long the dialog lasts.
 */
package com.ss.union.login.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ss.union.game.sdk.TestSdk;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.activity.LoginScreen;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.login.normal.impl.NormalLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.login.AgreementUrls;

@RunWith(RobolectricTestRunner.class)
public class AbsMobileContainerFragmentTest {

    /**
     * The page on show is whatever fragment currently sits in the content container, so it is
     * looked up again after each navigation rather than kept in a variable.
     */
    private static Fragment page(LoginScreen screen) {
        return screen.activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Clicks a view found by its resource name, then expects the content container to hold a
     * BrowserFragment whose WebView last loaded exactly the given URL.
     */
    private static void assertLinkOpens(LoginScreen screen, String link, String url) {
        screen.click(link);
        Fragment browser = page(screen);
        assertTrue(browser instanceof BrowserFragment);
        // The WebView id is resolved by name through ResourceHelper at run time, and the shadow
        // reports the last URL the browser asked to load without any page being fetched.
        WebView web = browser.getView().findViewById(ResourceHelper.getInstance().getId("id", "lg_web_view"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirPagesAndBackReturnsToTheLoginPage() {
        TestSdk.startSdk();
        LoginScreen screen = new LoginScreen(MobileActivity.PAGE_LOGIN);
        assertLinkOpens(screen, "lg_tv_login_user_agreement", AgreementUrls.getUserAgreementUrl());
        screen.click("lg_browser_back");
        assertTrue(page(screen) instanceof NormalLoginFragment);
        assertLinkOpens(screen, "lg_tv_login_privacy_policy", AgreementUrls.getPrivacyPolicyUrl());

        screen.activity.onBackPressed();
        // Draining the main looper lets any work posted by the back press finish before the page
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(screen) instanceof NormalLoginFragment);
        // The login page limits the back key: only its close button ends the screen.
        screen.activity.onBackPressed();
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void keyboardHeightInPixelsBecomesTheBottomMarginAsItIs() {
        TestSdk.startSdk();
        LoginScreen screen = new LoginScreen(MobileActivity.PAGE_LOGIN);
        FrameLayout anchor = new FrameLayout(screen.activity);
        // A 1 by 1 MarginLayoutParams starts with a zero bottom margin, so the value read back can
        // only come from updateBottomMargin. Under the xhdpi qualifier one dp is two pixels, so
        // treating 300 as dp would have given 600.
        anchor.setLayoutParams(new ViewGroup.MarginLayoutParams(1, 1));
        ((AbsMobileFragment) page(screen)).updateBottomMargin(300, anchor);
        assertEquals(300, ((ViewGroup.MarginLayoutParams) anchor.getLayoutParams()).bottomMargin);
    }

    @Test
    public void destroyingThePageViewDismissesItsLoadingDialog() {
        TestSdk.startSdk();
        LoginScreen screen = new LoginScreen(MobileActivity.PAGE_LOGIN);
        AbsMobileFragment login = (AbsMobileFragment) page(screen);
        ProgressDialog loading = login.showLoading();
        assertTrue(loading.isShowing());
        // commitNow removes the fragment synchronously, so its view is already destroyed when the
        // dialog is checked on the next line.
        screen.activity.getSupportFragmentManager().beginTransaction().remove(login).commitNow();
        assertFalse(loading.isShowing());
    }
}
