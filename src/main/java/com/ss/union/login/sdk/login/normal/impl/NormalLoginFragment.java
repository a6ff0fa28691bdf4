/*
 * Login screen of the normal-mode flow. startGuestLogin reads the saved LoginRecord. If the record
 * allows it, the method calls LoginPresenter.autoLogin with the record's user id and token;
 * otherwise it starts a fresh guest login. A DouyinAuth success goes to
 * loginPresenter.thirdPartyLogin. All results return through messageHandler to handleMsg: what 10
 * carrying a UserResult finishes the login, and what 11 handles failures. Several token failures
 * clear the record's autoLogin flag, save it, and fall back to a guest login, so the loginRecord
 * field is shared state that startGuestLogin sets and handleMsg later changes.
 */
package com.ss.union.login.sdk.login.normal.impl;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.login.normal.NormalBaseFragment;
import com.ss.union.login.sdk.model.LoginRecord;
import com.ss.union.sdk.debug.DebugLog;

import login.appdata.LoginAppData;
import com.ss.union.gamecommon.util.SdkConfig;
import ext.game.base.common.douyin.DouyinAuth;
import lightgame.sdk.core.common.manager.SdkManager;
import app.login.model.LoginResultBase;
import app.login.model.TokenResult;
import app.login.model.UserResult;
import lightgame.sdk.core.login.account.presenter.LoginPresenter;
import app.login.impl.report.LoginReport;
import sdk.game.core.stats.applog.event.EventLogger;
import ext.game.base.login.core.util.FragmentFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 普通模式登录页面
 */
public class NormalLoginFragment extends NormalBaseFragment {

    public static Fragment createLoginFragment() {
        FragmentFactory.Builder builder = FragmentFactory.of(NormalLoginFragment.class);
        builder.put("action_type", "action_type_login");
        return builder.build();
    }

    @Override
    protected String getTitleText() {
        return getStringByName("lg_login_area_login_game");
    }

