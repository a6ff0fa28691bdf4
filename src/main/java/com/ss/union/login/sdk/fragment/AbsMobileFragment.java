/*
 * Base screen for the login, switch and bind flows that MobileActivity hosts, with the flow chosen
 * by actionType. onViewCreated finds the shared views, onResume themes them, and showLoading
 * covers the screen while a request runs. LoginPresenter replies through MessageHandler into
 * handleMsg, where what 10 carries successes and what 11 failures. The object type and actionType
 * then decide whether to log in by phone, bind the visitor, show a captcha, finish, or report an
 * error and show a toast. Finishing stores the user in LoginAppData and lets SdkManager take over;
 * otherwise it sets RESULT_OK and finishes the activity.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.app.AbsFragment;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.login.normal.impl.NormalSwitchFragment;
import com.ss.union.login.sdk.model.User;

import com.ss.union.sdk.debug.DebugLog;

import login.appdata.LoginAppData;
import lightgame.sdk.core.common.base.data.dialog.DisplayUtil;
import lightgame.sdk.core.common.manager.SdkManager;
import lightgame.sdk.core.common.task.runner.TaskRunner;
import sdk.game.core.stats.applog.event.EventLogger;
import ext.game.base.login.core.util.FragmentFactory;
import lightgame.sdk.core.login.account.helper.ThemeUtil;
import app.login.model.AuthResult;
import app.login.model.GuestLogin;
import app.login.model.LoginResult;
import app.login.model.LoginResultBase;
import app.login.model.PhoneLogin;
import app.login.model.SmsLogin;
import app.login.model.TokenResult;
import lightgame.sdk.core.login.account.presenter.LoginPresenter;
import app.login.impl.action.Task;
import lightgame.sdk.core.login.account.visitor.check.util.LoginUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing in this class adds itself to a ViewTreeObserver, so onGlobalLayout runs only if a
 * subclass registers it. It only changes layout if getKeyboardAnchor returns a view.
 */
public abstract class AbsMobileFragment extends AbsFragment implements ViewTreeObserver.OnGlobalLayoutListener, MessageHandler.Callback {
	/**
	 * When non-empty at finishLogin, its spaces are stripped and the result is passed through
	 * maskMobile into user.mobile.
	 */
	public String mobileNumber;
	/**
	 * Compared against "action_type_login", "action_type_switch" and "action_type_bind". A null or
	 * unknown value counts as login in getActionCode but matches no success branch in handleMsg.
	 */
	protected String actionType; // 操作类型
	protected SharedPreferences preferences;
	protected MessageHandler messageHandler;
	protected LoginPresenter loginPresenter;
	/**
	 * Mirrors LoginAppData.isForceDialog(). onDestroyView resets it to false so the next onResume
	 * reapplies the theme when the flag is true.
	 */
	protected boolean isDarkTheme; // 夜间模式

	protected View topLayout;
	/**
	 * Last bottom margin applied to the keyboard anchor. It starts at 0, so a first measured
	 * height of 0 leaves the layout untouched.
	 */
	int keyboardHeight;
	View submitButton;
	protected TextView titleView;
	private View rootView; // 根视图
	private ProgressDialog loadingDialog; // 加载视图
	protected View titleBar; // 顶部标题
	/**
	 * Created once by showCaptcha, reused while it exists, and cleared by dismissCaptcha.
	 */
	private InputCaptchaFragment captchaFragment; // 验证码

	/**
	 * Taken from the "index" argument, default 0. Only values above 0 make onRetryClick switch to
	 * MobileActivity.getFragmentClass(index).
	 */
	private int  fragmentIndex;

