/*
 * Contract for loading a reward video asynchronously, reporting either the loaded ad or an error
 * code and message.
 */
package ad.reward;

import ad.reward.api.RewardAd;
import ad.config.RewardVideoConfig;

public interface AdLoader {
    interface LoadCallback {
        void onAdLoaded(RewardAd rewardAd);
        void onError(int code, String message);
    }
    void loadAd(RewardVideoConfig config, LoadCallback loadCallback);
}
