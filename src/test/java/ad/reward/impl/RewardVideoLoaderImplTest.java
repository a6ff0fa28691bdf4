/*
 * Exercises the rewarded-video loader singleton against a started test SDK. A load delivers one
 * RewardAd to a LoadCallback, and showing that ad drives its listener through a fixed order of
 * events. Loads are refused before start-up, or when the context, code id or user id is missing,
 * and the inner load listener passes errors on. Loaded is the shared recorder: each delivery is
 * appended to its list and each error overwrites its code and message, so every test reads it only
 * after TestSdk.waitFor returns or the call has already called back.
 */
package ad.reward.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Context;

import com.ss.union.game.sdk.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.config.RewardVideoConfig;
import ad.reward.AdLoader;
import ad.reward.api.RewardAd;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoLoaderImplTest {
    /**
     * Records callbacks instead of asserting inside them; ads keeps every delivery, so a duplicate
     * delivery shows up as a size above one.
     */
    static class Loaded implements AdLoader.LoadCallback {
        final List<RewardAd> ads = new ArrayList<>();
        int code;
        String message;

        @Override
        public void onAdLoaded(RewardAd rewardAd) {
            ads.add(rewardAd);
        }

        @Override
        public void onError(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Builds a config with the given identity fields and a fixed reward of 5 "coin", which the
     * show test expects back in onRewardVerify as the entry "true 5 coin".
     */
    private static RewardVideoConfig config(Context context, String codeId, String userId) {
        RewardVideoConfig config = new RewardVideoConfig();
        config.context = context;
        config.codeId = codeId;
        config.userId = userId;
        config.rewardName = "coin";
        config.rewardAmount = 5;
        return config;
    }

    @Test
    public void loadedAdIsDeliveredOnceAndShowDrivesTheListener() {
        TestSdk.startSdk();
        Loaded loaded = new Loaded();
        RewardVideoLoaderImpl.getInstance().loadAd(config(RuntimeEnvironment.getApplication(), "901", "u1"), loaded);
        long end = System.currentTimeMillis() + 1000; // past the 500 ms fallback delivery
        // Both conditions must hold, an ad has arrived and the deadline has passed, so the size
        // check that follows also sees any second, late delivery.
        TestSdk.waitFor("ad loaded", () -> !loaded.ads.isEmpty() && System.currentTimeMillis() > end);
        assertEquals(1, loaded.ads.size());

        List<String> calls = new ArrayList<>();
        loaded.ads.get(0).setListener(new RewardAd.RewardAdListener() {
            public void onAdShow() { calls.add("show"); }
            public void onAdVideoBarClick() { calls.add("click"); }
            public void onAdClose() { calls.add("close"); }
            public void onVideoComplete() { calls.add("complete"); }
            public void onVideoError() { calls.add("error"); }
            public void onRewardVerify(boolean verify, int amount, String name) { calls.add(verify + " " + amount + " " + name); }
            public void onSkippedVideo() { calls.add("skip"); }
        });
        // The listener is set before the show call, so events raised while the ad shows are
        // recorded in calls.
        loaded.ads.get(0).showRewardVideoAd(Robolectric.buildActivity(Activity.class).setup().get());
        // Waits for close, the last expected event, and then compares the whole list, so both
        // missing events and wrong order fail.
        TestSdk.waitFor("ad closed", () -> calls.contains("close"));
        assertEquals(Arrays.asList("show", "complete", "true 5 coin", "close"), calls);
    }

    @Test
    public void refusesBeforeStartUpAndBadConfig() {
        // Clears the singletons without starting the SDK, so the load reports -204 through onError
        // rather than throwing.
        TestSdk.reset();
        Loaded loaded = new Loaded();
        RewardVideoLoaderImpl loader = RewardVideoLoaderImpl.getInstance();
        loader.loadAd(config(RuntimeEnvironment.getApplication(), "901", "u1"), loaded);
        assertEquals(-204, loaded.code);

        TestSdk.startSdk();
        Context app = RuntimeEnvironment.getApplication();
        // After start-up, a null context, an empty code id or an empty user id makes loadAd throw
        // IllegalArgumentException instead of calling back.
        assertThrows(IllegalArgumentException.class, () -> loader.loadAd(config(null, "901", "u1"), loaded));
        assertThrows(IllegalArgumentException.class, () -> loader.loadAd(config(app, "", "u1"), loaded));
        assertThrows(IllegalArgumentException.class, () -> loader.loadAd(config(app, "901", ""), loaded));
    }

    @Test
    public void loadErrorPassesANonNullMessage() {
        RewardVideoLoaderImpl loader = RewardVideoLoaderImpl.getInstance();
        Loaded loaded = new Loaded();
        // Builds the inner listener directly, hence loader.new, and passes a null message; the
        // callback must receive an empty string in its place, with code 40001 unchanged.
        loader.new AdLoadListener(loader, loaded, "901").onError(40001, null);
        assertEquals(40001, loaded.code);
        assertEquals("", loaded.message);
    }
}