	/**
	 * Reads the stored JSON, e.g. {"third_party_scope":["user_info","video.create"]}. It returns
	 * true as soon as both scopes have been seen, in any order. A missing key, an empty array or
	 * unparsable JSON all yield false.
	 */
	protected boolean hasThirdPartyScope() {
		String scopes = GameSdk.getInstance().getPreferences().getString("third_party_scope", "");
		if (!TextUtils.isEmpty(scopes)) {
			try {
				JSONArray list = (new JSONObject(scopes)).optJSONArray("third_party_scope");
				if (list != null && list.length() > 0) {
					boolean hasVideoScope = false;
					boolean hasUserScope = false;
					for (int i = 0,len = list.length(); i < len; i++) {
						String scope = list.optString(i);
						if ("video.create".equals(scope)) {
							hasVideoScope = true;
						}
						if ("user_info".equals(scope)) {
							hasUserScope = true;
						}
						if (hasVideoScope && hasUserScope) {
							return true;
						}
					} 
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		return false;
	}

	/**
	 * Switch maps to 2 and bind to 3. Login, null, empty or any other value falls through to 1.
	 */
	int getActionCode() {
		if (!StringUtils.isEmpty(this.actionType)) {
			switch (this.actionType) {
			case "action_type_switch":
				return 2;
			case "action_type_bind":
				return 3;
			case "action_type_login":
			default:
				break;
			} 
		} 
		return 1;
	}

	String getActionText() {
		String text = "";
		if (!StringUtils.isEmpty(this.actionType)) {
			switch (this.actionType) {
			case "action_type_switch":
				text = "";
				break;
			case "action_type_bind":
				text = "";
				break;
			case "action_type_login":
			default:
				break;
			} 
		} 
		return text;
	}

	/**
	 * Picks the day or night variant of each resource through ThemeUtil.getThemedId and skips any
	 * view not found in onViewCreated. It then calls onUiRefresh so subclasses can restyle their
	 * own views. Only onResume calls it, when the theme flag changes.
	 */
	private void applyTheme() {
		Resources resources = getResources();
		if (rootView != null) {
			rootView.setBackgroundResource(ThemeUtil.getThemedId(ResourceHelper.getInstance().getId("color",  "login_mask_bg"), isDarkTheme));
		}
		if (titleBar != null) {
			titleBar.setBackgroundResource(ThemeUtil.getThemedId(ResourceHelper.getInstance().getId("drawable", "bg_titlebar"), isDarkTheme));
		}
		if (titleView != null) {
			titleView.setTextColor(resources.getColor(ThemeUtil.getThemedId(ResourceHelper.getInstance().getId("color", "title_text_color"), isDarkTheme)));
		}
		onUiRefresh();
	}

	/**
	 * Any exception from the replacement is swallowed and the input is returned as it came in.
	 */
	private String maskMobile(String mobile) {
		try {
			mobile = mobile.replaceAll("", "$1****$2");
		} catch (Exception exception) {
		}
		return mobile;
	}

	/**
	 * Does nothing when the fragment is detached or the host is not a MobileActivity; pushFragment
	 * below follows the same rule.
	 */
	protected void showFragment(Fragment fragment) {
		if (getActivity() != null && getActivity() instanceof MobileActivity)
			((MobileActivity)getActivity()).showFragment(fragment);
	}

	/**
	 * The user is stored in LoginAppData before any branch runs. A verified and bound user
	 * finishes directly. Otherwise SdkManager gets a bundle with the same result and error codes,
	 * and a true return means it took over the flow and the activity stays open. A null or
	 * finishing activity makes the whole call a no-op.
	 */
	protected void finishLogin(User user, String action) {
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			Intent intent = new Intent();
			intent.putExtra("result_code", action);
			intent.putExtra("error_code", 0);
			if (!StringUtils.isEmpty(mobileNumber))
				user.mobile = maskMobile(mobileNumber.replace(" ", ""));
			intent.putExtra("user", user);
			LoginAppData.getInstance().updateUser(user, true);
			if (user.isVerified && user.isBound) {
				finishWithResult(activity, intent, user, action);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("result_code", action);
				bundle.putInt("error_code", 0);
				if (!SdkManager.getInstance().handleLoginResult(activity, user, bundle, true))
					finishWithResult(activity, intent, user, action);
			}
		}
	}

	/**
	 * The URL, title and index travel as the extra_url, extra_title and index arguments of a new
	 * BrowserFragment, shown through showFragment.
	 */
	protected void openBrowser(String url, String hint, int index) {
		Bundle bundle = new Bundle();
		bundle.putString("extra_url", url);
		bundle.putString("extra_title", hint);
		bundle.putInt("index", index);
		Fragment fragment = new BrowserFragment();
		fragment.setArguments(bundle);
		showFragment(fragment);
	}

	/**
	 * The view must be non-null because its window token is read.
	 */
	protected void hideKeyboard(View view) {
		if (getActivity() == null)
			return;
		InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null)
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * result_code is always "visitor_bind", since both bind outcomes, success and failure, share
	 * this helper.
	 */
	private void putErrorExtras(Intent intent, int errorCode, String errorMessage) {
		intent.putExtra("error_code", errorCode);
		intent.putExtra("error_msg", errorMessage);
		intent.putExtra("result_code", "visitor_bind");
	}

	public void showError(int errorCode, String errorMessage) {
		showErrorToast(getActivity(), errorCode, errorMessage);
	}

	protected void pushFragment(Fragment fragment) {
		if (getActivity() != null && getActivity() instanceof MobileActivity)
			((MobileActivity)getActivity()).pushFragment(this, fragment);
	}

	/**
	 * A non-empty hint is returned unchanged. Only an empty hint with a code from 1201 to 1206
	 * gets a replacement text.
	 */
	protected String getErrorText(int code, String hint) {
		if (StringUtils.isEmpty(hint)) {
			switch (code) {
				default:
					break;
				case 1201:
					hint = "";
					break;
				case 1202:
					hint = "";
					break;
				case 1203:
					hint = "";
					break;
				case 1204:
					hint = "";
					break;
				case 1205:
					hint = "";
					break;
				case 1206:
					hint = "";
					break;
			} 
		} 
		return hint;
	}

	private void onCodeRequired(LoginResultBase result) {}

	/**
	 * Sets the activity's android.R.id.content view to GONE. finishWithResult calls it while the
	 * prompt task is pending.
	 */
	protected void showContentView() {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing())
			return;
		Window window = activity.getWindow();
		if (window != null) {
			View view = window.getDecorView().findViewById(android.R.id.content);
			if (view != null)
				view.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog is built once and reused until onDestroyView clears it. It cannot be cancelled by
	 * back or by touching outside. Any failure is swallowed, so the return value can be null if
	 * creation failed.
	 */
	protected ProgressDialog showLoading() {
		try {
			if (loadingDialog == null) {
				loadingDialog = DisplayUtil.createLoadingDialog(getActivity(), LoginAppData.getInstance().isForceDialog());
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.setCancelable(false);
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
				loadingDialog.setContentView(ResourceHelper.getInstance().getId("layout", "lg_base_dialog_loading"));
				View view = loadingDialog.getWindow().getDecorView().findViewById(ResourceHelper.getInstance().getId("", "lg_loading_iv"));
				// Spins the loading icon from 0 to 359 degrees around its own centre, one turn per
				// 1000 ms, repeating forever until the dialog is dismissed.
				RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 359.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				rotateAnimation.setInterpolator(new LinearInterpolator());
				rotateAnimation.setDuration(1000L);
				rotateAnimation.setRepeatCount(Animation.INFINITE);
				rotateAnimation.setFillAfter(true);
				rotateAnimation.setStartOffset(10L);
				view.startAnimation(rotateAnimation);
			}
		} catch (Throwable throwable) {}
		return loadingDialog;
	}

	/**
	 * Errors from dismissing, for example after the window is gone, are ignored.
	 */
	protected void hideLoading() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		} catch (Throwable throwable) {
		}
	}

	/**
	 * For example, a measured keyboard height of 800 sets the anchor's bottom margin to 800. The
	 * same height again is skipped, and a height of 0 puts the margin back to 0. The anchor must
	 * use MarginLayoutParams; a ClassCastException is swallowed.
	 */
	protected void updateBottomMargin(int keyboardHeight, ViewGroup view) {
		if (view == null)
			return;
		try {
			if (this.keyboardHeight != keyboardHeight) {
				this.keyboardHeight = keyboardHeight;
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
				layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, this.keyboardHeight);
				view.setLayoutParams(layoutParams);
			}
		} catch (Exception ignore) {
		}
	}

