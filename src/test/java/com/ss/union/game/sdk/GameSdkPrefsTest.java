/*
 * Checks that GameSdkPrefs reads back the server's option config after start-up. It also checks
 * that settings and initializer timestamps written in one SDK run survive a second startSdk. That
 * second start clears the singletons, so the values cannot come from the old instance.
 */
package com.ss.union.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameSdkPrefsTest {

    @Test
    public void settingsPersistAcrossARestartAndTheServerOptionConfigReadsBack() {
        TestSdk.startSdk();
        GameSdkPrefs prefs = GameSdkPrefs.getInstance();
        assertEquals("ADULT", prefs.getPrimaryAgeGroup());
        assertEquals("TEEN", prefs.getSecondaryAgeGroup());
        GameSDKOption.RealNameVideoConfig video = prefs.getRealNameVideoConfig();
        assertTrue(video.enable);
        assertEquals("/material/real_name_guide.mp4", video.videoUrl);

        prefs.setAccountShowRealName(true);
        prefs.setAccountSkipRealName(false);
        prefs.setDeviceRealNameInfo("verified");
        // The empty string written after "verified" does not replace it; after the restart the
        // stored value is still "verified".
        prefs.setDeviceRealNameInfo("");
        prefs.setAccountAntiAddictionCountDown("90");
        GameSdkInitializer.getInstance().saveTimestamp("splash", 1234L);

        TestSdk.startSdk();
        prefs = GameSdkPrefs.getInstance();
        assertTrue(prefs.isAccountShowRealName());
        assertFalse(prefs.isAccountSkipRealName());
        assertEquals("verified", prefs.getDeviceRealNameInfo());
        assertEquals("90", prefs.getAccountAntiAddictionCountDown());
        assertEquals(1234L, GameSdkInitializer.getInstance().getTimestamp("splash"));
        // A key that was never saved reads as -1.
        assertEquals(-1L, GameSdkInitializer.getInstance().getTimestamp("banner"));
        // Read again after the restart, the server's video config is still enabled.
        assertTrue(prefs.getRealNameVideoConfig().enable);
    }
}
