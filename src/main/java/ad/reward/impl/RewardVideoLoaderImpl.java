/*
 * Loads reward video ads through the ad SDK and returns them as RewardAd objects. loadAd first
 * checks that the game SDK is initialized. It then validates the config into an AdSlot, logs the
 * code id and starts the request with a fresh AdLoadListener. That listener wraps the loaded ad
 * and delivers it either 500 ms after loading or when caching finishes, whichever runs first. Both
 * deliveries run on the main thread and share a flag, so onAdLoaded fires at most once per
 * request.
 */
package ad.reward.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.sdk.debug.DebugLog;

import ad.reward.AdLoader;
import ad.config.AdConfig;
import ad.config.BannerConfig;
import ad.config.RewardVideoConfig;
import sdk.game.core.stats.applog.event.EventLogger;

public class RewardVideoLoaderImpl implements AdLoader {
    private static RewardVideoLoaderImpl instance;

    /**
     * Turns the config into an SDK AdSlot. Throws IllegalArgumentException for a null config, a
     * null context or an empty code id, and, for reward configs, for an empty user id.
     */
    private AdSlot buildAdSlot(AdConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO can't be null, please init it");
        }
        if (config.context == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.context can't be null, please init it");
        }
        if (TextUtils.isEmpty(config.codeId)) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.codeID can't be empty");
        }

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(config.codeId)
                .setSupportDeepLink(config.supportDeepLink)
                .setOrientation(config.orientation)
                .setImageAcceptedSize(config.imageSize.width, config.imageSize.height);
        if (config.expressViewEnabled) {
            // Express views get a fixed 500x500 accepted size, independent of imageSize.
            builder.setExpressViewAcceptedSize(500, 500);
        }

        // Banner adds the ad count and native type, and reward adds user and reward details;
        // splash and full-screen add nothing. The casts assume the runtime class matches the type
        // field.
        switch (config.type) {
            case TYPE_BANNER:
                builder.setAdCount(((BannerConfig) config).adCount);
                builder.setNativeAdType(AdConfig.AdType.TYPE_BANNER.getValue());
                break;
            case TYPE_REWARD_VIDEO:
                RewardVideoConfig rewardVideoDTO = (RewardVideoConfig) config;
                if (TextUtils.isEmpty(rewardVideoDTO.userId)) {
                    throw new IllegalArgumentException("rewardVideoDTO.userID can't be empty");
                }
                // Reward name, amount and extra are passed as they are, so unset fields go through
                // as null or 0.
                builder.setUserID(rewardVideoDTO.userId).setRewardName(rewardVideoDTO.rewardName)
                        .setRewardAmount(rewardVideoDTO.rewardAmount).setMediaExtra(rewardVideoDTO.mediaExtra);
                break;
            default:
                break;
        }
        DebugLog.e("LightGameLog", "fun_ad 网盟广告", "codeID:" + config.codeId + ",height:" +
                config.imageSize.height + ",width:" + config.imageSize.width);
        return builder.build();
    }

    /**
     * Double-checked lazy creation: the lock is taken only while instance is null, and the inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static RewardVideoLoaderImpl getInstance() {
        if (instance == null) {
            synchronized (RewardVideoLoaderImpl.class) {
                if (instance == null) {
                    instance = new RewardVideoLoaderImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadAd(RewardVideoConfig rewardVideoDTO, LoadCallback loadCallback) {
        // Without an initialized game SDK no request is made: the callback, if present, receives
        // code -204 and the method returns.
        if (!GameSdk.isInitialized()) {
            if (loadCallback != null) {
                loadCallback.onError(-204, "SDK还未初始化完成");
            }
            return;
        }
        // Validation exceptions from buildAdSlot are thrown to the caller and never reach
        // loadCallback.
        AdSlot adSlot = buildAdSlot(rewardVideoDTO);

        String codeId = adSlot.getCodeId();
        // -1 means no outcome here; the later ad_load_callback event records 1 for a load and 0
        // for an error.
        EventLogger.logEvent("init_code_id", codeId, "reward", -1);
        TTAdSdk.getAdManager().createAdNative(rewardVideoDTO.context.getApplicationContext())
                .loadRewardVideoAd(adSlot, new AdLoadListener(this, loadCallback, codeId));
        EventLogger.logEvent("ad_load", codeId, "reward", -1);
    }

    /**
     * One listener per request. It holds the caller's callback, the code id used for logging, the
     * wrapped ad and a main-thread handler; the loader argument is not stored.
     */
    class AdLoadListener implements TTAdNative.RewardVideoAdListener {
        /**
         * Fallback delivery posted 500 ms after the load; it does nothing if the cached path has
         * already delivered.
         */
        class LoadedRunnable implements Runnable {
            AdLoadListener listener;
            LoadedRunnable(AdLoadListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                if (listener.callbackFired) {
                    return;
                }
                DebugLog.e("LightGameLog", "fun_ad 网盟广告",
                        "loadRewardVideoAd() 广告加载完毕并且延时500准备回调");
                // The flag is set before calling back, so any runnable that runs later sees it and
                // returns.
                listener.callbackFired = true;
                listener.callback.onAdLoaded(listener.rewardAd);
            }
        }

        /**
         * Delivery on cache completion. After calling back it clears every pending message on this
         * request's handler, which drops a LoadedRunnable that is still waiting.
         */
        class CachedRunnable implements Runnable {
            AdLoadListener listener;
            CachedRunnable(AdLoadListener listener) {
                this.listener = listener;
            }
            @Override
            public void run() {
                DebugLog.e("LightGameLog", "fun_ad 网盟广告",
                        "loadRewardVideoAd() 缓存完毕 准备回调");
                if (listener.callbackFired) {
                    return;
                }
                listener.callbackFired = true;
                listener.callback.onAdLoaded(listener.rewardAd);
                listener.handler.removeCallbacksAndMessages(null);
            }
        }

        final LoadCallback callback;
        final String codeId;
        RewardVideoAdImpl rewardAd;
        Handler handler;
        /**
         * Read in onRewardVideoCached on whatever thread the SDK uses, and written by the
         * runnables on the main thread.
         */
        volatile boolean callbackFired;

        AdLoadListener(RewardVideoLoaderImpl rewardVideoLoader, LoadCallback loadCallback, String codeId) {
            this.callback = loadCallback;
            this.codeId = codeId;
            callbackFired = false;
            // Bound to the main looper so the two runnables run one after the other, and their
            // check-then-set of the flag cannot interleave.
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onError(int code, String message) {
            // A null SDK message is replaced with an empty string, so callers receive a non-null
            // message.
            if (message == null) {
                message = "";
            }
            // Unlike the success path, errors are reported directly on the SDK's calling thread,
            // not through the handler.
            callback.onError(code, message);
            EventLogger.logEvent("ad_load_callback", codeId, "reward", 0);
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            DebugLog.e("LightGameLog", "fun_ad 网盟广告",
                    "loadRewardVideoAd() AdLoaded");
            rewardAd = new RewardVideoAdImpl(ttRewardVideoAd);
            EventLogger.logEvent("ad_load_callback", codeId, "reward", 1);
            // The delay gives caching a chance to finish first. For example, if caching completes
            // at 200 ms, CachedRunnable delivers then and removes this runnable before its 500 ms
            // run.
            handler.postDelayed(new LoadedRunnable(this), 500);
        }

        @Override
        public void onRewardVideoCached() {
            DebugLog.e("LightGameLog", "fun_ad 网盟广告",
                    "loadRewardVideoAd() Cached");
            // A cache event that arrives before the load event finds rewardAd null and is ignored,
            // leaving the delayed runnable to deliver. The post keeps delivery on the main thread,
            // where the flag is checked again.
            if (rewardAd != null && !callbackFired) {
                handler.post(new CachedRunnable(this));
            }
        }
    }
}
