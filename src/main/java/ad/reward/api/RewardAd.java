/*
 * Reward video ad handed to callers once it has loaded. A listener is registered before the ad is
 * shown in an activity, so that show, close, completion, error, skip and reward-verification
 * events reach the caller.
 */
package ad.reward.api;

import android.app.Activity;

/**
 * 激励视频广告
 */
public interface RewardAd {
    interface RewardAdListener {
        void onAdShow();// 广告展示回调
        void onAdVideoBarClick();
        void onAdClose();// 广告关闭回调
        void onVideoComplete();// 视频播放完成
        void onVideoError(); // 视频播放出错
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
        void onSkippedVideo();
    }

    void setListener(RewardAdListener listener);
    void showRewardVideoAd(Activity activity);
}
