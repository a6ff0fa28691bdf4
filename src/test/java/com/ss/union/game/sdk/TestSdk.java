package com.ss.union.game.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.ss.union.sdk.init.fragment.PermissionFragment;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import game.applog.internal.GameSdkConfig;
import game.applog.internal.SdkAppLog;
import login.appdata.LoginAppData;
import stubserver.StubServer;

/**
 * Shared test helper: one stub server per JVM, clearing of the SDK's static singletons (Robolectric
 * keeps them from one test to the next) and a started SDK for tests that need one.
 */
public final class TestSdk {
    public static final String APP_ID = "test_app";
    private static StubServer server;

    private TestSdk() {
    }

    /** The one stub server of this JVM, started on first use. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start();
            } catch (Exception e) {
                throw new AssertionError("stub server did not start", e);
            }
        }
        return server;
    }

    /** Clears the SDK's static singletons so a test starts clean. */
    public static void reset() {
        clear(GameSdkInitializer.class, "instance");
        clear(GameSdk.class, "instance");
        clear(GameSdkPrefs.class, "instance");
        clear(LoginAppData.class, "instance");
        clear(PermissionFragment.class, "resultCallback");
        clear(SdkAppLog.class, "instance");
        clear(lib.game.core.share.store.counter.ShareCounter.class, "instance");
    }

    /**
     * Resets, then starts the SDK against server() as a host would, with the privacy agreement
     * already stored and an empty permission provider, and waits until it is initialised.
     */
    public static void startSdk() {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("lg_init_config", Context.MODE_PRIVATE).edit()
                .putBoolean("key_is_agree_privacy_policy", true).commit();
        GameSdkConfig config = new GameSdkConfig(APP_ID, server().baseUrl(), true);
        try {
            // What init does (assign the instance, then doInit), with the provider set in between:
            // doInit already hands the permission request to a background thread.
            java.lang.reflect.Constructor<GameSdkInitializer> ctor =
                    GameSdkInitializer.class.getDeclaredConstructor(GameSdkConfig.class);
            ctor.setAccessible(true);
            GameSdkInitializer initializer = ctor.newInstance(config);
            initializer.setPermissionProvider(ArrayList::new);
            set(GameSdkInitializer.class, "instance", initializer);
            java.lang.reflect.Method doInit = GameSdkInitializer.class.getDeclaredMethod("doInit", Context.class);
            doInit.setAccessible(true);
            doInit.invoke(initializer, app);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitFor("GameSdk initialised", GameSdk::isInitialized);
    }

    /**
     * Idles the main looper (advancing its clock with real time) and sleeps in short steps until
     * done is true; fails with what after about 10 s.
     */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void clear(Class<?> cls, String field) {
        set(cls, field, null);
    }

    private static void set(Class<?> cls, String field, Object value) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
