/*
 * Runs the SDK's one-time startup: init builds a single instance, and doInit sets up logging,
 * context holders, the device-register config, preferences and helper modules. Only in the main
 * process does it go on to the privacy and permission flow. A stored privacy agreement leads
 * straight to requesting permissions; otherwise a checker decides whether the policy screen is
 * shown first. Permission results, from a launched activity or immediately for an empty list, end
 * in startSdk, which runs on the task executor and calls GameSdk.init with the same config. The
 * instance's config and the "lg_init_config" preferences are shared by all of these steps.
 */
package com.ss.union.game.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.ss.union.gamecommon.app.GameCommonApp;
import com.ss.union.gamecommon.util.AppStateUtil;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ProcessUtil;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.sdk.init.fragment.PermissionFragment;
import com.ss.union.sdk.init.privacy.PrivacyPolicyChecker;
import com.ss.union.sdk.init.setup.SdkInitHelper;

import ext.device.log.register.DeviceRegisterManager;
import ext.device.log.register.network.config.DeviceRegisterConfig;
import ext.game.sdk.common.context.AppContextHolder;
import ext.game.sdk.common.context.task.TaskExecutor;
import ext.game.sdk.common.context.task.TaskModule;
import game.applog.internal.GameSdkConfig;
import app.login.listener.ListPairCallback;
import app.login.listener.NameListProvider;

import java.util.ArrayList;
import java.util.List;

public class GameSdkInitializer {
    /**
     * Kept for the instance's lifetime and passed both to SdkInitHelper during setup and to
     * GameSdk.init at the end of the flow.
     */
    private GameSdkConfig config;
    /**
     * Null until doInit reaches initPreferences; every reader and writer wraps its access in a
     * Throwable catch, so an early call returns its default instead of throwing.
     */
    SharedPreferences initPreferences;
    /**
     * Volatile so the double-checked locking in init publishes the instance to other threads.
     */
    private volatile static GameSdkInitializer instance;

    /**
     * Optional; once set, its list replaces the built-in permission list, but only if it is set
     * before the requestPermissions task calls getPermissionList.
     */
    private NameListProvider permissionProvider;

    private GameSdkInitializer(GameSdkConfig config) {
        this.config = config;
    }

    /**
     * Returns null until init has run; there is no lazy creation here.
     */
    public static GameSdkInitializer getInstance() {
        return instance;
    }

    /**
     * Order matters: logging is set first so later debug output follows it, the context holder is
     * filled before anything calls AppContextHolder.getContext, and preferences are loaded before
     * checkPrivacyPolicy reads the agreement flag.
     */
    private void doInit(Context context) {
        initLogLevel();
        DebugLog.d("GameSdkInit", "initStart");
        AppContextHolder.setContext(context);
        GameCommonApp.init(context);
        initNetworkConfig(context);
        initPreferences(context);
        SdkInitHelper.init(context, config);
        TaskModule.init(context);
        if (ProcessUtil.isMainProcess(context)) {
            checkPrivacyPolicy();
        }
    }

    /**
     * Only the first call creates the instance and runs doInit; later calls, even with a different
     * config, have no effect.
     */
    public static void init(Context context, GameSdkConfig config) {
        if (instance == null) {
            synchronized (GameSdkInitializer.class) {
                if (instance == null) {
                    instance = new GameSdkInitializer(config);
                    instance.doInit(context);
                }
            }
        }
    }

    /**
     * A null or empty list skips the permission screen and calls onPermissionResult with two empty
     * lists, so startup never waits on UI in that case.
     */
    private void checkPermissions(List<String> permissions) {
        DebugLog.d("GameSdkInit", "checkPermission: " + permissions);
        if (permissions != null && permissions.size() > 0) {
            String[] array = new String[permissions.size()];
            permissions.toArray(array);
            // The static callback is assigned before the activity is started, and forwards both
            // result lists to onPermissionResult.
            PermissionFragment.resultCallback = new ListPairCallback() {
                @Override
                public void onListsReady(List<String> allow, List<String> deny) {
                    onPermissionResult(allow, deny);
                }
            };
            InitActivity.startForPermissions(AppContextHolder.getContext(), false, array);
        } else {
            onPermissionResult(new ArrayList<String>(), new ArrayList<String>());
        }
    }

