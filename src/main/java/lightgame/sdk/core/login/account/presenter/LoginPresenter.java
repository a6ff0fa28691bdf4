/*
 * Sends each login, binding, captcha and verification request as a form through the shared
 * HttpClient and turns the server's JSON into the result model the page expects. Each public
 * method supplies only its form fields and an Answer that builds the model. post adds app_id and
 * reads the envelope, and fail writes the error code, message and ticket into a model built
 * without data. The phone number saved by loginWithPhone is reused by loginWithCode and
 * requestCaptcha, so loginWithPhone has to run first.
 */
package lightgame.sdk.core.login.account.presenter;

import android.app.Activity;
import android.content.Context;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.login.sdk.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.login.AgreementUrls;
import app.login.model.AuthResult;
import app.login.model.GuestLogin;
import app.login.model.LoginResult;
import app.login.model.LoginResultBase;
import app.login.model.LoginResultBase.LoginType;
import app.login.model.SmsLogin;
import app.login.model.TokenResult;
import app.login.model.UserResult;
import login.appdata.LoginAppData;
import net.obderia.ApiException;
import net.obderia.BasicNameValue;
import net.obderia.HttpCallback;
import net.obderia.HttpClient;

/**
 * Calls the login server and posts each answer to the page's handler: what 10 on success, 11 on
 * failure, with the model the page expects.
 */
public class LoginPresenter {
    /** Makes the model of an answer: data on success; on failure null and the error code. */
    private interface Answer {
        /**
         * Every implementation must accept null data, which is what fail passes. errorCode is 0 on
         * the success path.
         */
        LoginResultBase make(JSONObject data, int errorCode) throws JSONException;
    }

    /** The number of the phone login waiting for its captcha. */
    private String phone;

    /**
     * The activity is not kept; instances differ only in the phone number they wait on.
     */
    public LoginPresenter(Activity activity) {
    }

    public static void guestLogin(Context context, MessageHandler handler) {
        post(AgreementUrls.GUEST_LOGIN_URL, handler, LoginPresenter::userResult);
    }

    public static void autoLogin(Context context, MessageHandler handler, String userId, final String token, String did) {
        final String appId = GameSdk.getInstance().getAppId();
        // The caller's token is returned together with the user's open id, or with a null open id
        // when there is no user.
        post(AgreementUrls.AUTO_LOGIN_URL, handler, (data, error) -> {
            User user = user(data);
            TokenResult result = new TokenResult(user == null ? null : user.openId, token, appId);
            result.user = user;
            return result;
        }, "user_id", userId, "token", token, "did", did);
    }

    /** Logs in with a third-party authorisation code; its scopes are kept for hasThirdPartyScope. */
    public void thirdPartyLogin(MessageHandler handler, String code, final LoginType type) {
        post(AgreementUrls.THIRD_PARTY_LOGIN_URL, handler, (data, error) -> {
            AuthResult result = new AuthResult(type);
            result.user = user(data);
            if (data != null) {
                // The scope array is wrapped as {"third_party_scope": [...]}. When the answer has
                // no array, put drops the key and an empty object is stored. On failure data is
                // null and nothing is written.
                JSONObject scope = new JSONObject().put("third_party_scope", data.optJSONArray("scope"));
                GameSdk.getInstance().getPreferences().edit().putString("third_party_scope", scope.toString()).apply();
            }
            return result;
        }, "code", code);
    }

    /** A third-party code logs in with it; for a phone login the code is the captcha it waits for. */
    public void loginWithCode(MessageHandler handler, String code, LoginType type) {
        // The route depends only on type. A phone login sends mobile and captcha to the phone
        // login URL, and every other type goes through thirdPartyLogin.
        if (type == LoginType.LOGIN_TYPE_PHONE) {
            phoneLogin(handler, type, "mobile", phone, "captcha", code);
        } else {
            thirdPartyLogin(handler, code, type);
        }
    }

    public void loginWithPhone(MessageHandler handler, String phone, LoginType type) {
        this.phone = phone;
        phoneLogin(handler, type, "mobile", phone);
    }

    /** A number that needs a captcha answers a GuestLogin with the captcha as its ticket. */
    private void phoneLogin(MessageHandler handler, final LoginType type, String... params) {
        post(AgreementUrls.PHONE_LOGIN_URL, handler, (data, error) -> {
            // Error codes 1101 to 1103 turn the failure into an empty GuestLogin. For example,
            // with 1102 from the server, fail then sets errorCode 1102 and the ticket from the
            // answer's "ticket" field. When the same code comes from an HTTP failure, the ticket
            // is null.
            if (error >= 1101 && error <= 1103) {
                return new GuestLogin() {
                };
            }
            AuthResult result = new AuthResult(type);
            result.user = user(data);
            return result;
        }, params);
    }

