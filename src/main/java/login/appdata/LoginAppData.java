/*
 * Keeps the login state of the current user and persists it in the "LG_USER_INFO" shared
 * preferences, where each user's JSON is stored under its own open id and LAST_OPEN_ID points to
 * the last one. The constructor reads that pointer and restores the user through loadUser. Later,
 * updateUser merges a freshly logged-in user into the cached fields and writes it back through
 * saveUser. Guest users are also mirrored to an encrypted file on external storage, and
 * readUserDataFromSd can recover them from there. One process-wide instance is installed with
 * setInstance, and user-agent changes are relayed to registered listeners.
 */
package login.appdata;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.util.CryptoUtils;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.gamecommon.util.ListenerList;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.PermissionUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.model.LoginRecord;
import com.ss.union.login.sdk.model.LoginUserData;
import com.ss.union.login.sdk.model.User;

import game.applog.internal.AppLogManager;
import app.login.model.LoginResultBase.LoginType;
import app.game.sdk.core.host.HostAppInfo;
import app.game.sdk.core.host.init.SdkInitializer;
import lightgame.sdk.core.common.base.data.dialog.DisplayUtil;
import lightgame.sdk.core.common.manager.SdkManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class acts as the user-agent listener of AppLogManager and passes each change on to its own
 * LoginStateListener list.
 */
public class LoginAppData implements AppLogManager.UserAgentListener {
    /**
     * Stays null until setInstance is called, and getInstance throws until then; the constructor
     * does not install itself.
     */
    private static LoginAppData instance;
    protected final Context context;
    private static final AtomicLong eventId = new AtomicLong();

    public interface LoginStateListener {
        void onChanged(String userAgent);
    }

    private final HostAppInfo appConfig;
    /**
     * A value of 1 makes isModeOne true and -1 makes isAnonymousMode true; other values satisfy
     * neither check.
     */
    private int loginMode;
    private boolean pending;
    /**
     * Null until loadUser finds a stored entry or updateUser supplies one.
     */
    private User user;
    private final ListenerList<LoginStateListener> listeners = new ListenerList<>();
    private boolean initialized = false;
    private boolean forceDialog = false;
    private boolean needRefresh;
    private boolean loggedIn;
    private String userId;
    private String loginType;
    private String openId;
    private String mobile;
    /**
     * These fields mirror the current user's values and start at these defaults; loadUser,
     * updateUser and setLoginOptions overwrite them.
     */
    private boolean protocolAccepted = true;
    private boolean autoLogin = false;

    /**
     * The context comes from the host info and is read at once by getPreferences, so the host info
     * must carry a context when this runs. loginType is reset to empty before loadUser, which
     * replaces it when a stored user parses.
     */
    public LoginAppData(HostAppInfo appConfig, int loginMode) {
        this.appConfig = appConfig;
        this.context = appConfig.getContext();
        this.loginMode = loginMode;
        this.loginType = "";
        this.openId = getPreferences().getString("LAST_OPEN_ID", "");
        loadUser(openId);
    }

    public static LoginAppData getInstance() {
        if (instance == null) throw new IllegalStateException("LGAppData not init");
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Writes the user's JSON under the current openId field, so callers must update openId first,
     * as updateUser does. A null user is stored as an empty string.
     */
    private void saveUser(User user) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(openId, user == null ? "" : user.toJson().toString());
        editor.putString("LAST_OPEN_ID", openId);
        // A non-empty mobile becomes LAST_MOBILE. For cloud-phone logins the number is also mapped
        // back to the open id.
        if (user != null && !StringUtils.isEmpty(user.mobile)) {
            editor.putString("LAST_MOBILE", user.mobile);
            if (user.loginType.equals(LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel())) {
                editor.putString(user.mobile, openId);
            }
        } else if (user == null && !StringUtils.isEmpty(mobile)) {
            // With no user, the entry kept under the last known mobile is blanked.
            editor.putString(mobile, "");
        }
        editor.apply();

        // 尝试存储到sd卡
        LoginUserData userData = new LoginUserData(user, true);
        // For a null user, or for any user lacking a userId or openId, saveUserDataToSd returns
        // without writing; otherwise it writes the file only for guests.
        saveUserDataToSd(context, userData);
    }

