/*
 * Collects a name and an ID number and sends them through loginPresenter while loading is shown.
 * On the answer it either stores the verified user and closes the activity with the held result
 * plus that user, or shows the server's error and stays open. Cancelling closes the activity the
 * same way, but with the currently stored user instead.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ss.union.game.sdk.GameSdkPrefs;
import com.ss.union.login.sdk.model.User;

import app.login.model.UserResult;
import login.appdata.LoginAppData;

/**
 * Real-name verification of the signed-in account (layout lg_real_name_auth), shown before a login
 * result goes back when the account must verify. The held result (result_code, error_code, ...) then
 * goes back with the user; closing, offered when the app lets users skip, returns it unverified.
 */
public class LGRealNameAuthFragment extends AbsMobileContainerFragment {
    private EditText nameInput;
    private EditText idNumberInput;
    private View submitView;

    public static LGRealNameAuthFragment newInstance(Bundle result) {
        Bundle args = new Bundle();
        args.putBundle("key_result", result);
        // Whether a close button appears is read from prefs when the page is created, so later
        // pref changes do not affect it.
        args.putBoolean("key_is_show_close_btn", GameSdkPrefs.getInstance().isAccountSkipRealName());
        LGRealNameAuthFragment fragment = new LGRealNameAuthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLayoutName() {
        return "lg_real_name_auth";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerTitleView.setText(getStringResource("lg_real_name_title"));
        nameInput = findView("lg_real_name_input");
        idNumberInput = findView("lg_id_number_input");
        submitView = findView("lg_real_name_submit");
        submitView.setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        if (v == submitView) {
            showLoading();
            loginPresenter.verifyRealName(messageHandler, nameInput.getText().toString().trim(),
                    idNumberInput.getText().toString().trim());
        } else {
            super.handleClick(v);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Loading is hidden before the checks, so the spinner never stays up when the page is gone
        // or the message carries no UserResult.
        hideLoading();
        if (!isAlive() || !(msg.obj instanceof UserResult)) {
            return;
        }
        UserResult result = (UserResult) msg.obj;
        // 10 is the success code, the same one NormalBaseFragment's handleLoginResult tests;
        // anything else is shown as an error.
        if (msg.what == 10) {
            LoginAppData.getInstance().updateUser(result.user, true);
            finishWithUser(result.user);
        } else {
            showError(result.errorCode, result.errorMessage);
        }
    }

    @Override
    protected void onLoginCancelled() {
        finishWithUser(LoginAppData.getInstance().getUser());
    }

    /**
     * Copies the held result's extras, then sets user, which replaces any user already in them;
     * both paths finish with RESULT_OK.
     */
    private void finishWithUser(User user) {
        Activity activity = getActivity();
        Intent intent = new Intent();
        Bundle result = getArguments().getBundle("key_result");
        if (result != null) {
            intent.putExtras(result);
        }
        intent.putExtra("user", user);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