	public void logMessage(String msg) {
		DebugLog.log("LightGameLog", "fun_account \u5e10\u53f7", msg);
	}

	/**
	 * onViewCreated runs before this callback, so submitButton is already resolved when the retry
	 * listener is attached.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
			if (submitButton != null)
				submitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onRetryClick();
					}
				});
		} catch (Throwable e1) {
			finishActivitySafely();
		}
	}

	/**
	 * The MessageHandler routes presenter replies back to handleMsg on this fragment. The
	 * presenter is bound to the activity current at creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			Bundle args = getArguments();
			if(args != null) {
				fragmentIndex = args.getInt("index",0);
			}
			preferences = GameSdk.getInstance().getPreferences();
			messageHandler = new MessageHandler(this);
			loginPresenter = new LoginPresenter(getActivity());
		} catch (Throwable throwable) {
			finishActivitySafely();
		}
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
		} catch (Throwable throwable) {
			finishActivitySafely();
		}
	}

	/**
	 * Clearing loadingDialog makes the next showLoading build a fresh dialog for the new view.
	 * Resetting isDarkTheme forces applyTheme on the next resume.
	 */
	@Override
	public void onDestroyView() {
		try {
			isDarkTheme = false;
			hideLoading();
			loadingDialog = null;
			super.onDestroyView();
		} catch (Throwable throwable) {
			finishActivitySafely();
		}
	}

