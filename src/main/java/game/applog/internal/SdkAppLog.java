package game.applog.internal;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import sdk.game.core.module.storage.db.DatabaseHelper;

/**
 * The SDK's event log, created once by GameSdk.init. Events logged before the device ids arrive
 * wait as pending events; AppLogManager flushes them when the ids come.
 */
public class SdkAppLog extends AppLogManager {
    /** The header keys that go with every upload. */
    private static final String[] HEADER_NAMES = {
            "local_app_id", "package", "app_version", "version_code", "display_name", "os",
            "os_version", "os_api", "device_model", "device_brand", "brand", "rom", "build_serial",
            "display_density", "density_dpi", "resolution", "language", "timezone", "access", "mc",
            "carrier", "udid", "openudid", "clientudid", "sig_hash", "bd_did", "install_id"
    };
    private static volatile SdkAppLog instance;

    private SdkAppLog(Context context) {
        super(context);
    }

    public static synchronized SdkAppLog init(Context context, String appId) {
        if (instance == null) {
            SdkAppLog log = new SdkAppLog(context.getApplicationContext());
            Map<String, Object> headers = new HashMap<>();
            headers.put("local_app_id", appId);
            log.addHeaders(headers);
            log.reaper = log.new MessageThread();
            log.reaper.start();
            instance = log;
        }
        return instance;
    }

    /** The SDK's log, or null before GameSdk.init. */
    public static SdkAppLog getInstance() {
        return instance;
    }

    /** Logs the event, or keeps it as pending while the device ids are not there yet. */
    @Override
    public synchronized void logEvent(String category, String tag, String label, long value, long extValue,
                                      boolean isAd, JSONObject extra) {
        if (hasBdDid()) {
            super.logEvent(category, tag, label, value, extValue, isAd, extra);
        } else {
            addPendingEvent(category, tag, label, value, extValue, isAd, extra);
        }
    }

    /** Synchronized with logEvent, so no event is parked after the pending ones are flushed. */
    @Override
    public synchronized void onIdLoaded(String did, String iid, String ssid) {
        super.onIdLoaded(did, iid, ssid);
    }

    @Override
    protected DownloadDao getStore(Context context) {
        return DatabaseHelper.getDownloadDao(context);
    }

    @Override
    protected String[] getHeaderNames() {
        return HEADER_NAMES;
    }
}
