/*
 * Stand-in for the analytics SDK's entry point. It issues a device id, an install id and a log id
 * (random, kept for the process). As device registration answers later than start-up, the ids
 * reach a registered listener (onIdLoaded) and a log-id request on a background thread shortly
 * after; a newer registration replaces the listener.
 */
package com.bytedance.applog;

import java.util.UUID;

public class a_2 {
    private static final long REGISTER_DELAY_MS = 1000;
    private static final String DEVICE_ID = newId();
    private static final String INSTALL_ID = newId();
    private static final String SESSION_ID = UUID.randomUUID().toString();
    private static final String LOG_ID = UUID.randomUUID().toString();
    private static volatile b_2 listener;

    private static String newId() {
        return String.valueOf(1 + Math.abs(UUID.randomUUID().getLeastSignificantBits() % 10_000_000_000L));
    }

    private static void later(Runnable action) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(REGISTER_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
            action.run();
        }, "applog-register");
        thread.setDaemon(true);
        thread.start();
    }

    /** Registers the id listener. */
    public static void a(final b_2 l) {
        listener = l;
        later(() -> {
            if (listener == l) {
                l.onIdLoaded(DEVICE_ID, INSTALL_ID, SESSION_ID);
            }
        });
    }

    /** The device id. */
    public static String g() {
        return DEVICE_ID;
    }

    /** Asks for the log id. */
    public static void A(final d_2 callback) {
        later(() -> callback.a(new d_2.a_2(LOG_ID)));
    }
}