	/**
	 * The covered height is the root view's height minus the bottom of the visible frame. With a
	 * root of 2400 and a visible bottom of 1600, the anchor gets an 800 margin.
	 */
	@Override
	public void onGlobalLayout() {
		if (getActivity() == null)
			return;
		Rect rect = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		updateBottomMargin(getActivity().getWindow().getDecorView().getRootView().getHeight() - rect.bottom, getKeyboardAnchor());
	}

	/**
	 * Theme work runs only when the force-dialog flag differs from the last applied value.
	 */
	@Override
	public void onResume() {
		try {
			super.onResume();
			boolean forceDialog = LoginAppData.getInstance().isForceDialog();
			if (isDarkTheme != forceDialog) {
				isDarkTheme = forceDialog;
				applyTheme();
			}
		} catch (Throwable throwable) {
			finishActivitySafely();
		}
	}

	/**
	 * Views are looked up by resource name through ResourceHelper. Any that are not found stay
	 * null, and applyTheme and onActivityCreated check for that.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		try {
			super.onViewCreated(view, savedInstanceState);
			if (view != null) {
				rootView = view.findViewById(ResourceHelper.getInstance().getId("", "root_view"));
				titleBar = view.findViewById(ResourceHelper.getInstance().getId("", "lg_title_bar"));
				titleView = view.findViewById(ResourceHelper.getInstance().getId("", "title"));
				submitButton =  view.findViewById(ResourceHelper.getInstance().getId("","") );
				topLayout = view.findViewById(ResourceHelper.getInstance().getId("", "ll_top"));
			}
		} catch (Throwable throwable) {
			finishActivitySafely();
		}
	}

	/**
	 * Hook called at the end of applyTheme; empty by default.
	 */
	protected void onUiRefresh() {
	}

	/**
	 * The default null makes updateBottomMargin return at once, so keyboard tracking stays off.
	 */
	protected ViewGroup getKeyboardAnchor() {
		return null;
	}

	/**
	 * Fallback used by every lifecycle callback here when it throws; it finishes the host activity
	 * and ignores errors from doing so.
	 */
	private void finishActivitySafely() {
		try {
			if (getActivity() != null)
				getActivity().finish();
		} catch (Throwable throwable) {}
	}

