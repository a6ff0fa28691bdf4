/*
 * Drives GameSdkInitializer through its start-up flow as a host would. init starts InitActivity,
 * which shows the privacy screen when needed and then the permission screen, after which GameSdk
 * becomes initialised. Each test resets the singletons first, and tearDown restores the server's
 * privacyRequired flag because the stub server is shared. nextStarted, answer and click play the
 * system's part: they take the next InitActivity intent, open its screen and answer its permission
 * request, or tap a view by resource name.
 */
package com.ss.union.game.sdk;

import static com.ss.union.game.sdk.TestSdk.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ss.union.sdk.init.InitActivity;
import com.ss.union.sdk.init.fragment.PermissionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import game.applog.internal.GameSdkConfig;
import login.appdata.LoginAppData;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameSdkInitializerTest {
    private Application app;

    @Before
    public void setUp() {
        TestSdk.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The stub server outlives the test, so a test that turns the privacy check off must not
        // leave it off for the next one.
        server().sdkSettings.privacyRequired = true;
    }

    @Test
    public void firstStartWalksPrivacyAndPermissionsThenSecondStartSkipsPrivacy() {
        init();
        // The first start shows the privacy screen. The permission provider is set before
        // agreeing, so the list it returns is what the next screen asks for.
        InitActivity privacy = Robolectric.buildActivity(InitActivity.class, nextStarted()).setup().get();
        GameSdkInitializer.getInstance().setPermissionProvider(
                () -> Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION"));
        click(privacy, "lg_privacy_agree");
        assertTrue(privacy.isFinishing());

        // Agreeing finishes the privacy screen and starts a new InitActivity that carries the
        // permissions extra.
        Intent request = nextStarted();
        String[] asked = request.getStringArrayExtra("permissions");
        assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION"),
                Arrays.asList(asked));
        // Grants the first permission and denies the second; the screen must be finishing after
        // the answer.
        assertTrue(answer(request, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED).isFinishing());

        TestSdk.waitFor("GameSdk initialised", GameSdk::isInitialized);
        assertEquals(TestSdk.APP_ID, GameSdk.getInstance().getAppId());
        assertTrue(LoginAppData.isInitialized());
        // A successful start stores age group "ADULT", and an option errno of 0 in
        // game_applog_stats.
        assertEquals("ADULT", GameSdkPrefs.getInstance().getPrimaryAgeGroup());
        assertEquals(0, app.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE)
                .getInt("key_option_errno", -1));

        // A second run: the stored agreement skips the privacy check; the default list is asked.
        TestSdk.reset();
        // Counts the privacy checks so far, so the second run can be shown to add none.
        int checks = requests("/sdk/privacy/check");
        init();
        Intent second = nextStarted();
        assertFalse(second.getBooleanExtra("privacy", true));
        // No provider is set after this reset, and the list of five permissions that is then asked
        // is the default one.
        assertEquals(5, second.getStringArrayExtra("permissions").length);
        assertEquals(checks, requests("/sdk/privacy/check"));
    }

    @Test
    public void disagreeingLeavesTheSdkStoppedAndAsksAgainNextTime() {
        init();
        InitActivity privacy = Robolectric.buildActivity(InitActivity.class, nextStarted()).setup().get();
        click(privacy, "lg_privacy_disagree");
        assertTrue(privacy.isFinishing());
        assertFalse(app.getSharedPreferences("lg_init_config", Context.MODE_PRIVATE)
                .getBoolean("key_is_agree_privacy_policy", false));
        // Disagreeing starts nothing further and stores no agreement, so GameSdk stays
        // uninitialised and the next init shows the privacy screen again.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(GameSdk.isInitialized());

        TestSdk.reset();
        init();
        assertTrue(nextStarted().getBooleanExtra("privacy", false));
    }

    @Test
    public void serverNotAskingForThePolicyGoesStraightToPermissions() {
        server().sdkSettings.privacyRequired = false;
        init();
        // The agreement is not stored, but with the server not requiring it the first InitActivity
        // is already the permission screen.
        assertFalse(nextStarted().getBooleanExtra("privacy", true));
    }

    @Test
    public void emptyPermissionListStartsTheSdkWithoutThePermissionScreen() {
        init();
        InitActivity privacy = Robolectric.buildActivity(InitActivity.class, nextStarted()).setup().get();
        // ArrayList::new gives an empty list; with nothing to ask, the SDK starts and no
        // permission screen is launched.
        GameSdkInitializer.getInstance().setPermissionProvider(ArrayList::new);
        click(privacy, "lg_privacy_agree");
        TestSdk.waitFor("GameSdk initialised", GameSdk::isInitialized);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void optionConfigErrorStillStartsWithDefaultsAndKeepsTheErrno() {
        app.getSharedPreferences("lg_init_config", Context.MODE_PRIVATE).edit()
                .putBoolean("key_is_agree_privacy_policy", true).commit();
        // The agreement is stored beforehand and the app id is empty. Start-up still completes, on
        // defaults ("MINOR", video disabled), and records option errno 1001.
        GameSdkInitializer.init(app, new GameSdkConfig("", server().baseUrl(), false));
        // new int[5] is five zeros, each equal to PackageManager.PERMISSION_GRANTED, one for each
        // of the five default permissions.
        answer(nextStarted(), new int[5]);
        TestSdk.waitFor("GameSdk initialised", GameSdk::isInitialized);
        assertEquals("MINOR", GameSdkPrefs.getInstance().getPrimaryAgeGroup());
        assertFalse(GameSdkPrefs.getInstance().getRealNameVideoConfig().enable);
        assertEquals(1001, app.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE)
                .getInt("key_option_errno", 0));
    }

    private void init() {
        GameSdkInitializer.init(app, new GameSdkConfig(TestSdk.APP_ID, server().baseUrl(), true));
    }

    /** The next InitActivity start (the permission screen's own request to the system is passed over). */
    private Intent nextStarted() {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] started = new Intent[1];
        TestSdk.waitFor("an InitActivity start", () -> {
            started[0] = shadowOf(app).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so intents skipped here for
            // having no component are gone for good.
            return started[0] != null && started[0].getComponent() != null;
        });
        assertEquals(InitActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Opens the permission screen of request and answers its request with results. */
    private static InitActivity answer(Intent request, int... results) {
        InitActivity screen = Robolectric.buildActivity(InitActivity.class, request).setup().get();
        // The permission screen holds PermissionFragment under the tag "permission". Its result
        // method is called directly with request code 1, and the results pair with the intent's
        // permissions in order.
        PermissionFragment fragment = (PermissionFragment) screen.getFragmentManager().findFragmentByTag("permission");
        fragment.onRequestPermissionsResult(1, request.getStringArrayExtra("permissions"), results);
        return screen;
    }

    private static void click(InitActivity activity, String id) {
        // Resolves the view id from its name at run time, so tests can name views by string.
        activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
    }

    private static int requests(String path) {
        int count = 0;
        for (StubServer.Request request : server().received) {
            count += path.equals(request.path) ? 1 : 0;
        }
        return count;
    }
}
