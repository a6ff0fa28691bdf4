/*
 * Gathers app and device fields into a JSON header and moves logged events through two queues to a
 * LogReaper worker. logEvent and logDebugEvent wrap each event in a DispatchMessage and post it to
 * the "msg_dispatcher" handler thread. handleMessage moves it into messageQueue, where
 * MessageThread takes it and dispatchMessage turns it into an EventTask or DebugEventTask on
 * taskQueue, which LogReaper was given. MessageThread first calls startLogReaper, which fills the
 * header and sets initOk; until then logEventAt and dispatchMessage do nothing. Id callbacks write
 * the ids into the header, pass them to LogReaper and replay the static pending events. Device ids
 * are kept in SharedPreferences and in a locked file on external storage.
 */
package game.applog.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTGameAdapter;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.RomUtils;
import com.ss.union.gamecommon.util.SdkConfig;
import com.ss.union.gamecommon.util.StringUtils;

import game.applog.internal.reflect.Reflector;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a center hub of the module.
 */
public class AppLogManager implements Handler.Callback, com.bytedance.applog.b_2 {

    private static final String TAG = "LGAppLog";

    /**
     * One formatter shared by every caller of formatTimestamp; it uses the default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Static, so one user agent is shared by all instances; saveUserAgent compares against it, and
     * loadStoredStats restores it from prefs only while it is still null.
     */
    private static String userAgent = null;
    /**
     * Static list guarded by the class lock, which addPendingEvent and flushPendingEvents both
     * hold as static synchronized methods.
     */
    private static List<PendingEvent> pendingEvents = new ArrayList<>();

    /**
     * the message dispatch thread
     */
    protected MessageThread reaper;
    /**
     * used for sending the message
     */
    private final BlockingQueue<DispatchMessage> messageQueue = new LinkedBlockingQueue<>();
    /**
     * used for sending the tasks
     */
    private final BlockingQueue<Task> taskQueue = new LinkedBlockingQueue<>();
    /**
     * application context
     */
    protected final Context context;
    /**
     * Header fields built in startLogReaper and updated later by updateIds and addHeaders;
     * LogReaper gets a filtered copy made when it starts.
     */
    private final JSONObject header;
    /**
     * used for posting message and scheduling timed request.
     */
    private Handler handler;
    /**
     * Replaced on each startLogReaper call; the old one is quit first.
     */
    private LogReaper logReaper;

    /**
     * Stays 1 until fillPackageInfo reads the real version code.
     */
    private int versionCode = 1;
    /**
     * Set by fillDeviceInfo from the current MAC, or by loadStoredStats from the stored one when
     * no current MAC was found.
     */
    private String macAddr;
    /**
     * When true, dispatchMessage ignores every message, so queued events are discarded rather than
     * stored.
     */
    protected static volatile boolean dropEvents = false;

    /**
     * Empty until the MSG_NOTIFY_APPLOG_ID callback fills it; the handler keeps retrying while it
     * is empty.
     */
    private String appLogId = "";
    /**
     * Written only by startLogReaper from fillDeviceInfo's result; logEventAt and dispatchMessage
     * return at once while it is false.
     */
    private volatile boolean initOk;
    protected volatile boolean enabled = false;

    /**
     * A null listener is ignored, so a registered listener cannot be cleared this way; only a weak
     * reference is held, so the caller must keep the listener reachable.
     */
    public static void setListener(UserAgentListener listener) {
        if (listener != null) {
            AppLogManager.listener = new WeakReference<>(listener);
        }
    }

    private static WeakReference<UserAgentListener> listener = null;

    public interface UserAgentListener {
        void onUserAgentChanged(String userAgent);
    }