	/**
	 * The loading dialog is hidden first so it does not stay over the new fragment. Nothing
	 * happens if the host is not a MobileActivity.
	 */
	protected void switchFragment(Fragment fragment){
		if (getActivity() != null && getActivity() instanceof MobileActivity){
			hideLoading();
			((MobileActivity) getActivity()).switchFragment(fragment, true);
		}
	}

	/**
	 * Logs login_fail with the auth type's label, "manual" and the error code.
	 * authResult.loginType must be non-null.
	 */
	void reportLoginFail(AuthResult authResult) {
		LoginResultBase.LoginType loginType = authResult.loginType;
		int errorCode = authResult.errorCode;
		EventLogger.logMethodCodeEvent("Light_GAME", "login_fail", loginType.getLabel(), "manual", errorCode, 6L);
	}

	private void reportLoginSuccess(LoginResultBase.LoginType loginType) {
		EventLogger.logMethodEvent("Light_GAME", "login_success", loginType.getLabel(), "manual");
	}

	/**
	 * A null type skips logging, unlike the other report helpers, which dereference loginType
	 * directly.
	 */
	protected void reportEvent(String tag, int errorCode, LoginResultBase.LoginType type,long position){
		if (type == null) {
			return;
		}

		EventLogger.logCodeEvent("Light_GAME",tag,type.getLabel(),errorCode,position);
	}

	void reportSwitchFail(AuthResult authResult) {
		LoginResultBase.LoginType loginType = authResult.loginType;
		int errorCode = authResult.errorCode;
		EventLogger.logCodeEvent("Light_GAME", "switch_fail", loginType.getLabel(), errorCode, 6L);
	}

	void reportSwitchSuccess(LoginResultBase.LoginType loginType) {
		EventLogger.logEvent("Light_GAME", "switch_success", loginType.getLabel());
	}

	/**
	 * Only the login and switch actions log anything; the label is fixed per action, not taken
	 * from the result.
	 */
	private void reportAutoLoginSuccess() {
		if ("action_type_login".equals(actionType)) {
			EventLogger.logMethodEvent("Light_GAME", "login_success", "GUEST", "manual");
		} else if ("action_type_switch".equals(actionType)) {
			EventLogger.logMethodEvent("Light_GAME", "switch_success", "APP_CLOUD_MOBILE", "manual");
		}
	}

	/**
	 * Maps a login-type label to an auth name. Any other label, null included, maps to "GUEST".
	 */
	public static String getAuthType(String label) {
		return (LoginResultBase.LoginType.LOGIN_TYPE_TT.getLabel().equals(label)) ? "TOUTIAO_AUTH" : ((LoginResultBase.LoginType.LOGIN_TYPE_DY.getLabel().equals(label)) ? "DOUYIN_AUTH" : ((LoginResultBase.LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel().equals(label)) ? "APP_CLOUD_MOBILE" : "GUEST"));
	}

	public static void showErrorToast(Activity activity, int errorCode, String errorMessage) {
		showToast(activity, errorCode, errorMessage, Gravity.CENTER);
	}

	/**
	 * With an empty message, the toast shows the string for the code followed by the code in
	 * brackets, e.g. "…(1203)". That branch needs a non-null activity.
	 */
	public static void showToast(Activity activity, int errorCode, String errorMessage, int gravity) {
		if (!TextUtils.isEmpty(errorMessage)) {
			ToastUtil.show(activity, errorMessage, gravity);
		} else {
			ToastUtil.show(activity, activity.getResources().getString(DisplayUtil.getErrorStringId(errorCode)) + "(" + errorCode + ")", gravity);
		}
	}

