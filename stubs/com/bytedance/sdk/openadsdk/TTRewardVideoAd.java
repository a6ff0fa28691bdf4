/*
 * Stand-in for the ad SDK (outside code): a loaded reward video. Showing it plays it through the
 * interaction listener on the main looper: shown, then completed (or a video error when the
 * activity is gone), the reward for the slot's name and amount, and closed.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(final Activity activity) {
        final RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            l.onAdShow();
            boolean played = activity != null && !activity.isFinishing();
            if (played) {
                l.onVideoComplete();
            } else {
                l.onVideoError();
            }
            l.onRewardVerify(played, slot.rewardAmount, slot.rewardName);
            l.onAdClose();
        });
    }
}
