/*
 * Starts the SDK and publishes it once ready. init wires up the prefs, the login store and the
 * event log in a fixed order, creates the instance and asks the server for the option config. The
 * static instance is set only from that request's callback, on success or failure. So
 * isInitialized stays false and getInstance throws until the server has answered. A tracker
 * registered on the application remembers the last resumed activity, which dispatchResult uses to
 * return a result to the host.
 */
package com.ss.union.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ss.union.sdk.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.game.sdk.core.host.HostAppInfo;
import app.login.AgreementUrls;
import game.applog.internal.AppLogManager;
import game.applog.internal.GameSdkConfig;
import game.applog.internal.SdkAppLog;
import login.appdata.LoginAppData;
import net.obderia.ApiException;
import net.obderia.BasicNameValue;
import net.obderia.HttpCallback;
import net.obderia.HttpClient;

/**
 * The started SDK. GameSdkInitializer calls init once start-up has passed the privacy and
 * permission steps; the SDK counts as initialised once the option config request has answered.
 */
public class GameSdk {
    /** LoginAppData's normal login mode (1 and -1 are its other modes). */
    private static final int LOGIN_MODE_NORMAL = 0;
    /**
     * Written from the HTTP callback and read from other threads; volatile makes the published
     * object visible to them.
     */
    private static volatile GameSdk instance;

    private final Context context;
    private String appId;
    /**
     * Weak so a gone activity can still be collected; null while nothing is tracked.
     */
    private WeakReference<Activity> currentActivity;

    public GameSdk(LoginAppData appData, Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context, GameSdkConfig config) {
        Context app = context.getApplicationContext();
        // Comes first because storeOption writes to the prefs when the option request answers.
        GameSdkPrefs.init(app, null);
        // Must exist before setListener and createGameSdk below, which both reach it through
        // getInstance.
        LoginAppData.setInstance(new LoginAppData(new HostAppInfo(app), LOGIN_MODE_NORMAL));
        SdkAppLog.init(app, config.getAppId());
        AppLogManager.setListener(LoginAppData.getInstance());
        GameSdk sdk = LoginAppData.getInstance().createGameSdk(app);
        // Set before fetchOption, which sends it as the app_id parameter.
        sdk.appId = config.getAppId();
        ((Application) app).registerActivityLifecycleCallbacks(sdk.new ActivityTracker());
        // Asynchronous: init returns before the SDK counts as initialised.
        sdk.fetchOption();
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static GameSdk getInstance() {
        if (instance == null) {
            throw new IllegalStateException("GameSdk not init");
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("lg_game_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Hands a screen's result to the host: data becomes the RESULT_OK result of the SDK's current
     * activity, which then finishes.
     */
    public void dispatchResult(int requestCode, Intent data) {
        // With no tracked activity, a collected one or one already finishing, the result is
        // dropped.
        Activity activity = currentActivity == null ? null : currentActivity.get();
        DebugLog.d("GameSdk", "dispatchResult " + requestCode + " to " + activity);
        if (activity != null && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /** Asks the server for the SDK option config, stores it, then marks the SDK initialised. */
    private void fetchOption() {
        List<BasicNameValue> params = new ArrayList<>();
        params.add(new BasicNameValue("app_id", appId));
        HttpClient.getInstance().request(AgreementUrls.OPTION_CONFIG_URL, params, new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // Only the message "success" stores the data; any other answer records its
                    // status, or -1 when it has none.
                    if ("success".equals(json.optString("message"))) {
                        storeOption(json.getJSONObject("data"));
                    } else {
                        GameSdkPrefs.getInstance().setOptionErrno(json.optInt("status", -1));
                    }
                } catch (JSONException e) {
                    // Also reached when a success answer lacks a data object, since getJSONObject
                    // throws then.
                    GameSdkPrefs.getInstance().setOptionErrno(-1);
                }
                // Set on every path, so the SDK counts as initialised even when the config was not
                // read; the stored errno tells the cases apart.
                instance = GameSdk.this;
            }

            @Override
            public void onFailure(ApiException e) {
                GameSdkPrefs.getInstance().setOptionErrno(e.getCode());
                instance = GameSdk.this;
            }
        });
    }

    private static void storeOption(JSONObject data) {
        GameSdkPrefs prefs = GameSdkPrefs.getInstance();
        GameSDKOption option = new GameSDKOption();
        // Missing age groups default to "MINOR".
        option.primaryAgeGroup = data.optString("primary_age_group", "MINOR");
        option.secondaryAgeGroup = data.optString("secondary_age_group", "MINOR");
        prefs.setOption(option);
        prefs.setOptionErrno(0);
        JSONObject realName = data.optJSONObject("real_name");
        // Without a real_name object the stored real-name values are left as they were.
        if (realName != null) {
            prefs.setRealNameStatus(realName.optBoolean("status"));
            prefs.setRealNameCode(realName.optInt("code"));
            prefs.setRealNameMsg(realName.optString("msg"));
        }
        JSONObject video = data.optJSONObject("real_name_video_config");
        // An absent config is stored as an empty string, replacing any earlier value.
        prefs.setRealNameVideoConfig(video == null ? "" : video.toString());
        JSONObject splash = data.optJSONObject("splash_ad_config");
        prefs.setSplashAdConfig(splash == null ? "" : splash.toString());
    }

    /** Keeps the last resumed activity until it is destroyed: where dispatchResult delivers. */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // Each resume replaces the tracked activity, so the most recently resumed one wins.
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears only when the destroyed activity is the tracked one, so destroying an older
            // activity keeps the current one.
            if (currentActivity != null && currentActivity.get() == activity) {
                currentActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