    /**
     * Replaces any earlier instance; a null argument is rejected with an exception.
     */
    public static void setInstance(LoginAppData instance) {
        if (instance == null) throw new IllegalArgumentException("LGAppData can not be null");
        LoginAppData.instance = instance;
        if (Logger.isDebug()) {
            Logger.debug("Process"," AppData = " + instance.toString()+ " pid = " + String.valueOf(android.os.Process.myPid()));
        }
    }

    public boolean isModeOne() {
        return loginMode == 1;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isPending() {
        return pending;
    }

    /**
     * Valid means the wrapper and its user are present and both userId and openId are non-empty.
     */
    private static boolean isUserValid(LoginUserData userData) {
        return userData != null && userData.user != null &&
                !TextUtils.isEmpty(userData.user.userId) && !TextUtils.isEmpty(userData.user.openId);
    }

    private String nullToEmpty(String string) {
        return TextUtils.isEmpty(string) ? "" : string;
    }

    private void initSdk(Context context) {
        SdkInitializer.init(context);
    }

    /**
     * Reverses setOaid: the stored value is decrypted, and a null or empty result comes back as
     * "".
     */
    public String getOaid() {
        final String encodedOaid = getPreferences().getString("KEY_OAID", "");
        return nullToEmpty(CryptoUtils.decrypt(encodedOaid, ""));
    }

    public boolean isForceDialog() {
        return forceDialog;
    }

    public HostAppInfo getAppConfig() {
        if (appConfig == null) {
            Logger.error("AppData", "appContxt not init");
            throw new IllegalStateException("appContxt not init");
        }
        return appConfig;
    }


    /**
     * This is the same preferences file that getLoginRecord and saveLoginRecord open through the
     * context they are given.
     */
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(
                "LG_USER_INFO",
                Context.MODE_PRIVATE
        );
    }
    /**
     * 通知监听者UserAgent已经发生变化
     */
    private void notifyListeners(String userAgent) {
        // Null entries in the list are skipped instead of being called.
        for (LoginStateListener listener : listeners) {
            if (listener != null) {
                listener.onChanged(userAgent);
            }
        }
    }

    public User getUser() {
        return user;
    }

    /**
     * The initialized flag limits SdkInitializer.init to the first call on this instance; later
     * calls only log.
     */
    void initOnce(Context context) {
        if (Logger.isDebug()) {
            Logger.error("LGAppLog", this + "");
        }
        if (!initialized) {
            initialized = true;
            // 初始化一些组件
            initSdk(context);
        }
    }

    /**
     * The file name is a hash of the package name plus a fixed suffix, so saving and reading
     * resolve to the same file for a given package.
     */
    private static String getVisitorInfoPath(Context context) {
        String accountFileName = HashUtils.hash(context.getPackageName() + "_visitor_account_info");
        // 游客账户文件位于外部存储根目录下的 .light_game 目录
        return Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + ".light_game" + File.separator + accountFileName;
    }

    /**
     * Returns without writing when the user is invalid, when external storage is not mounted or
     * when write permission is missing. Only guest users are written, as encrypted JSON, and write
     * exceptions are logged instead of thrown.
     */
    public void saveUserDataToSd(Context context, LoginUserData user) {
        if (!isUserValid(user)) {
            return;
        }
        // SD卡不可用
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // SD卡未授权
        if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        // The constant is compared first, so a null loginType simply counts as not a guest.
        boolean isGuest = LoginType.LOGIN_TYPE_GUEST.getLabel().equals(user.user.loginType);

        if (isGuest) {
            try {
                final String filePath = getVisitorInfoPath(context);
                final String encodedContent = CryptoUtils.encrypt(user.toJson().toString(), "");
                FileUtils.writeFile(encodedContent, filePath);
                Logger.debug("LGAppLog", "saveUserData2SD():filePath" + filePath + ",user:" + user.user.name);
            } catch (Exception e) {
                Logger.error("LGAppLog", "Exception:" + e);
            }
        }

    }

