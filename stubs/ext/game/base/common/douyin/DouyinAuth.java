/*
 * Stand-in for the third-party sign-in SDK (the video app's account). It plays that app on this
 * device: its signed-in user (a new one on first use, kept in its own preferences) authorises the
 * game, and the sign-in service (the stub server) issues the one-time code that the SDK's server
 * exchanges for the account. Answers arrive on the main thread.
 */
package ext.game.base.common.douyin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.login.AgreementUrls;
import net.obderia.ApiException;
import net.obderia.BasicNameValue;
import net.obderia.HttpCallback;
import net.obderia.HttpClient;

public class DouyinAuth {
    public interface Callback {
        void onSuccess(String code);

        void onFail(int errorCode, String message);
    }

    public interface AuthCallback {
        void onSuccess(String code);

        void onFailure(int errorCode, String message);
    }

    private static final DouyinAuth INSTANCE = new DouyinAuth();

    public static DouyinAuth getInstance() {
        return INSTANCE;
    }

    public void authorize(Activity activity, final Callback callback) {
        authorize(activity, new AuthCallback() {
            @Override
            public void onSuccess(String code) {
                callback.onSuccess(code);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFail(errorCode, message);
            }
        });
    }

    public void authorize(Activity activity, final AuthCallback callback) {
        final SharedPreferences prefs = activity.getSharedPreferences("sign_in_stand_in", 0);
        final Handler main = new Handler(Looper.getMainLooper());
        List<BasicNameValue> params = new ArrayList<>();
        params.add(new BasicNameValue("auth_user", prefs.getString("auth_user", "")));
        params.add(new BasicNameValue("scope", "user_info,video.create"));
        HttpClient.getInstance().request(AgreementUrls.AUTHORIZE_URL, params, new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject data = new JSONObject();
                try {
                    data = new JSONObject(body).getJSONObject("data");
                } catch (Exception ignore) {
                }
                final String code = data.optString("code");
                final int error = data.optInt("error_code", -1);
                final String message = data.optString("error_msg", "authorization failed");
                if (!code.isEmpty()) {
                    prefs.edit().putString("auth_user", data.optString("auth_user")).apply();
                }
                main.post(() -> {
                    if (code.isEmpty()) {
                        callback.onFailure(error, message);
                    } else {
                        callback.onSuccess(code);
                    }
                });
            }

            @Override
            public void onFailure(final ApiException e) {
                main.post(() -> callback.onFailure(e.getCode(), e.getErrorMessage()));
            }
        });
    }
}