    @Override
    protected void initViews() {
        super.initViews();
        // loginView is forced visible after the base setup; in restricted config only optionView
        // is hidden.
        loginView.setVisibility(View.VISIBLE);
        if (SdkConfig.getInstance().isRestricted()) {
            if (optionView != null) {
                optionView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCancelClicked() {
        // Cancel ends the login with a user-cancelled message instead of a result code.
        finishLogin("用户取消登录");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!isAppSwitch()) {
            Map<String, String> map = new HashMap<>();
            map.put("launch_show", "window_show_normal");
            LoginReport.reportLaunchStart(map);
        }
    }

    /**
     * Record last read by startGuestLogin, which handleMsg uses to turn off auto login after
     * certain token failures; it stays null until startGuestLogin runs or when no record is saved.
     */
    private LoginRecord loginRecord;

    @Override
    public void handleMsg(Message msg) {
        // Results can arrive after the fragment is detached; without an activity the message is
        // dropped.
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case 10:
                // On success the loading is hidden, a GUEST success event is logged and the login
                // is finished with the user before the base class sees the result; any other
                // payload goes to the base handler.
                if (msg.obj instanceof UserResult) {
                    hideLoading();
                    UserResult result = (UserResult) msg.obj;
                    EventLogger.logSceneEvent("Light_GAME", "login_success", "GUEST", "manual");
                    finishLogin(result.user, "login");
                    super.handleLoginResult(msg);
                } else {
                    super.handleMsg(msg);
                }
                break;
            case 11:
                // Loading is hidden for every what-11 message, whatever its payload.
                hideLoading();
                if (msg.obj instanceof UserResult) {
                    UserResult result = (UserResult) msg.obj;
                    super.handleLoginResult(msg);
                    // The base class has already processed the result at this point; code 10012
                    // then retries as a guest login, and every other code goes to
                    // handleLoginFailure.
                    if (result.errorCode == 10012) {
                        DebugLog.log("NormalLoginFragment 游客登录 " + msg.obj);
                        LoginPresenter.guestLogin(getActivity().getApplicationContext(),
                                messageHandler);
                    } else {
                        handleLoginFailure(result);
                    }
                } else if (msg.obj instanceof TokenResult) {
                    TokenResult result = (TokenResult) msg.obj;
                    // 这些错误码会清除自动登录并改用游客登录
                    if (result.errorCode == 10000 || result.errorCode == 10001 ||
                            result.errorCode == 10010 || result.errorCode == 10012) {
                        // The record is set only by startGuestLogin, so it can be null here.
                        if (loginRecord != null) {
                            loginRecord.autoLogin = false;
                            LoginAppData.getInstance().saveLoginRecord(getActivity(), loginRecord
                            );
                        }
                        if (result.errorCode == 10012) {
                            DebugLog.log("NormalLoginFragment 自动登录 " + result.errorMessage);
                        }
                        LoginPresenter.guestLogin(getActivity().getApplicationContext(),
                                messageHandler);
                    } else {
                        showError(result.errorCode, result.errorMessage);
                    }
                    // The failure event and error log run for every TokenResult, including those
                    // that fall back to a guest login; the auth type is derived from the result's
                    // access token.
                    EventLogger.logErrorEvent("Light_GAME", "login_fail", AbsMobileFragment.getAuthType(result.accessToken),
                            "manual", result.errorCode, 6L, result.avatarUrl);
                    DebugLog.logError(result.errorCode, result.errorMessage);
                } else {
                    super.handleMsg(msg);
                }
                break;
        }
    }

    /**
     * Logs the failure as a GUEST login and then branches: 50000 returns the error to the caller
     * through returnResult and hands the activity to SdkManager's error handler, while every other
     * code is only shown on screen.
     */
    private void handleLoginFailure(UserResult result) {
        int errorCode = result.errorCode;
        EventLogger.logErrorEvent("Light_GAME", "login_fail",
                "GUEST",
                "manual",
                errorCode,
                6L,
                result.avatarUrl);
        switch (errorCode) {
            case 50000:
                returnResult(errorCode, result.errorMessage, "login");
                SdkManager.getInstance().handleError(getActivity());
                break;
            default:
                showError(result.errorCode, result.errorMessage);
                break;
        }
    }

    @Override
    protected void startGuestLogin() {
        EventLogger.logEvent("Light_GAME", "click_login",
                "GUEST");
        // Loading is shown before the request and is hidden by handleMsg, either on what 10 with a
        // UserResult or on any what 11.
        showLoading();
        // The record is kept in the field so that a failed auto login can disable and save it
        // later.
        loginRecord = LoginAppData.getInstance().getLoginRecord(getActivity());
        // Auto login needs both a saved record and its autoLogin flag; in that case the record's
        // user id and token are sent to LoginPresenter.autoLogin.
        if (loginRecord != null && loginRecord.autoLogin) {
            DebugLog.markAutoLogin();
            EventLogger.logEvent("Light_GAME",
                    "new_auto_login",
                    "GUEST");
            LoginPresenter.autoLogin(getActivity().getApplicationContext(),
                    messageHandler, loginRecord.user.userId, loginRecord.user.token, com.bytedance.applog.a_2.g());
        } else {
            DebugLog.markGuestLogin();
            LoginPresenter.guestLogin(getActivity().getApplicationContext(),
                    messageHandler);
        }
    }

    @Override
    protected void startDouyinAuth() {
        EventLogger.logEvent("Light_GAME", "click_login",
                "DOUYIN_AUTH");
        DouyinAuth.getInstance().authorize(getActivity(), new DouyinAuth.Callback() {
            @Override
            public void onSuccess(String code) {
                // Unlike the bind screen, a success starts a third-party login with only the code
                // and no open id.
                loginPresenter.thirdPartyLogin(messageHandler, code, LoginResultBase.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String message) {
                // Shows the error and reports a client_fail launch result, tagged douyin, with the
                // error code as a string.
                showError(errorCode, message);

                // 上报失败事件
                Map<String, String> map = new HashMap<>();
                map.put("launch_result", "client_fail");
                map.put("launch_status", "douyin");
                map.put("launch_error", "" + errorCode);
                LoginReport.reportLaunchResult(map);
            }
        });
    }
}