    /**
     * For userId, loginType and openId, an empty new value counts as a change just as a different
     * one does. For example, a user with userId "" sets needSave even if the field is already "".
     * Mobile is replaced only by a non-empty value, so an empty mobile keeps the old number. A
     * save also happens when a different User object arrives with identical fields.
     */
    public void updateUser(User user, boolean isCurrent) {
        if (user == null) return;
        boolean needSave = false;
        {
            String newUserId = user.userId;
            if (StringUtils.isEmpty(newUserId) || !newUserId.equals(userId)) {
                userId = newUserId;
                needSave = true;
            }
        }
        {
            String newLoginType = user.loginType;
            if (StringUtils.isEmpty(newLoginType) || !newLoginType.equals(loginType)) {
                loginType = newLoginType;
                needSave = true;
            }
        }
        {
            String newOpenId = user.openId;
            if (StringUtils.isEmpty(newOpenId) || !newOpenId.equals(openId)) {
                openId = newOpenId;
                needSave = true;
            }
        }
        // The open id is passed to OpenIdCache on every call, whether or not it changed.
        OpenIdCache.put(user.openId);
        {
            String newMobile = user.mobile;
            if (!StringUtils.isEmpty(newMobile) && !newMobile.equals(mobile)) {
                mobile = newMobile;
                needSave = true;
            }
        }
        {
            boolean newProtocolAccepted = user.protocolAccepted;
            if (protocolAccepted != newProtocolAccepted) {
                protocolAccepted = newProtocolAccepted;
                needSave = true;
            }
        }
        {
            boolean newAutoLogin = user.autoLogin;
            if (autoLogin != newAutoLogin) {
                autoLogin = newAutoLogin;
                needSave = true;
            }
        }

        // The instance is marked logged in even when isCurrent is false; only the user's own flag
        // follows isCurrent.
        this.loggedIn = true;
        user.loggedIn = isCurrent;
        if (needSave || user != this.user) {
            this.user = user;
            // Runs after openId has been updated, so the JSON is stored under the new user's key.
            saveUser(user);
        }
        // SdkManager is notified on every non-null update, even when nothing was saved.
        SdkManager.getInstance().onUserUpdated();


    }

    public void addListener(LoginStateListener listener) {
        listeners.add(listener);
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * Rewrites only the current user's JSON entry. LAST_OPEN_ID, LAST_MOBILE and the
     * external-storage copy stay as they were.
     */
    public void setLoginOptions(boolean autoLogin, boolean protocolAccepted) {
        this.autoLogin = autoLogin;
        this.protocolAccepted = protocolAccepted;
        if (user != null) {
            user.autoLogin = autoLogin;
            user.protocolAccepted = protocolAccepted;
            getPreferences()
                    .edit()
                    .putString(openId, user.toJson().toString())
                    .apply();
        }
    }

    public GameSdk createGameSdk(Context context) {
        return new GameSdk(this, context);
    }

    /** The saved record of the last guest login, or null when there is none. */
    public LoginRecord getLoginRecord(Context context) {
        // Returns null when the entry is empty or malformed, or when it has no "user" object,
        // since getJSONObject then throws. A missing auto_login reads as false.
        String info = context.getSharedPreferences("LG_USER_INFO", Context.MODE_PRIVATE).getString("LOGIN_RECORD", "");
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(info);
            LoginRecord record = new LoginRecord();
            record.user = User.fromJson(jo.getJSONObject("user"));
            record.autoLogin = jo.optBoolean("auto_login");
            return record;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * record and record.user must be non-null. If building the JSON fails, the partly filled
     * object is still stored.
     */
    public void saveLoginRecord(Context context, LoginRecord record) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("user", record.user.toJson());
            jo.put("auto_login", record.autoLogin);
        } catch (JSONException ignore) {
        }
        context.getSharedPreferences("LG_USER_INFO", Context.MODE_PRIVATE).edit().putString("LOGIN_RECORD", jo.toString()).apply();
    }

