/*
 * Inflates the browser layout, loads the URL from its arguments, and sets the title once the base
 * class has bound titleView. Its back button goes through the activity's back handling, which pops
 * this page when it was pushed.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ss.union.gamecommon.util.ResourceHelper;

/**
 * Shows a web page (arguments extra_url, extra_title) inside the login screen, e.g. the user
 * agreement; its back button returns to the page that opened it.
 */
public class BrowserFragment extends AbsMobileFragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper resources = ResourceHelper.getInstance();
        View view = inflater.inflate(resources.getLayoutId("lg_browser"), container, false);
        webView = view.findViewById(resources.getId("id", "lg_web_view"));
        // Without a WebViewClient, link clicks would go to an outside browser instead of loading
        // in this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("extra_url"));
        view.findViewById(resources.getId("id", "lg_browser_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText(getArguments().getString("extra_title"));
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before super so it releases its resources when the view goes
        // away.
        webView.destroy();
        super.onDestroyView();
    }
}
