/*
 * Account-switching screen of the normal-mode flow, built on NormalBaseFragment. Its title depends
 * on the boolean argument key_from_visitor_limit. Guest login is disabled. Cancel logs a close
 * click and finishes with the CANCEL_SWITCH action code. A DouyinAuth success performs a
 * third-party login through loginPresenter, creating the presenter first if it is null, and the
 * results arrive at messageHandler.
 */
package com.ss.union.login.sdk.login.normal.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.union.login.sdk.login.normal.NormalBaseFragment;

import com.ss.union.gamecommon.util.SdkConfig;
import ext.game.base.common.douyin.DouyinAuth;
import ext.game.base.login.core.action.LoginActionType;
import app.login.model.LoginResultBase;
import lightgame.sdk.core.login.account.presenter.LoginPresenter;
import app.login.impl.report.LoginReport;
import sdk.game.core.stats.applog.event.EventLogger;
import ext.game.base.login.core.util.FragmentFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 普通模式切换账号页面
 */
public class NormalSwitchFragment extends NormalBaseFragment {

    private boolean isFromVisitorLimit() {
        // Returns false when no arguments bundle is set or the key is absent; createSwitchFragment
        // puts only action_type, so the flag is true only if a caller adds the key.
        return getArguments() != null ? getArguments().getBoolean("key_from_visitor_limit", false) : false;
    }

    public static Fragment createSwitchFragment() {
        FragmentFactory.Builder builder = FragmentFactory.of(NormalSwitchFragment.class);
        builder.put("action_type", "action_type_switch");
        return builder.build();
    }

    @Override
    protected String getTitleText() {
        // Picks the visitor-limit title string when the flag is set, and the plain switch-account
        // title otherwise.
        return getStringByName(isFromVisitorLimit() ? "lg_login_switch_account_from_visitor_limit" : "lg_login_switch_account");
    }

    @Override
    protected void initViews() {
        super.initViews();
        // As on the bind screen, restricted config hides the primary and secondary views once the
        // base class has created them.
        if (SdkConfig.getInstance().isRestricted()) {
            if (primaryView != null) {
                primaryView.setVisibility(View.GONE);
            }
            if (secondaryView != null) {
                secondaryView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void startGuestLogin() {
        // 切换账号页面不处理游客登录
    }

    @Override
    protected void onCancelClicked() {
        EventLogger.logEvent("Light_GAME", "click_button", "close_switch_account_window");
        // Cancel returns the CANCEL_SWITCH action value as the finish code, not an error message.
        finishWithCode(LoginActionType.CANCEL_SWITCH.getValue());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The launch-start event, tagged window_show_switch, is reported only when isAppSwitch()
        // is false.
        if (!isAppSwitch()) {
            Map<String, String> map = new HashMap<>();
            map.put("launch_show", "window_show_switch");
            LoginReport.reportLaunchStart(map);
        }
    }

    @Override
    protected void startDouyinAuth() {
        EventLogger.logEvent("Light_GAME", "switch_account", "DOUYIN_AUTH");
        DouyinAuth.getInstance().authorize(getActivity(), new DouyinAuth.Callback() {
            @Override
            public void onSuccess(String code) {
                // The presenter is created with the current activity if the base class left it
                // null; the login and bind screens call it without this check.
                if (loginPresenter == null) {
                    loginPresenter = new LoginPresenter(getActivity());
                }
                loginPresenter.thirdPartyLogin(messageHandler, code, LoginResultBase.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String message) {
                // On failure the error is shown and a client_fail result is reported with
                // launch_status douyin and the error code as text.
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
