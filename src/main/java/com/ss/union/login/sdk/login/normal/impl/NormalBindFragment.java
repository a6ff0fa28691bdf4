/*
 * Binding screen of the normal-mode flow, built on NormalBaseFragment, which supplies the layout,
 * click routing and messageHandler. It overrides only the title, the cancel result and the
 * DouyinAuth path. Guest login is switched off. A successful authorization passes the returned
 * code and the open id stored in LoginAppData to loginPresenter.bindAccount, and the result comes
 * back through messageHandler. In restricted SDK config the primary and secondary views are hidden
 * after the base class builds them.
 */
package com.ss.union.login.sdk.login.normal.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.union.login.sdk.login.normal.NormalBaseFragment;

import login.appdata.LoginAppData;
import com.ss.union.gamecommon.util.SdkConfig;
import ext.game.base.common.douyin.DouyinAuth;
import app.login.model.LoginResultBase;
import app.login.impl.report.LoginReport;
import ext.game.base.login.core.util.FragmentFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 普通模式绑定页面
 */
public class NormalBindFragment extends NormalBaseFragment {

    /**
     * Builds the fragment through FragmentFactory and tags it with action_type set to
     * action_type_bind, which marks the instance as the bind variant.
     */
    public static Fragment createBindFragment() {
        FragmentFactory.Builder builder = FragmentFactory.of(NormalBindFragment.class);
        builder.put("action_type", "action_type_bind");
        return builder.build();
    }

    @Override
    protected String getTitleText() {
        return getStringByName("lg_login_bind_account");
    }

    @Override
    protected void initViews() {
        // The base class must create primaryView and secondaryView first; the null checks cover a
        // layout that lacks either view.
        super.initViews();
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
    protected void onCancelClicked() {
        // Ends the screen with code -1004 and a cancel message, and passes no data.
        finishWithResult(-1004, "取消绑定", null);
    }

    @Override
    protected void startGuestLogin() {
        // 绑定页面不处理游客登录
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The launch-start event, tagged window_show_bind, is reported only when isAppSwitch() is
        // false.
        if (!isAppSwitch()) {
            Map<String, String> map = new HashMap<>();
            map.put("launch_show", "window_show_bind");
            LoginReport.reportLaunchStart(map);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void startDouyinAuth() {
        logClickEvent("click_bind", "DOUYIN_AUTH");

        DouyinAuth.getInstance().authorize(getActivity(), new DouyinAuth.Callback() {
            @Override
            public void onSuccess(String code) {
                // The open id is read from LoginAppData when the callback fires, not when
                // authorization starts.
                loginPresenter.bindAccount(messageHandler, LoginResultBase.LoginType.LOGIN_TYPE_DY,
                        LoginAppData.getInstance().getOpenId(), code);
            }

            @Override
            public void onFail(int errorCode, String message) {
                // Shows the error, then reports a client_fail result with the code as a string;
                // for example, errorCode 3 gives launch_error "3".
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
