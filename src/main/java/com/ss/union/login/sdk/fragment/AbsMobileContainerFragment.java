/*
 * Abstract base for login-flow fragments that share one framed layout. onCreateView inflates a
 * base container, puts the subclass's named layout inside it and tints the status bar, then
 * applyTheme wires the close, back and agreement views. onCreate must run first, because the
 * arguments it reads decide which buttons applyTheme shows. Clicks pass a 500 ms debounce in
 * onClick before handleClick routes them. Hiding detaches the root view and remembers its slot so
 * showing can reinsert it. Results leave either through a GameSdk dispatch or by finishing the
 * activity with an error intent.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.util.ScreenUtil;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StatusBarUtil;
import com.ss.union.sdk.base.view.BaseContainerLayout;
import com.ss.union.sdk.views.ViewUtils;

import app.login.AgreementUrls;
import sdk.game.core.stats.applog.event.EventLogger;
import app.login.impl.report.LoginReport;
import lightgame.sdk.core.common.base.data.dialog.DisplayUtil;
import login.appdata.LoginAppData;
import light.game.sdk.account.ui.widget.ClickableView;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsMobileContainerFragment extends AbsMobileFragment implements View.OnClickListener, ScreenUtil.ActionListener {
    /**
     * Starts at construction time, so a click within 500 ms of the fragment being created is
     * ignored.
     */
    private long lastClickTime = System.currentTimeMillis();
    protected View containerView;
    protected View closeButton;
    protected View backButton;
    protected TextView userAgreementView;
    protected TextView privacyPolicyView;
    protected ImageView logoView;
    protected TextView containerTitleView;
    /**
     * Where containerView sat before onHiddenChanged removed it; null until the first hide.
     */
    ViewPlacement detachedPlacement;
    protected LinearLayout contentContainer;
    protected FrameLayout titleContainer;
    private boolean fromLoginOrRealName;
    protected boolean showBackButton = false;
    protected boolean showCloseButton = true;

    private static class ViewPlacement {
        /**
         * Compares by identity and returns 0 when the child is absent, so reinsertion then falls
         * back to the first slot.
         */
        public static int indexOfChild(ViewGroup viewGroup, View child) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) == child) {
                    return i;
                }
            }
            return 0;
        }

        public View view;
        public ViewGroup parent;
        public int index;
    }

    @Override
    public void onClick(View v) {
        // lastClickTime is updated even for ignored clicks, so steady tapping keeps being dropped.
        // For example, after a click at -1000, a tap at 0 is handled (gap 1000), but taps at 300
        // and 600 are both ignored (gaps 300 each).
        long current = System.currentTimeMillis();
        if (current - lastClickTime > 500) {
            handleClick(v);
        }
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * Searches containerView by resource name, so it only works after onCreateView has assigned
     * containerView.
     */
    protected ClickableView findClickableView(String name) {
        return findClickableViewIn(containerView, name);
    }

    protected <T extends View> T findView(String name) {
        return findViewIn(containerView, name);
    }

    protected abstract String getLayoutName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created; both reads call getArguments()
        // without a null check.
        actionType = getArguments().getString("action_type", "");
        fromLoginOrRealName = getArguments().getBoolean("key_from_login_or_real_name", false);

        // 如果后退栈中有 tag 的 item, 显示返回箭头
        showBackButton = isTagInBackStack() || fromLoginOrRealName;
        // The close button is shown unless the caller explicitly passes false.
        showCloseButton = getArguments().getBoolean("key_is_show_close_btn", true);
    }

    @Override
    public boolean limitBackKeyCount() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        BaseContainerLayout baseContainerLayout = (BaseContainerLayout) inflater.inflate(
                ResourceHelper.getInstance().getLayoutId("lg_tt_ss_base_layout"),
                container, false);

        String layoutName = getLayoutName();
        baseContainerLayout.setContentLayout(layoutName);
        containerView = baseContainerLayout;

        // Tints the status bar with the login_mask_bg color. If the lookup or the tint throws, it
        // retries with color 0, and a failure there is swallowed.
        try {
            int lgMaskBgColorId = ResourceHelper.getInstance().getIdentifier("color", "login_mask_bg");
            int color = ContextCompat.getColor(getContext(), lgMaskBgColorId);
            StatusBarUtil.setStatusBarColor(getActivity(), color, 0);
        } catch (Throwable e) {
            try {
                StatusBarUtil.setStatusBarColor(getActivity(), 0, 0);
            } catch (Throwable ignore) {
            }
        }

        // Marks the decor view and the container to fit system windows so content is padded clear
        // of the system bars; any failure is ignored.
        try {
            getActivity().getWindow().getDecorView().setFitsSystemWindows(true);
            containerView.setFitsSystemWindows(true);
        } catch (Throwable e) {
        }

        // Must follow the containerView assignment above, since every lookup in applyTheme
        // searches that view.
        applyTheme();
        reportAutoLoginSuccess();

        return baseContainerLayout;
    }

    /**
     * Empty hook for subclasses, invoked once each time the view is created.
     */
    protected void reportAutoLoginSuccess() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            //隐藏
            ViewPlacement p = new ViewPlacement();
            p.view = containerView;
            // Parent and index are captured before removeView, because the position is lost once
            // the view is detached.
            p.parent = (ViewGroup) p.view.getParent();
            p.index = ViewPlacement.indexOfChild(p.parent, p.view);
            p.parent.removeView(p.view);

            detachedPlacement = p;
        } else {
            // Showing before any hide has happened leaves the view untouched.
            if (detachedPlacement != null) {
                detachedPlacement.parent.addView(detachedPlacement.view, detachedPlacement.index);
                FragmentActivity activity = getActivity();
                // Without a navigation bar, a bottom padding over 50dp is cleared. At density 3
                // the threshold is 150 px, so 168 px of padding becomes 0 while 120 px is kept.
                if (activity != null && !ViewUtils.hasNavigationBar(activity)) {
                    // 底部内边距超过 50dp 时清零
                    if (containerView.getPaddingBottom() > DisplayUtil.dp2px(activity, 50.0F)) {
                        containerView.setPadding(containerView.getPaddingLeft(), containerView.getPaddingTop(),
                                containerView.getPaddingRight(), 0);
                    }
                }
            }
        }

    }

    /**
     * 跳转到 BrowserFragment, 类似与一个网页的浏览效果
     *
     * @param url   网址
     * @param title 标题
     */
    @Override
    protected void openBrowser(String url, String title, int kind) {
        // 关闭所有输入法
        ViewUtils.hideKeyboard(getContext());

        // BrowserFragment reads these keys; the kind argument travels under "index".
        Bundle args = new Bundle();
        args.putString("extra_url", url);
        args.putString("extra_title", title);
        args.putInt("index", kind);
        BrowserFragment browserFragment = new BrowserFragment();
        browserFragment.setArguments(args);
        pushFragment(browserFragment);
    }

    /**
     * Does nothing once the activity is gone or finishing. Otherwise it hands the result to
     * GameSdk under code 9 and leaves the activity open.
     */
    protected void returnResult(int errorCode, String errorMessage, String resultCode) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result_code", resultCode);
        intent.putExtra("error_code", errorCode);
        intent.putExtra("error_msg", errorMessage);
        GameSdk.getInstance().dispatchResult(9, intent);
    }

    /**
     * Always reports error_code -1004 with RESULT_OK; result_code carries "login" or
     * "switch_account" from the two wrappers below.
     */
    private void finishWithError(String errorMessage, String from) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            Intent result = new Intent();
            result.putExtra("result_code", from);
            result.putExtra("error_code", -1004);
            result.putExtra("error_msg", errorMessage);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }

    protected final void finishLogin(String errorMessage) {
        finishWithError(errorMessage, "login");
    }

    protected final void finishSwitchAccount(String errorMessage) {
        finishWithError(errorMessage, "switch_account");
    }

    /**
     * Matches by identity against the views stored in applyTheme; clicks on any other view are
     * ignored. Close runs onCloseButtonClicked before onLoginCancelled.
     */
    public void handleClick(View v) {
        if (v == closeButton) {
            // 关闭所有输入法
            ViewUtils.hideKeyboard(getContext());

            onCloseButtonClicked();
            onLoginCancelled();
        } else if (v == userAgreementView) {
            reportUserAgreementClick();
            // Both agreement links open the browser with kind 0 and a title taken from string
            // resources.
            openBrowser(AgreementUrls.getUserAgreementUrl(), getStringResource("tt_ss_user_agreement"), 0);
        } else if (v == privacyPolicyView) {
            reportPrivacyPolicyClick();
            openBrowser(AgreementUrls.getPrivacyPolicyUrl(), getStringResource("tt_ss_user_service_term"), 0);
        } else if (v == backButton) {
            // 关闭所有输入法
            ViewUtils.hideKeyboard(getContext());

            popOrOpenRealNameAuth();
        }
    }

    protected void onCloseButtonClicked() {
    }

    protected abstract void onLoginCancelled();

    protected void applyTheme() {
        // Each lookup result is used without a null check, so all four clickable views must exist
        // in the layout. closeButton and backButton are set here for handleClick and
        // updateTitleLayout.
        ClickableView closeView = findClickableView("lg_btn_close");
        closeView.setClickListener(this);
        closeButton = closeView.getView();

        ClickableView backView = findClickableView("lg_btn_back");
        backView.setClickListener(this);
        backButton = backView.getView();

        ClickableView userAgreementClickableView = findClickableView("lg_tv_login_user_agreement");
        userAgreementClickableView.setClickListener(this);
        userAgreementClickableView.applyLinkStyle();
        userAgreementView = (TextView) userAgreementClickableView.getView();

        ClickableView policyClickableView = findClickableView("lg_tv_login_privacy_policy");
        policyClickableView.setClickListener(this);
        policyClickableView.applyLinkStyle();
        privacyPolicyView = (TextView) policyClickableView.getView();

        logoView = findView("lg_tt_ss_base_container_logo");
        containerTitleView = findView("lg_tt_ss_base_container_title");
        contentContainer = findView("lg_content_container");
        titleContainer = findView("lg_title_container");

        // 按参数显示返回按钮和关闭按钮
        backButton.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);

        // The logo is shown while LoginAppData reports pending; otherwise the text title is shown
        // and the header is re-laid out.
        boolean showLogo = LoginAppData.getInstance().isPending();
        updateTitleLayout(showLogo);
    }

    private void updateTitleLayout(boolean showLogo) {
        // Without a logo view nothing is adjusted. containerTitleView and the other views are
        // assumed present whenever logoView is.
        if (logoView == null) {
            return;
        }
        // Logo and title are mutually exclusive: exactly one of them is visible.
        logoView.setVisibility(showLogo ? View.VISIBLE : View.GONE);
        containerTitleView.setVisibility(showLogo ? View.GONE : View.VISIBLE);

        // 显示标题
        if (!showLogo) {
            // 调整 Title 位置
            FrameLayout.LayoutParams dialogLayoutParams = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
            // These casts assume the content container sits in a FrameLayout and the title
            // container in a LinearLayout. Changing the parents in the layout would raise
            // ClassCastException.
            dialogLayoutParams.topMargin = 0;
            contentContainer.setLayoutParams(dialogLayoutParams);
            // 高度重设为 64dp
            LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleContainer.getLayoutParams();
            // A 64dp title bar; at density 2 this is 128 px.
            titleLayoutParams.height = DisplayUtil.dp2px(getContext(), 64.0F);
            titleContainer.setLayoutParams(titleLayoutParams);
            // 返回按钮
            ViewGroup.MarginLayoutParams backLayoutParams = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
            backLayoutParams.topMargin = DisplayUtil.dp2px(getContext(), 24.0F);
            backLayoutParams.leftMargin = DisplayUtil.dp2px(getContext(), 22.0F);
            backButton.setLayoutParams(backLayoutParams);

            // 关闭按钮
            FrameLayout.LayoutParams closeBtnLayoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
            // Moves the close button to the right edge, vertically centred in the title bar,
            // replacing any top margin.
            closeBtnLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            closeBtnLayoutParams.topMargin = 0;
            closeBtnLayoutParams.rightMargin = DisplayUtil.dp2px(getContext(), 21.0F);
            closeButton.setLayoutParams(closeBtnLayoutParams);

        }
    }

    /**
     * Both report helpers send one launch_click entry naming which link was tapped.
     */
    private void reportUserAgreementClick() {
        Map<String, String> map = new HashMap<>();
        map.put("launch_click", "user_agreement");
        LoginReport.report(map);
    }

    private void reportPrivacyPolicyClick() {
        Map<String, String> map = new HashMap<>();
        map.put("launch_click", "phone_privacy");
        LoginReport.report(map);
    }

    /**
     * Both logging helpers tag events with the fixed category "Light_GAME".
     */
    protected void logEvent(String tag, String label) {
        EventLogger.logEvent("Light_GAME", tag, label);
    }

    protected void logEventDetail(String tag, String label, String detail) {
        EventLogger.logEventWithExtra("Light_GAME", tag, label, detail);
    }

    protected String getStringResource(String name) {
        return ResourceHelper.getInstance().getString(name);
    }

    /**
     * 弹出栈中一个 tag 的 item 或者拉起实名制认证
     */
    protected void popOrOpenRealNameAuth() {
        // Pops one back-stack entry if there is any. Then, independently, a fragment opened from
        // login or real-name switches to real-name auth, so one click can do both.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        // 拉起实名认证框
        if (fromLoginOrRealName) {
            switchFragment(LGRealNameAuthFragment.newInstance(null));
        }
    }

    /**
     * Looks for a back-stack entry named after this fragment's tag. TextUtils.equals treats two
     * nulls as equal, so an untagged fragment matches any unnamed entry.
     */
    protected boolean isTagInBackStack() {
        String thisTag = getTag();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
            if (TextUtils.equals(thisTag, entry.getName())) {
                return true;
            }
        }
        return false;
    }
}
