/*
 * Posts the app id and package name to the privacy-check endpoint and reports through Callback
 * whether the privacy policy should be displayed. The display flag is read from the data object
 * only when the response message is success. A parse error, any other message, missing data or a
 * failed request all yield true.
 */
package com.ss.union.sdk.init.privacy;

import android.content.Context;

import com.ss.union.game.sdk.GameSdkInitializer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.login.AgreementUrls;
import net.obderia.ApiException;
import net.obderia.BasicNameValue;
import net.obderia.HttpCallback;
import net.obderia.HttpClient;

/**
 * Asks the server whether this app must show its privacy policy before the SDK starts. When the
 * server cannot be asked or answers an error, the policy is shown.
 */
public class PrivacyPolicyChecker {
    public interface Callback {
        void onResult(boolean display);
    }

    private final Context context;

    public PrivacyPolicyChecker(Context context) {
        this.context = context;
    }

    public void check(final Callback callback) {
        List<BasicNameValue> params = new ArrayList<>();
        params.add(new BasicNameValue("app_id", GameSdkInitializer.getInstance().getConfig().getAppId()));
        params.add(new BasicNameValue("package", context.getPackageName()));
        HttpClient.getInstance().request(AgreementUrls.PRIVACY_CHECK_URL, params, new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject data = null;
                try {
                    JSONObject json = new JSONObject(body);
                    if ("success".equals(json.optString("message"))) {
                        data = json.optJSONObject("data");
                    }
                } catch (Exception ignore) {
                }
                // Example: {"message":"success","data":{"display":false}} gives false; message
                // "error" leaves data null and gives true, as does data without a display key.
                callback.onResult(data == null || data.optBoolean("display", true));
            }

            @Override
            public void onFailure(ApiException e) {
                callback.onResult(true);
            }
        });
    }
}
