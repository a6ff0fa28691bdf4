package com.ss.union.login.sdk.login.normal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ss.union.login.sdk.fragment.AbsMobileContainerFragment;
import com.ss.union.login.sdk.model.LoginRecord;
import com.ss.union.login.sdk.model.User;

import app.login.model.LoginResultBase.LoginType;
import app.login.model.PhoneLogin;
import app.login.model.UserResult;
import light.game.sdk.account.ui.widget.ClickableView;
import login.appdata.CarrierConfig;
import login.appdata.CarrierLogin;
import login.appdata.LoginAppData;

/**
 * The normal login, switch and bind pages (layout lg_normal_login): guest login (loginView),
 * third-party authorisation (primaryView) and the carrier's one-click phone login (secondaryView), the
 * last two inside optionView.
 */
public abstract class NormalBaseFragment extends AbsMobileContainerFragment {
    protected View primaryView;
    protected View secondaryView;
    protected View optionView;
    protected View loginView;
    private boolean appSwitch;

    protected abstract String getTitleText();

    protected abstract void onCancelClicked();

    protected abstract void startGuestLogin();

    protected abstract void startDouyinAuth();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after the system took the app down while the user was in another app.
        appSwitch = savedInstanceState != null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    protected void initViews() {
        containerTitleView.setText(getTitleText());
        loginView = clickable("lg_btn_guest_login");
        primaryView = clickable("lg_btn_auth_login");
        secondaryView = clickable("lg_btn_phone_login");
        optionView = findView("lg_login_options");
    }

    private View clickable(String name) {
        ClickableView view = findClickableView(name);
        view.setClickListener(this);
        return view.getView();
    }

    @Override
    public void handleClick(View v) {
        if (v == loginView) {
            startGuestLogin();
        } else if (v == primaryView) {
            startDouyinAuth();
        } else if (v == secondaryView) {
            startPhoneLogin();
        } else {
            super.handleClick(v);
        }
    }

    /** The carrier answers this device's number, which goes to handleMsg as a PhoneLogin. */
    private void startPhoneLogin() {
        CarrierLogin.getPhoneNumber(getActivity(), CarrierConfig.configJson, new CarrierLogin.Callback() {
            @Override
            public void onSuccess(String phone) {
                PhoneLogin login = new PhoneLogin() {
                };
                login.phone = phone;
                login.loginType = LoginType.LOGIN_TYPE_CLOUD_PHONE;
                messageHandler.obtainMessage(10, login).sendToTarget();
            }

            @Override
            public void onFail(int errorCode, String message) {
                showError(errorCode, message);
            }
        });
    }

    /**
     * The captcha completes the phone login that asked for it. The dialog goes first: its removal
     * then comes before the answer, which may ask for a new one.
     */
    @Override
    protected void onCaptchaSubmit(String code, int type) {
        dismissCaptcha();
        showLoading();
        loginPresenter.loginWithCode(messageHandler, code, LoginType.LOGIN_TYPE_PHONE);
    }

    /** A guest login is saved as the record the next start logs in with automatically. */
    protected void handleLoginResult(Message msg) {
        if (msg.what == 10 && msg.obj instanceof UserResult) {
            LoginRecord record = new LoginRecord();
            record.user = ((UserResult) msg.obj).user;
            record.autoLogin = true;
            LoginAppData.getInstance().saveLoginRecord(getActivity(), record);
        }
    }

    @Override
    protected String getLayoutName() {
        return "lg_normal_login";
    }

    @Override
    protected void onLoginCancelled() {
        onCancelClicked();
    }

    protected String getStringByName(String name) {
        return getStringResource(name);
    }

    protected boolean isAppSwitch() {
        return appSwitch;
    }

    protected void logClickEvent(String tag, String label) {
        logEvent(tag, label);
    }

    protected void finishWithCode(int code) {
        finishWithResult(code, "", null);
    }

    /** Ends the page with this result under its action's result_code. */
    protected void finishWithResult(int code, String msg, User user) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result_code", "action_type_switch".equals(actionType) ? "switch_account"
                : "action_type_bind".equals(actionType) ? "visitor_bind" : "login");
        intent.putExtra("error_code", code);
        intent.putExtra("error_msg", msg);
        if (user != null) {
            intent.putExtra("user", user);
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
