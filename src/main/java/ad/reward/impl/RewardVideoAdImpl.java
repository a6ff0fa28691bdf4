/*
 * Adapts an SDK reward video ad to the RewardAd interface. setListener installs an SDK interaction
 * listener that forwards every event to the caller's listener and also logs the show, close and
 * error events. showRewardVideoAd starts playback and logs the show request. Events reach the
 * caller only through the forwarder, so setListener should be called before showing.
 */
package ad.reward.impl;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.sdk.debug.DebugLog;

import ad.reward.api.RewardAd;
import sdk.game.core.stats.applog.event.EventLogger;

public class RewardVideoAdImpl implements RewardAd {
    private TTRewardVideoAd ad;

    /**
     * Package-private: instances are created by the loader, which wraps the ad it receives in its
     * load callback.
     */
    RewardVideoAdImpl(TTRewardVideoAd ad) {
        this.ad = ad;
    }

    @Override
    public void setListener(RewardAdListener listener) {
        // Each call installs a new forwarder that captures the given listener; in every handler
        // the caller is notified before any event is logged.
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                listener.onAdShow();
                // The last argument records the outcome: 1 for a successful show, 0 for a video
                // error logged under the same event name, and -1 where no outcome applies.
                EventLogger.logEvent("ad_show_callback", null, "reward", 1);
            }

            @Override
            public void onAdVideoBarClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void onAdClose() {
                listener.onAdClose();
                EventLogger.logEvent("ad_close", null, "reward", -1);
            }

            @Override
            public void onVideoComplete() {
                listener.onVideoComplete();
            }

            @Override
            public void onVideoError() {
                listener.onVideoError();
                EventLogger.logEvent("ad_show_callback", null, "reward", 0);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
            }

            @Override
            public void onSkippedVideo() {
                listener.onSkippedVideo();
            }
        });
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        DebugLog.e("LightGameLog", "fun_ad 网盟广告", "showRewardVideoAd()");
        ad.showRewardVideoAd(activity);
        // Logged as soon as the show call returns, whether or not playback actually starts.
        EventLogger.logEvent("ad_show", null, "reward", -1);
    }
}