    /**
     * Debug events are never written to the store; with no network they are dropped here.
     */
    private void handleDebugEvent(DebugEvent debugEvent) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            DebugEventTask dbEvent = new DebugEventTask();
            dbEvent.debugEvent = debugEvent;
            enqueueTask(dbEvent);
        }
    }

    /**
     * Ad events skip the store and are sent only when a network is available. Other events are
     * inserted first and sent now only if the network allows it. For example, with eventMode 0 on
     * mobile data the event is stored but no task is queued.
     */
    private void handleEvent(Event event) {
        if (event.isAd) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }
        } else {
            // A result of zero or less means the insert failed, and the event is then neither sent
            // nor kept.
            long result = getStore(context).insertEvent(event);
            com.ss.union.sdk.debug.DebugLog.log(TAG, "handleEvent: 插入事件 ==" + event.label);
            if (result <= 0) {
                return;
            }
            // The store row id is kept on the event so the task that sends it carries that id.
            event.id = result;
            boolean can;
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            } else {
                // mode 2 sends at once, mode 0 only on wifi
                can = ((eventMode == 0 && NetworkUtils.isWifi(context))
                    || eventMode == 2);
            }
            // Any eventMode other than 0 or 2 also ends here, leaving the event only in the store.
            if (!can) {
                return;
            }
        }
        EventTask task = new EventTask();
        task.event = event;
        enqueueTask(task);
    }

    /**
     * taskQueue is an unbounded LinkedBlockingQueue, so put does not wait for space; if the thread
     * is interrupted, the task is lost and only a stack trace is printed.
     */
    private void enqueueTask(Task r) {
        if (r == null) return;
        try {
            taskQueue.put(r);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A direct call is tried first; if it throws, the same static method is called by name through
     * Reflector.
     */
    private void setTtDid(String did) {
        try {
            TTGameAdapter.setDid(this.did);
        } catch (Exception ex) {
            ex.printStackTrace();
            Reflector.forName("com.bytedance.sdk.openadsdk.TTGameAdapter")
                    .invoke("setDid", did);
        }
    }

    /**
     * Order matters: updateIds records the ids in the header before the pending events are
     * replayed, and the listener is told last. The listener receives the did through
     * onUserAgentChanged.
     */
    private void onDidReady(String did, String iid) {
        setTtDid(did);
        updateIds(did, iid);
        notifyListener(did);
    }

    /**
     * Sending rule used by handleEvent: 0 sends stored events only on Wi-Fi, 2 sends on any
     * network.
     */
    private int eventMode = 0;

    private String did = "";

    /**
     * When a network type is known, an "nt" entry is put into extraInfo, which is the caller's own
     * object if one was passed; the result becomes extJson. If both the network type and extraInfo
     * are null, extJson is left unset.
     */
    private void addNetworkInfo(JSONObject extraInfo, Event event) {
        long t = System.currentTimeMillis();
        if (netInfo == null || ((t - -1) > 3000)) {
            netInfo = NetworkUtils.getNetworkType(context);
        }
        NetworkUtils.NetworkType ni = netInfo;
        if (ni != null) {
            // A null extra is replaced by a new object only here, so the "nt" entry always has an
            // object to go into.
            extraInfo = extraInfo == null ? new JSONObject() : extraInfo;
            try {
                extraInfo.put("nt", ni.getValue());
            } catch (Exception ignore) {
                //
            }
        }
        if (extraInfo != null) {
            event.extJson = extraInfo.toString();
        }
    }

    /**
     * Last network type read by addNetworkInfo.
     */
    private NetworkUtils.NetworkType netInfo = null;

    /**
     * dispatchMessage acts on EVENT, DEBUG_EVENT and UA_UPDATE; the other types match no case
     * there and have no effect.
     */
    public enum MessageType {
        EVENT(2),
        DEBUG_EVENT(3),
        UA_UPDATE(6),
        SAVE_ANR_TAG(7),
        SAVE_DNS_REPORT(8),
        SAVE_MISC_LOG(9),
        ;

        MessageType(int i) {
        }
    }

    /**
     * Carries the payload from the handler thread to MessageThread through messageQueue; the
     * payload's expected class depends on the type.
     */
    public static class DispatchMessage {
        public Object payload;
        public final MessageType type;

        DispatchMessage(MessageType type) {
            this.type = type;
        }
    }

    /**
     * Consumes messageQueue. It must start LogReaper before it takes any message, so taskQueue has
     * a consumer before tasks arrive.
     */
    public class MessageThread extends Thread {
        public MessageThread() {
            super("ActionReaper");
        }

        boolean initLogReaper() {
            return startLogReaper();
        }

        /**
         * The flag is set before the interrupt so the catch in run sees it and exits.
         */
        public void requestStop() {
            stopRequested = true;
            interrupt();
        }

        private volatile boolean stopRequested = false;

        @Override
        public void run() {
            // If startup fails, the thread ends without ever draining messageQueue, and initOk
            // stays false.
            if (!initLogReaper()) {
                return;
            }
            while (true) {
                try {
                    DispatchMessage message = messageQueue.take();
                    dispatchMessage(message);
                } catch (InterruptedException ex) {
                    // An interrupt without requestStop is ignored and the loop goes back to
                    // waiting.
                    if (stopRequested) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Inverted result: returns false on success and true when any exception occurs, which
     * fillDeviceInfo treats as failure. local_app_id is copied from the header, so it must already
     * be there (addHeaders can put it); otherwise the empty value makes fillDeviceInfo fail.
     */
    private boolean fillPackageInfo(JSONObject header,
                                    Context context, Map<String, String> deviceInfo) {
        try {
            String pkg = context.getPackageName();
            deviceInfo.put("package", pkg);
            deviceInfo.put("os", "Android");
            deviceInfo.put("os_version", Build.VERSION.RELEASE);
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg,
                    0);
            String versionName = info.versionName;
            versionCode = info.versionCode;
            deviceInfo.put("local_app_id", header.optString("local_app_id"));
            deviceInfo.put("app_version", versionName);
            header.put("version_code", versionCode);

            // The display name is added only when the app declares its label as a string resource,
            // that is, when labelRes is greater than 0.
            ApplicationInfo ai = info.applicationInfo;
            if (ai != null) {
                int strId = ai.labelRes;
                if (strId > 0) {
                    String displayName = context
                            .getString(strId);
                    header.put("display_name", displayName);
                }
            }
            return false;
        } catch (Exception ex) {
            Logger.warn(TAG, "init exception: " + ex);
            return true;
        }
    }

    /**
     * Uses ANDROID_ID unless isBadAndroidId rejects it. In that case a value saved in prefs is
     * reused if it passes isValidUdid; otherwise a random hex id is made, checked against the
     * shared file, and saved. On an exception, whatever openUdid holds at that point is returned.
     */
    @SuppressLint("TrulyRandom")
    private static synchronized String getOpenUdid(final Context context) {
        String openUdid;
        try {
            openUdid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            Logger.warn(TAG, "exception when getting ANDROID_ID: " + ex);
            openUdid = null;
        }

        try {
            if (isBadAndroidId(openUdid)) {
                SharedPreferences prefs = context.getSharedPreferences(
                        "game_snssdk_openudid", Context.MODE_PRIVATE);
                String udid = prefs.getString("openudid", null);
                if (!isValidUdid(udid)) {
                    SecureRandom sr = new SecureRandom();
                    // A 64-bit random value gives at most 16 hex digits, and fewer when it has
                    // leading zero bits.
                    udid = new BigInteger(64, sr).toString(16);
                    // "udid" might be negative
                    if (udid.charAt(0) == '-') {
                        udid = udid.substring(1);
                    }

                    // pad it to 13 char if we are unlucky.
                    final int need = 13 - udid.length();
                    // Pads on the left with 'F' up to the 13 characters isValidUdid requires; for
                    // example, an 11-digit hex value gains "FF".
                    if (need > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < need; ++i) {
                            sb.append('F');
                        }
                        sb.append(udid);
                        udid = sb.toString();
                    }
                    // An id already stored in the shared file wins over the new one, so apps
                    // reading the same file converge on one id.
                    String rep = readOrWriteUdidFile("game_openudid.dat", udid);
                    if (isValidUdid(rep)) {
                        udid = rep;
                    }
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("openudid", udid);
                    ed.apply();
                }
                openUdid = udid;
            }
        } catch (Exception ex) {
            Logger.warn(TAG, "exception when making openudid: " + ex);
        }

        return openUdid;
    }

    /**
     * Same pattern as getOpenUdid, but with a random UUID. Its 36 hex-and-dash characters pass
     * isValidUdid. Any exception gives an empty string, which prepareUdid then leaves out of the
     * header.
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static synchronized String getClientUdid(final Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "game_snssdk_openudid", Context.MODE_PRIVATE);
            String clientUdid = prefs.getString("clientudid", null);
            if (!isValidUdid(clientUdid)) {
                clientUdid = UUID.randomUUID().toString();
                String rep = readOrWriteUdidFile("game_clientudid.dat", clientUdid);
                if (isValidUdid(rep)) {
                    clientUdid = rep;
                }
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("clientudid", clientUdid);
                ed.apply();
            }
            return clientUdid;
        } catch (Exception ex) {
            Logger.warn(TAG, "exception when making client_udid: " + ex);
            return "";
        }
    }

    /**
     * Returns the id found in the file if it is valid; otherwise it writes udid there and returns
     * udid. If storage is not mounted, or on any error, the given udid is returned unchanged.
     */
    private static String readOrWriteUdidFile(final String filename,
                                              final String udid) {
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return udid;
        }

        String dir = Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/com.snssdk.api/cache";
        final String file = dir + "/" + filename;
        RandomAccessFile f = null;
        String res = null;
        FileLock lock = null;
        try {
            boolean ok = (new File(dir)).exists();
            if (!ok) {
                ok = (new File(dir)).mkdirs();
            }
            if (ok) {
                File fl = new File(file);
                // Mode "rwd" creates the file if it is missing and writes content straight through
                // to storage.
                f = new RandomAccessFile(fl, "rwd");
                // The exclusive lock covers both the read and the write, so two processes cannot
                // each write a different id.
                lock = f.getChannel().lock();
                final boolean fileExist = fl.isFile();
                if (fileExist) {
                    // A 129-byte buffer detects content longer than isValidUdid's 128-character
                    // limit: a full 129-byte read is rejected. A new, empty file reads -1 and
                    // falls through to the write.
                    final byte[] buf = new byte[129];
                    int read = f.read(buf, 0, buf.length);
                    if (read > 0 && read < 129) {
                        String stored = new String(buf, 0, read, "UTF-8");
                        if (isValidUdid(stored)) {
                            res = stored;
                        }
                    }
                }
                if (res == null) {
                    final byte[] bytes = udid.getBytes("UTF-8");
                    // Truncates first so that a shorter id leaves no bytes of an old, longer one
                    // behind.
                    f.setLength(0);
                    f.write(bytes);
                    res = udid;
                }
            }
        } catch (Exception ex) {
            Logger.debug(TAG, "load openudid exception " + ex);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception ignored) {
                }
            }
            if (f != null) {
                try {
                    f.close();
                } catch (Exception ignored) {
                }
            }
        }
        return (res == null) ? udid : res;
    }

    /**
     * Reconciles the current MAC with the one saved in prefs. A MAC missing now is filled from
     * prefs; a new or changed MAC is saved. Must run after fillDeviceInfo, which sets macAddr.
     * Also restores the saved user agent.
     */
    private void loadStoredStats() {
        boolean needStore = false;
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "game_applog_stats", Context.MODE_PRIVATE);
            String lastMac = prefs.getString("mac_addr", null);
            if (StringUtils.isEmpty(lastMac)) {
                // do not have?
                if (!StringUtils.isEmpty(macAddr)) {
                    // but got it now, store it.
                    needStore = true;
                }
            } else if (StringUtils.isEmpty(macAddr)) {
                // use the stored one.
                this.macAddr = lastMac;
                header.put("mc", this.macAddr);
            } else if (!lastMac.equals(this.macAddr)) {
                // different MAC? re-store it.
                needStore = true;
            }

            if (needStore) {
                // store current MAC as default
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("mac_addr", this.macAddr);
                ed.apply();
            }

            String lastUserAgent = prefs.getString("user_agent", null);
            if (!StringUtils.isEmpty(lastUserAgent) && userAgent == null) {
                userAgent = lastUserAgent;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rejects null, ids shorter than 13 characters and one fixed value.
     */
    private static boolean isBadAndroidId(String id) {
        return (id == null || id.equals("9774d56d682e549c") || id.length() < 13);
    }

    /**
     * Adds a hash of the first signing certificate as "sig_hash"; it is left out if the package
     * has no signatures or hashing returns null.
     */
    private void addSignatureHash() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (null != info && null != info.signatures && info.signatures.length >= 1) {
                if (null != info.signatures[0]) {
                    String sigHash = HashUtils.hash(info.signatures[0].toByteArray());
                    if (null != sigHash) {
                        this.header.put("sig_hash", sigHash);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.warn(TAG, "failed to get package sianature: " + ex);
        }
    }

    /**
     * Accepts 13 to 128 characters, each a hex digit in either case or '-'; for example,
     * "0123456789abc" passes and "0123456789abg" fails.
     */
    private static boolean isValidUdid(String udid) {
        if (udid == null) {
            return false;
        }
        int len = udid.length();
        if (len < 13 || len > 128) {
            return false;
        }
        for (int i = 0; i < len; ++i) {
            char c = udid.charAt(i);
            boolean isValid = ((c >= '0' && c <= '9')
                    || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'));
            if (!isValid && c != '-') {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the IMEI, carrier, client udid, open udid, brand and ROM string to the header, skipping
     * empty values. A failed telephony lookup only leaves IMEI and carrier out.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void prepareUdid() {
        String imei = null;
        String carrier = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            assert tm != null;
            imei = tm.getDeviceId();
            carrier = tm.getNetworkOperatorName();
        } catch (Exception ex) {
            Logger.warn(TAG, "failed to get IMEI : " + Log.getStackTraceString(ex));
        }

        // The ROM string is "MIUI-" plus Build.VERSION.INCREMENTAL on MIUI, otherwise the
        // incremental value alone.
        final StringBuilder romInfo = new StringBuilder();
        try {
            if (RomUtils.isMiui()) {
                romInfo.append("MIUI-");
            }
            romInfo.append(Build.VERSION.INCREMENTAL);
        } catch (Throwable t) {
            // ignored
        }

        String udid = getOpenUdid(context);
        String clientUdid = getClientUdid(context);

        try {
            if (!StringUtils.isEmpty(imei)) {
                header.put("udid", imei);
            }
            if (!StringUtils.isEmpty(carrier)) {
                header.put("carrier", carrier);
            }
            if (!StringUtils.isEmpty(clientUdid)) {
                header.put("clientudid", clientUdid);
            }
            if (!StringUtils.isEmpty(udid)) {
                this.openUdid = udid;
                header.put("openudid", udid);
            }
            String brand = Build.BRAND;
            if (!StringUtils.isEmpty(brand)) {
                header.put("brand", brand);
            }

            if (romInfo.length() > 0) {
                String rom = romInfo.toString();
                header.put("rom", rom);
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "prepareUDID exception: " + e);
        }
    }

    private void notifyListener(String ua) {
        if (listener != null && listener.get() != null) {
            listener.get().onUserAgentChanged(ua);
        }
    }

    /**
     * Replays each event with its original timestamp through logEventAt, then clears the list.
     * logEventAt does nothing while initOk is false, so events replayed before startup are
     * dropped.
     */
    private static synchronized void flushPendingEvents(AppLogManager manager) {
        if (pendingEvents != null && pendingEvents.size() > 0) {
            for (PendingEvent ev : pendingEvents) {
                if (null != ev) {
                    manager.logEventAt(ev.category, ev.tag, ev.label, ev.value,
                            ev.extValue, ev.isAd, ev.extra, ev.timestamp);
                }
            }
            pendingEvents.clear();
        }
    }

    public String openUdid = "";

    /**
     * Returns false, leaving MessageThread stopped, when fillDeviceInfo fails or LogReaper cannot
     * be created. The order matters: prepareUdid and loadStoredStats need the fields
     * fillDeviceInfo sets.
     */
    private boolean startLogReaper() {
        initOk = fillDeviceInfo(header, context);
        Log.e("LGAppLog", "setupLogReaper: " + Thread.currentThread().getName() + " mInitOk+" + initOk);
        if (!initOk) {
            return false;
        }
        prepareUdid();

        if (!SdkConfig.getInstance().isRestricted()) {
            addSignatureHash();
        }

        try {
            loadStoredStats();

            // The JSONObject copy constructor copies only the names from getHeaderNames, so
            // LogReaper sees that subset of the header.
            final JSONObject logHeader = new JSONObject(header,
                    getHeaderNames());
            Log.e("LGAppLog", "setupLogReaper: getLogReaper");
            if (logReaper != null) {
                logReaper.quit();
            }
            logReaper = new LogReaper(context, logHeader, taskQueue);
            logReaper.start();
            return true;
        } catch (Exception ex) {
            Logger.warn(TAG, "failed to start LogReaper: " + ex);
            return false;
        }
    }

    /**
     * Starts the handler thread used by sendMessage and the app log id polling. MessageThread is
     * not started here.
     */
    protected AppLogManager(final Context ctx) {
        context = ctx;
        header = new JSONObject();
        initOk = false;
        appLogId = "";
        macAddr = null;
        com.bytedance.applog.a_2.a(this);
        final HandlerThread ht = new HandlerThread("msg_dispatcher");
        ht.start();
        handler = new Handler(ht.getLooper(), this);
        // appLogId was just set to empty, so the first MSG_NOTIFY_APPLOG_ID is always sent.
        if (TextUtils.isEmpty(appLogId)) {
            handler.sendEmptyMessage(MSG_NOTIFY_APPLOG_ID);
        }
    }

    /**
     * Example result: "2024-01-31 13:05:09" for a matching instant in the default zone.
     */
    static String formatTimestamp(long millis) {
        return dateFormat.format(new Date(millis));
    }

    /**
     * Hook that supplies the store handleEvent inserts non-ad events into; this class's own
     * version returns null.
     */
    protected DownloadDao getStore(Context context) {
        return null;
    }

    /**
     * Hook naming the header keys copied for LogReaper in startLogReaper; this class's own version
     * returns null.
     */
    protected String[] getHeaderNames() {
        return null;
    }

    /**
     * Runs on MessageThread. Messages arriving while initOk is false or dropEvents is true are
     * discarded, not held back. A payload of the wrong class for its type is ignored.
     */
    private void dispatchMessage(final DispatchMessage message) {
        if (!initOk) {
            return;
        }
        if (dropEvents) {
            return;
        }
        switch (message.type) {
            case EVENT: {
                if (message.payload instanceof Event) {
                    handleEvent((Event) message.payload);
                }
                break;
            }
            case DEBUG_EVENT: {
                if (message.payload instanceof DebugEvent) {
                    handleDebugEvent((DebugEvent) message.payload);
                }
                break;
            }
            case UA_UPDATE: {
                if (message.payload instanceof String) {
                    saveUserAgent((String) message.payload);
                }
                break;
            }
        }
    }

    /**
     * Empty or unchanged values are skipped. The value is saved under "user_agent" in the same
     * prefs file that loadStoredStats reads at the next start.
     */
    private void saveUserAgent(String ua) {
        if (StringUtils.isEmpty(ua)) {
            return;
        }
        if (ua.equals(userAgent)) {
            return;
        }
        userAgent = ua;
        SharedPreferences prefs = context.getSharedPreferences(
                "game_applog_stats", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("user_agent", ua);
        ed.apply();
    }

    /**
     * Any exception skips the rest, including the pending-event flush.
     */
    private void updateIds(String did, String iid) {
        try {
            header.put("install_id", iid);
            header.put("bd_did", did);
            if (logReaper != null) {
                logReaper.setIds(did, iid);
            }
            flushPendingEvents(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Events without a category or tag are ignored. The timestamp is taken now, so the replay in
     * flushPendingEvents keeps the time of the original call.
     */
    protected static synchronized void addPendingEvent(String category, String tag, String label, long value, long extValue, boolean isAd, JSONObject extra) {
        if (StringUtils.isEmpty(category) || StringUtils.isEmpty(tag)) {
            return;
        }

        PendingEvent event = new PendingEvent();
        event.category = category;
        event.tag = tag;
        event.label = label;
        event.value = value;
        event.extValue = extValue;
        event.isAd = isAd;
        event.extra = extra;
        event.timestamp = System.currentTimeMillis();
        pendingEvents.add(event);
    }

    /**
     * A Throwable while reading the header counts as having the id.
     */
    protected boolean hasBdDid() {
        try {
            return header != null && !StringUtils.isEmpty(header.optString(
                    "bd_did", null));
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * Hands the message to the handler thread, which passes it on to messageQueue; messages keep
     * their order because both hops are FIFO.
     */
    protected void sendMessage(DispatchMessage message) {
        if (message == null) {
            return;
        }
        Message msg = handler.obtainMessage(MSG_DISPATCH_CHANGES,
                message);
        handler.sendMessage(msg);
    }

    /**
     * Runs on the "msg_dispatcher" thread.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DISPATCH_CHANGES: {
                try {
                    DispatchMessage message = (DispatchMessage) msg.obj;
                    messageQueue.put(message);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case MSG_NOTIFY_APPLOG_ID: {
                // When the callback runs, it stores the id, gives it to LogReaper if one exists,
                // and cancels any pending retry.
                com.bytedance.applog.a_2.A(new com.bytedance.applog.d_2() {
                    @Override
                    public void a(com.bytedance.applog.d_2.a_2 result) {
                        appLogId = result.a;
                        if (logReaper != null) {
                            logReaper.setAppLogId(appLogId);
                        }
                        handler.removeMessages(MSG_NOTIFY_APPLOG_ID);
                    }
                });
                // While the id is still empty, it retries every 500 ms, up to retryCount more
                // times: with the starting value of 3 that is 4 attempts in all, after which it
                // stops.
                if (TextUtils.isEmpty(appLogId)) {
                    if (retryCount > 0) {
                        retryCount--;
                        handler.sendEmptyMessageDelayed(MSG_NOTIFY_APPLOG_ID, 500);
                    } else {
                        handler.removeMessages(MSG_NOTIFY_APPLOG_ID);
                    }
                } else {
                    handler.removeMessages(MSG_NOTIFY_APPLOG_ID);
                }
            }
            break;
            default:
                break;
        }
        return true;
    }

    /**
     * Stamps the event with the current time; use logEventAt to supply an earlier one.
     */
    public void logEvent(String category, String tag, String label, long value, long extValue, boolean isAd, JSONObject extra) {
        logEventAt(category, tag, label, value, extValue, isAd, extra, System.currentTimeMillis());
    }

    public void logEventAt(String category, String tag, String label, long value, long extValue, boolean isAd, JSONObject extra, long timestamp) {
        // Events logged before startup has succeeded are discarded, not queued.
        if (!initOk) {
            return;
        }
        final Event event = new Event();
        event.category = category;
        event.tag = tag;
        event.label = label;
        event.value = value;
        event.extValue = extValue;
        // This may add an "nt" key to the caller's extra object.
        addNetworkInfo(extra, event);
        event.timestamp = timestamp;
        event.isAd = isAd;
        DispatchMessage message = new DispatchMessage(
                MessageType.EVENT);
        message.payload = event;
        sendMessage(message);
        if (Logger.isDebug()) {
            Log.d(TAG, Thread.currentThread().getName() + "event in queue tag =" + event.tag + " category =" + category);
        }
    }

    /**
     * Entries with an empty key or null value are not put into the header. The whole map,
     * including those entries, still goes to LogReaper. An exception during put stops copying the
     * remaining entries, but LogReaper is still called.
     */
    protected void addHeaders(Map<String, Object> headers) {
        try {
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, Object> entry : headers.entrySet()) {
                    String k = entry.getKey();
                    Object v = entry.getValue();
                    if (!TextUtils.isEmpty(k) && v != null) {
                        header.put(k, v);
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "addHeaderInfo()" + Log.getStackTraceString(e));
        }
        Logger.debug(TAG, "addHeaderInfo:" + logReaper);
        if (logReaper != null) {
            logReaper.addHeaders(headers);
        }
    }

    @Override
    public void onAbVidsChange(String vids, String extVids) {
        Logger.debug(TAG, "onAbVidsChange  " + vids + "[]" + extVids);
    }

    /**
     * The did argument is not used. The id comes from a_2.g(), and onDidReady runs only when both
     * it and iid are non-empty.
     */
    @Override
    public void onIdLoaded(String did, String iid, String ssid) {
        Logger.info(TAG, "onIdLoaded did:" + did + " iid:" + iid + " ssid:" + ssid, null);
        Logger.debug(TAG, "axx:onIdLoaded：DID " + com.bytedance.applog.a_2.g());
        if (!TextUtils.isEmpty(com.bytedance.applog.a_2.g()) && !TextUtils.isEmpty(iid)) {
            this.did = com.bytedance.applog.a_2.g();
            onDidReady(com.bytedance.applog.a_2.g(), iid);
        }
    }

    @Override
    public void onRemoteAbConfigGet(boolean isNewUser, JSONObject config) {
        Logger.debug(TAG, "onRemoteAbConfigGet()");
    }

    @Override
    public void onRemoteConfigGet(boolean isNewUser, JSONObject config) {
        Logger.debug(TAG, "onRemoteConfigGet()");
    }

    /**
     * Unlike onIdLoaded, this calls onDidReady even when the values are empty.
     */
    @Override
    public void onRemoteIdGet(boolean hasDeviceChanged, String oldDeviceId, String deviceId, String oldInstId, String instId, String oldSsId, String ssId) {
        Logger.info(TAG, "changed :" + hasDeviceChanged + " onIdChanged did:" + oldDeviceId + " newDid:" + deviceId + " iid:" + oldInstId + " newIid:" + instId + " ssid:" + oldSsId + " newSsid:" + ssId, null);
        Logger.debug(TAG, "axx:onRemoteIdGet：DID " + com.bytedance.applog.a_2.g());
        did = com.bytedance.applog.a_2.g();
        onDidReady(did, instId);
    }

    /**
     * There is no initOk check here; dispatchMessage discards the message if startup has not
     * succeeded.
     */
    public void logDebugEvent(JSONArray rules) {
        DebugEvent event = new DebugEvent();
        event.json = rules;

        DispatchMessage message = new DispatchMessage(
                MessageType.DEBUG_EVENT);
        message.payload = event;
        sendMessage(message);
        if (Logger.isDebug()) {
            Log.d(TAG, Thread.currentThread().getName() + "debug event in queue json =" + event.json);
        }
    }

    /**
     * Remaining retries for the app log id request; handleMessage counts it down from 3.
     */
    private int retryCount = 3;

    /**
     * Arguments of an event saved by addPendingEvent, with the time it was saved, kept until
     * flushPendingEvents replays it.
     */
    private static class PendingEvent {
        String category;
        String tag;
        String label;
        long value;
        long extValue;
        boolean isAd;
        JSONObject extra;
        long timestamp;
    }

    /**
     * Returns false only when reading the package info fails or one of the required keys is empty.
     * Any failure in the display, locale, MAC, time zone or access blocks only leaves those fields
     * out.
     */
    protected boolean fillDeviceInfo(JSONObject header, Context context) {

        final String[] keys = new String[]{
                "package", "app_version", "os", "os_version", "local_app_id"
        };
        Map<String, String> deviceInfo = new HashMap<>(keys.length);
        boolean failed = fillPackageInfo(header, context, deviceInfo);
        if (failed) {
            return false;
        }

        try {
            for (String name : keys) {
                String value = deviceInfo.get(name);
                if (StringUtils.isEmpty(value)) {
                    Logger.warn(TAG, "init fail empty field: " + name);
                    return false;
                } else {
                    header.put(name, value);
                }
            }

            header.put("version_code", versionCode);
            header.put("os_api", Build.VERSION.SDK_INT);
            header.put("device_model", Build.MODEL);
        } catch (Exception ignored) {
        }

        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int density = dm.densityDpi;
            String densityBucket;
            // Only four density constants are mapped; any other value, for example 480 dpi, gets
            // the "mdpi" default while density_dpi keeps the real number.
            switch (dm.densityDpi) {
                case DisplayMetrics.DENSITY_MEDIUM:
                    densityBucket = "mdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densityBucket = "hdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    densityBucket = "xhdpi";
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    densityBucket = "ldpi";
                    break;

                default:
                    densityBucket = "mdpi";
            }
            header.put("display_density", densityBucket);
            header.put("density_dpi", density);
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            // Written height first, for example "1920x1080" on a portrait screen 1080 wide.
            header.put("resolution", height + "x" + width);

            header.put("device_brand", Build.BRAND.toLowerCase());
            header.put("build_serial", Build.SERIAL);
        } catch (Exception ignore) {
        }

        try {
            String language = context.getResources().getConfiguration().locale
                    .getLanguage();
            if (!StringUtils.isEmpty(language)) {
                header.put("language", language);
            }
            String mac = NetworkUtils.getMacAddress(context);
            if (!StringUtils.isEmpty(mac)) {
                // store current MAC as default
                header.put("mc", mac);
                macAddr = mac;
            }
            TimeZone tz = TimeZone.getDefault();
            // Whole hours of the raw offset, without daylight saving time; integer division drops
            // the remainder, so +5:30 gives 5 and -3:30 gives -3.
            int offset = tz.getRawOffset() / (60 * 60 * 1000);

            // ensure the time zone offset is within +-12H.
            if (offset < -12) {
                offset = -12;
            }
            if (offset > 12) {
                offset = 12;
            }
            header.put("timezone", offset);
            String access = NetworkUtils.getAccessType(context);
            if (access != null) {
                header.put("access", access);
            }
        } catch (Exception ignore) {
        }

        return true;
    }

    /**
     * Values of Message.what handled by handleMessage: 1 passes a DispatchMessage on to
     * messageQueue, and 2 requests the app log id.
     */
    private static final int MSG_DISPATCH_CHANGES = 1;
    private static final int MSG_NOTIFY_APPLOG_ID = 2;
}