    /**
     * LAST_MOBILE is written by saveUser whenever a user with a non-empty mobile is saved.
     */
    public String getLastMobile() {
        return getPreferences().getString("LAST_MOBILE", "");
    }

    /**
     * An empty openId only clears loggedIn and leaves user as it was. A missing entry reads as "",
     * which fails to parse, so the JSONException is printed and no field changes.
     */
    public void loadUser(String openId) {
        if (TextUtils.isEmpty(openId)) {
            Log.e("LGAppLog", "loadData: no user is login");
            loggedIn = false;
        } else {
            SharedPreferences sp = getPreferences();

            String info = sp.getString(openId, "");
            try {
                JSONObject jo = new JSONObject(info);

                user = User.fromJson(jo);
                // Defaults to false when the stored JSON has no is_login key.
                loggedIn = jo.optBoolean("is_login", false);
                loginType = user.loginType;
                userId = user.userId;
                mobile = user.mobile;
                protocolAccepted = user.protocolAccepted;
                autoLogin = user.autoLogin;

                // 用户信息中没有手机号时使用上次保存的手机号
                if (StringUtils.isEmpty(mobile)) {
                    mobile = sp.getString("LAST_MOBILE", "");
                    user.mobile = mobile;
                }

                // A user with an empty loginType or userId is never treated as logged in, whatever
                // is_login said.
                if (StringUtils.isEmpty(loginType) || TextUtils.isEmpty(userId)) {
                    loggedIn = false;
                }
                user.loggedIn = loggedIn;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Always true, so createLoginDialog always builds its dialog through DisplayUtil with the
     * forceDialog flag.
     */
    private boolean isCheckEnabled() {
        return true;
    }

    public boolean canLogin() {
        return true;
    }

    public boolean canRegister() {
        return true;
    }


    public AlertDialog.Builder createLoginDialog(Context context) {
        if (!isCheckEnabled()) {
            return new AlertDialog.Builder(context);
        }

        return DisplayUtil.createDialogBuilder(context, forceDialog);
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * The value is encrypted before it is stored under KEY_OAID; getOaid decrypts it.
     */
    public void setOaid(String oaid) {
        oaid = CryptoUtils.encrypt(oaid, "");
        getPreferences().edit().putString("KEY_OAID", oaid).apply();
    }

    /**
     * Needs mounted external storage and read permission. It returns null for a missing or empty
     * file, for content that decrypts to nothing, for a user failing isUserValid and for any
     * exception, which is logged.
     */
    public LoginUserData readUserDataFromSd(Context context) {
        //判断读取存储卡内容是否可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Logger.debug("LGAppLog", "readUserDataFromSD()");
            try {
                final String filePath = getVisitorInfoPath(context);
                final String content = FileUtils.readFile(filePath);
                if (TextUtils.isEmpty(content)) {
                    return null;
                }
                String decryptContent = CryptoUtils.decrypt(content, "");
                if (!TextUtils.isEmpty(decryptContent)) {
                    LoginUserData userData = LoginUserData.fromJson(new JSONObject(decryptContent));
                    if (isUserValid(userData)) {
                        return userData;
                    }
                }
            } catch (Exception e) {
                Logger.error("LGAppLog", "Exception:" + Log.getStackTraceString(e));
            }
        }
        return null;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * True only when loginType is non-empty and equals the guest label.
     */
    public boolean isGuest(){
        return !StringUtils.isEmpty(loginType) && loginType.equals(LoginType.LOGIN_TYPE_GUEST.getLabel());
    }

    public boolean isAnonymousMode() {
        return loginMode == -1;
    }

    @Override
    public void onUserAgentChanged(String userAgent) {
        notifyListeners(userAgent);
    }
}
