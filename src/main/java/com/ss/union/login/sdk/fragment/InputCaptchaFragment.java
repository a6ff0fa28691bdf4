/*
 * A dialog that shows the captcha text it was given and passes the user's actions to a Callback.
 * Resend asks for another captcha, and submit passes the trimmed answer with the type the dialog
 * was created with. The host can swap in a new captcha and error text through updateCaptcha at any
 * time, before or after the views exist.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;

/**
 * The captcha dialog of a phone login: shows the captcha (the server's ticket), sends the typed
 * answer or asks for another one.
 */
public class InputCaptchaFragment extends DialogFragment {
    public interface Callback {
        void onCaptchaResend();

        void onCaptchaSubmit(String code, int type);
    }

    private String ticket;
    private String errorMessage;
    private int type;
    /**
     * Set only by newInstance; both buttons call through it.
     */
    private Callback callback;
    private TextView ticketView;
    private TextView errorView;

    public static InputCaptchaFragment newInstance(String ticket, int type, Callback callback) {
        InputCaptchaFragment fragment = new InputCaptchaFragment();
        fragment.ticket = ticket;
        fragment.type = type;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper resources = ResourceHelper.getInstance();
        View view = inflater.inflate(resources.getLayoutId("lg_input_captcha"), container, false);
        ticketView = view.findViewById(resources.getId("id", "lg_captcha_ticket"));
        errorView = view.findViewById(resources.getId("id", "lg_captcha_error"));
        // This is final so the submit listener can read the typed text at click time. The answer
        // is trimmed, so " 1a2b " goes out as "1a2b".
        final EditText input = view.findViewById(resources.getId("id", "lg_captcha_input"));
        view.findViewById(resources.getId("id", "lg_captcha_resend")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCaptchaResend();
            }
        });
        view.findViewById(resources.getId("id", "lg_captcha_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCaptchaSubmit(input.getText().toString().trim(), type);
            }
        });
        showCaptcha();
        return view;
    }

    /** Shows a new captcha, with the message of why it is asked again. */
    public void updateCaptcha(String ticket, String errorMessage) {
        this.ticket = ticket;
        this.errorMessage = errorMessage;
        // Before onCreateView the views are null, so the values are only stored; onCreateView then
        // shows them through showCaptcha.
        if (ticketView != null) {
            showCaptcha();
        }
    }

    /**
     * Needs both views bound. A null errorMessage, as on first display, leaves the error line
     * empty.
     */
    private void showCaptcha() {
        ticketView.setText(ticket);
        errorView.setText(errorMessage);
    }
}