	/**
	 * Leaves through the fragment class recorded in fragmentIndex. With an index of 0, or no class
	 * for it, only the keyboard is hidden.
	 */
	protected void onRetryClick(){
		try {
			hideKeyboard(submitButton);
			//this.fragmentIndex表示从哪个界面跳进来
			if (fragmentIndex > 0){
				Class fragment = MobileActivity.getFragmentClass(fragmentIndex);
				if (fragment != null){
					switchFragment(FragmentFactory.of(fragment).build());
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	/** 完成登录或绑定 */
	private void finishWithResult(final Activity activity, final Intent resultIntent, final User user, final String resultCode) {
		// When a prompt is needed, RESULT_OK is set and the activity finished only when TaskRunner
		// executes the task, and the content view is hidden meanwhile. Otherwise the activity
		// finishes at once.
		if (LoginUtils.needsPrompt(user)) {
			TaskRunner.run(activity, LoginUtils.getPromptType(resultCode), new Task() {
				@Override
				public void execute() {
					activity.setResult(Activity.RESULT_OK, resultIntent);
					activity.finish();
				}
			});
			showContentView();
		} else {
			activity.setResult(Activity.RESULT_OK, resultIntent);
			activity.finish();
		}
	}

	/**
	 * Dismisses the captcha dialog and drops the reference so the next showCaptcha builds a new
	 * one.
	 */
	protected void dismissCaptcha(){
		if (captchaFragment != null){
			captchaFragment.dismiss();
			captchaFragment = null;
		}
	}

	/**
	 * The first call builds the dialog from the result's ticket and typeCode. Later calls only
	 * refresh the ticket and error message. The tag check stops the same dialog being shown twice.
	 */
	private void showCaptcha(final LoginResultBase result) {
		DebugLog.onCaptchaShow();
		if (captchaFragment == null){
			captchaFragment = InputCaptchaFragment.newInstance(result.ticket, result.typeCode, new InputCaptchaFragment.Callback() {
				@Override
				public void onCaptchaResend() {
					// Resend always uses the typeCode captured from the result that first created
					// the dialog.
					loginPresenter.requestCaptcha(messageHandler, result.typeCode);
				}

				@Override
				public void onCaptchaSubmit(String code, int type) {
					// The subclass handles the code first; the dialog is closed afterwards.
					AbsMobileFragment.this.onCaptchaSubmit(code, type);
					dismissCaptcha();
				}
			});
		}else {
			captchaFragment.updateCaptcha(result.ticket,result.errorMessage);
		}
		if (getActivity().getSupportFragmentManager().findFragmentByTag("captcha") == null){
			captchaFragment.show(getActivity().getSupportFragmentManager(),"captcha");
		}
	}

	protected void onCaptchaSubmit(String code, int type){}

	/**
	 * The activity still ends with RESULT_OK; failure is carried in the error_code and error_msg
	 * extras.
	 */
	protected void onBindFail(int error,String msg,LoginResultBase.LoginType type){
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		reportEvent("bind_fail",error,type, 6L);
		Intent intent = new Intent();
		putErrorExtras(intent,error,msg);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * Same order as finishLogin: the user is stored first, then SdkManager may take over, which
	 * keeps the activity open.
	 */
	protected void onBindSuccess(int error,String msg,LoginResult result){
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()){
			return;
		}
		reportEvent("bind_success", error, result.loginType, 0L);
		final Intent intent = new Intent();
		putErrorExtras(intent,error,msg);
		intent.putExtra("success",true);
		intent.putExtra("user",result.user);
		LoginAppData.getInstance().updateUser(result.user,true);
		Bundle bundle = new Bundle();
		bundle.putString("result_code", "visitor_bind");
		bundle.putInt("error_code", 0);
		bundle.putString("error_msg", msg);
		if (SdkManager.getInstance().handleLoginResult(activity,result.user,bundle,true)){
			return;
		}
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}


	/**
	 * Messages without an object, or those arriving after detach, are dropped. Every other message
	 * hides the loading dialog before dispatch.
	 */
	@Override
	public void handleMsg(Message msg) {
		if (!isAlive() || msg.obj == null || getActivity() == null){
			return;
		}
		logMessage("handleMsg() msg.what:" + msg.what + ",msg.obj:" + msg.obj);
		hideLoading();
		switch (msg.what){
			case 10:{
				// A phone result starts a second request. Bind sends the stored open id and the
				// phone to bindVisitor; other actions log in with the phone.
				if (msg.obj instanceof PhoneLogin){
					final PhoneLogin phoneLogin = (PhoneLogin) msg.obj;
					if ("action_type_bind".equals(actionType)) {
						logMessage("handleMsg() visitorBind");
						loginPresenter.bindVisitor(messageHandler, phoneLogin.loginType, LoginAppData.getInstance().getOpenId(), phoneLogin.phone);
						return;
					}
					loginPresenter.loginWithPhone(messageHandler, phoneLogin.phone, LoginResultBase.LoginType.LOGIN_TYPE_PHONE);
					DebugLog.onPhoneLogin();
					return;
				}
				// An AuthResult with the bind action matches neither branch and falls through to
				// break.
				if (msg.obj instanceof AuthResult) {
					AuthResult authResult = (AuthResult) msg.obj;
					if ("action_type_switch".equals(actionType)) {
						reportSwitchSuccess(authResult.loginType);
						finishLogin(authResult.user, "switch_account");
						return;
					}
					if ("action_type_login".equals(actionType)) {
						reportLoginSuccess(authResult.loginType);
						finishLogin(authResult.user, "login");
						return;
					}
				}else if (msg.obj instanceof TokenResult){
					TokenResult tokenResult = (TokenResult) msg.obj;
					// Auto-login success is reported before the action check; the user is then
					// finished as switch or login.
					reportAutoLoginSuccess();
					if ("action_type_switch".equals(actionType)){
						finishLogin(tokenResult.user, "switch_account");
					}else if ("action_type_login".equals(actionType)){
						finishLogin(tokenResult.user, "login");
					}
					logMessage("handleMsg() auto login suc");
				}else if (msg.obj instanceof SmsLogin){
					if (captchaFragment != null){
						captchaFragment.updateCaptcha(((SmsLogin)msg.obj).verifyCode,"");
					}
				}else if (msg.obj instanceof LoginResult){
					LoginResult result = (LoginResult) msg.obj;
					onBindSuccess(0,"",result);
					return;
				}
				break;
			}
			case 11:{
				if (msg.obj instanceof GuestLogin){
					LoginResultBase result = (GuestLogin) msg.obj;
					// Only SDK errors are handled. A valid token opens the captcha, and a phone
					// error goes to onCodeRequired; anything else is dropped.
					if (result.isSdkError()){
						if (result.isTokenValid()) {
							showCaptcha(result);
						} else if (result.isPhoneError()) {
							onCodeRequired(result);
						}
					}
					return;
				}
				if (msg.obj instanceof AuthResult){
					AuthResult authResult = (AuthResult) msg.obj;
					if ("action_type_switch".equals(actionType)){
						reportSwitchFail(authResult);
					}else if ("action_type_login".equals(actionType)){
						reportLoginFail(authResult);
					}
					showError(authResult.errorCode,authResult.errorMessage);
					DebugLog.debug("LightGameLog","handleMsg() login fail, error:" + authResult.errorCode + ",msg:" + authResult.errorMessage);
					return;
				}
				// A failed token result logs switch_fail with its avatarUrl as extra data, shows
				// the error, then falls back to NormalSwitchFragment.
				if (msg.obj instanceof TokenResult){
					TokenResult tokenResult = (TokenResult) msg.obj;
					EventLogger.logMethodCodeEventWithExtra("Light_GAME", "switch_fail", "APP_CLOUD_MOBILE", "manual", tokenResult.errorCode, 6L, tokenResult.avatarUrl);
					showError(tokenResult.errorCode,tokenResult.errorMessage);
					switchFragment(FragmentFactory.of(NormalSwitchFragment.class).build());
					return;
				}
				if (msg.obj instanceof LoginResult) {
					LoginResult loginResult = (LoginResult) msg.obj;
					// Bind failures close the activity through onBindFail with the result's code,
					// message and type.
					onBindFail(loginResult.errorCode, loginResult.errorMessage, loginResult.loginType);
					return;
				}
				break;
			}
			default:
				break;
		}
	}
}