    public void requestCaptcha(MessageHandler handler, final int type) {
        post(AgreementUrls.CAPTCHA_URL, handler, (data, error) -> {
            SmsLogin result = new SmsLogin(type);
            // On failure the verify code is null, and the reason is carried only by the error
            // fields that fail sets.
            result.verifyCode = data == null ? null : data.optString("ticket");
            return result;
        }, "mobile", phone);
    }

    public void bindAccount(MessageHandler handler, LoginType type, String openId, String code) {
        // token() sends an empty string when no user is signed in, so the request is still made.
        bind(AgreementUrls.THIRD_PARTY_BIND_URL, handler, type, "open_id", openId, "token", token(), "code", code);
    }

    public void bindVisitor(MessageHandler handler, LoginType type, String openId, String phone) {
        bind(AgreementUrls.PHONE_BIND_URL, handler, type, "open_id", openId, "token", token(), "mobile", phone,
                "login_type", type.getLabel());
    }

    /** Real-name verification of the signed-in account: a UserResult with the verified user. */
    public void verifyRealName(MessageHandler handler, String name, String idNumber) {
        // The open id comes from the stored login data, not from the caller.
        post(AgreementUrls.REAL_NAME_URL, handler, LoginPresenter::userResult, "open_id",
                LoginAppData.getInstance().getOpenId(), "token", token(), "name", name, "id_number", idNumber);
    }

    private void bind(String url, MessageHandler handler, final LoginType type, String... params) {
        post(url, handler, (data, error) -> {
            LoginResult result = new LoginResult(type);
            result.user = user(data);
            return result;
        }, params);
    }

    private static String token() {
        User user = LoginAppData.getInstance().getUser();
        return user == null ? "" : user.token;
    }

    private static LoginResultBase userResult(JSONObject data, int error) throws JSONException {
        UserResult result = new UserResult();
        result.user = user(data);
        return result;
    }

    private static User user(JSONObject data) throws JSONException {
        // Success data must contain a "user" object. Without one this throws, and onSuccess then
        // reports a failure with code -1 and the parse message.
        return data == null ? null : User.fromJson(data.getJSONObject("user"));
    }

    /** Posts the form (name, value, ...) with the app id and hands the answer's model to handler. */
    private static void post(String url, final MessageHandler handler, final Answer answer, String... params) {
        List<BasicNameValue> form = new ArrayList<>();
        form.add(new BasicNameValue("app_id", GameSdk.getInstance().getAppId()));
        // params must be name/value pairs of even length; with an odd count the last name has no
        // value and params[i + 1] throws.
        for (int i = 0; i < params.length; i += 2) {
            form.add(new BasicNameValue(params[i], params[i + 1]));
        }
        // The callback runs on the HTTP thread; the handler's messages move the result to the
        // handler's own thread.
        HttpClient.getInstance().request(url, form, new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // A body without a "data" object throws here, so it is reported as error -1
                    // with the parse message, even when message is not "success".
                    JSONObject data = json.getJSONObject("data");
                    // Only the exact message "success" counts as success. Otherwise error_code
                    // defaults to -1 and the ticket is null when absent.
                    if ("success".equals(json.optString("message"))) {
                        handler.obtainMessage(10, answer.make(data, 0)).sendToTarget();
                    } else {
                        fail(handler, answer, data.optInt("error_code", -1), data.optString("error_msg"), data.optString("ticket", null));
                    }
                } catch (JSONException e) {
                    fail(handler, answer, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onFailure(ApiException e) {
                // HttpClient gives the HTTP status for non-2xx answers and -1 for I/O errors.
                fail(handler, answer, e.getCode(), e.getErrorMessage(), null);
            }
        });
    }

    /**
     * The model is built with null data, so each Answer returns its usual type with a null user,
     * and the error fields are then set on it.
     */
    private static void fail(MessageHandler handler, Answer answer, int code, String message, String ticket) {
        try {
            LoginResultBase result = answer.make(null, code);
            result.errorCode = code;
            result.errorMessage = message;
            result.ticket = ticket;
            handler.obtainMessage(11, result).sendToTarget();
        } catch (JSONException impossible) {
            // Without data no answer parses anything.
        }
    }
}