    /**
     * Installs a device-register config whose methods all return fixed values, apart from the
     * context captured from init; isEnabled is always true.
     */
    private void initNetworkConfig(final Context context) {
        DeviceRegisterManager.getInstance().setConfig(new DeviceRegisterConfig() {


            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public String[] getHosts() {
                return new String[]{
                        "dm.toutiao.com",
                        "dm-hl.toutiao.com",
                        "dm-lq.toutiao.com",
                };
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public String getAppId() {
                return "YOUR_APP_ID";
            }

            @Override
            public int getVersionCode() {
                return 1672;
            }
        });

    }


    /**
     * Private file shared by the privacy flag and the timestamp accessors below.
     */
    private void initPreferences(Context context) {
        initPreferences = context.getSharedPreferences("lg_init_config", Context.MODE_PRIVATE);
    }

    /**
     * Outside debug the Logger level is left as it is.
     */
    private void initLogLevel() {
        if (config.isDebug()) {
            // debug
            Logger.setLevel(Log.VERBOSE);
        }
    }

    /**
     * A stored agreement skips the checker entirely. Otherwise the checker's result picks the
     * branch: true shows the policy screen, false goes straight to permissions without storing any
     * agreement.
     */
    private void checkPrivacyPolicy() {
        if (isPrivacyAgreed()) {
            DebugLog.d("GameSdkInit", "user had agree");
            requestPermissions();
        } else {
            DebugLog.d("GameSdkInit", "checkPrivacyPolicy net");
            PrivacyPolicyChecker checker = new PrivacyPolicyChecker(AppContextHolder.getContext());
            checker.check(new PrivacyPolicyChecker.Callback() {
                @Override
                public void onResult(boolean display) {
                    if (display) {
                        showPrivacyPolicy();
                    } else {
                        requestPermissions();
                    }
                }
            });
        }
    }

    /**
     * A provider's list is returned as is, and a null from it is treated as empty by
     * checkPermissions. The fallback list holds five permissions: phone state, external storage
     * write and read, and coarse and fine location.
     */
    private List<String> getPermissionList() {
        if (permissionProvider != null) {
            return permissionProvider.getNames();
        }
        List<String> res = new ArrayList<>();
        res.add(Manifest.permission.READ_PHONE_STATE);
        res.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        res.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        res.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        res.add(Manifest.permission.ACCESS_FINE_LOCATION);
        return res;
    }

    private void startSdk() {
        DebugLog.d("GameSdkInit", "start init GameSdk");
        // Any Throwable from InitEntry, Errors included, is logged and swallowed so GameSdk.init
        // still runs.
        try {
            JLibrary.InitEntry(AppContextHolder.getContext());
        } catch (Throwable e) {
            DebugLog.d("LightGameLog", "InitEntry fail: " + e.getMessage());
            e.printStackTrace();
        }
        GameSdk.init(AppContextHolder.getContext(), config);
    }

    /**
     * False both when the key was never written and when the read fails.
     */
    private boolean isPrivacyAgreed() {
        try {
            return initPreferences.getBoolean("key_is_agree_privacy_policy", false);
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Keys get a "_time" suffix, so key "splash" reads "splash_time"; -1 means nothing was saved
     * or the read failed.
     */
    public long getTimestamp(String key) {
        try {
            return initPreferences.getLong(key + "_time", -1);
        } catch (Throwable ignore) {
            return -1;
        }
    }

    public void setPermissionProvider(NameListProvider permissionProvider) {
        this.permissionProvider = permissionProvider;
    }

    /**
     * Uses the same "_time" suffix as getTimestamp; apply writes to disk in the background.
     */
    public void saveTimestamp(String key, long currentTimeMillis) {
        try {
            initPreferences.edit().putLong(key + "_time", currentTimeMillis).apply();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Both lists are only logged: the SDK is started whatever was allowed or denied.
     */
    public void onPermissionResult(List<String> allow, List<String> deny) {
        DebugLog.d("GameSdkInit", "permission result: allow: " + allow + " deny: " + deny);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                startSdk();
            }
        });
    }

    public GameSdkConfig getConfig() {
        return config;
    }

    /**
     * Guards the deferred privacy launch so only one activity creation triggers it; reset to false
     * each time a new callback is registered.
     */
    boolean privacyActivityLaunched;

    /**
     * In the foreground the privacy screen starts at once; otherwise a lifecycle callback waits
     * for the next activity to be created and starts it then.
     */
    public void showPrivacyPolicy() {
        DebugLog.d("GameSdkInit", "showPrivacyPolicy");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (AppStateUtil.isForeground(AppContextHolder.getContext())) {
                    InitActivity.startForPrivacy(AppContextHolder.getContext());
                } else {
                    // Wait for the first activity before showing the policy
                    privacyActivityLaunched = false;
                    ((Application) AppContextHolder.getContext().getApplicationContext())
                            .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                                @Override
                                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                                    // Activities created before the queued unregistration runs
                                    // find the flag already set and do nothing.
                                    if (!privacyActivityLaunched) {
                                        privacyActivityLaunched = true;
                                        // Captured because inside the Runnable below, this would
                                        // refer to the Runnable, not to the lifecycle callback.
                                        final Application.ActivityLifecycleCallbacks callbacks = this;
                                        TaskExecutor.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((Application) AppContextHolder.getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(callbacks);
                                                InitActivity.startForPrivacy(AppContextHolder.getContext());
                                            }
                                        });
                                    }
                                }

                                // The remaining lifecycle events are required by the interface and
                                // left empty.
                                @Override
                                public void onActivityStarted(Activity activity) {

                                }

                                @Override
                                public void onActivityResumed(Activity activity) {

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

                                @Override
                                public void onActivityDestroyed(Activity activity) {

                                }
                            });
                }
            }
        });
    }

    /**
     * The list is built inside the task, so it reflects the provider as it stands when the task
     * runs.
     */
    public void requestPermissions() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                checkPermissions(getPermissionList());
            }
        });
    }

    /**
     * On a later init, the stored true makes checkPrivacyPolicy skip the checker and go straight
     * to permissions.
     */
    public void setPrivacyAgreed() {
        try {
            initPreferences.edit().putBoolean("key_is_agree_privacy_policy", true).apply();
        } catch (Throwable ignore) {
        }
    }
}
