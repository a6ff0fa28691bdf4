/*
 * Shows a full-screen preview of a video described by a GameSDKOption.VideoShareConfig and reports
 * whether the user chose to share it. newInstance packs the config and share type into arguments.
 * onCreate unpacks them into fields, onCreateView builds the player and controller from those
 * fields, and onViewCreated loads the cover, stores a new display count, wires the buttons and
 * starts playback. The share button either finishes at once when hasThirdPartyScope holds or
 * starts Douyin authorization, and handleMsg processes the messages that carry an AuthResult. Both
 * buttons end the window through finishWithResult, which hands the outcome to the host activity as
 * an Intent.
 */
package com.ss.union.sdk.video.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ScreenUtil.ActionListener;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.sdk.video.VideoController;
import com.ss.union.sdk.video.VideoManager;
import com.ss.union.sdk.video.VideoPlayer;

import net.obderia.ApiException;
import lib.game.core.image.ImageLoader;
import sdk.game.core.stats.applog.event.EventLogger;
import app.login.model.AuthResult;
import app.login.model.LoginResultBase;
import ext.game.base.common.douyin.DouyinAuth;
import lib.game.core.share.store.counter.ShareCounter;

public class HiQVideoPreviewFragment extends AbsMobileFragment implements ActionListener {

    ImageView closeButton;
    LinearLayout shareLayout;
    /**
     * Screen orientation, read once in onCreate; the layout listener uses it to decide whether the
     * share bar follows the player's width.
     */
    int orientation;
    /**
     * Read from the "config_change" argument, which newInstance never sets, so it stays false
     * unless a caller adds that key.
     */
    boolean configChange;
    int shareType;
    VideoPlayer videoPlayer;
    VideoController controller;
    GameSDKOption.VideoShareConfig shareConfig;
    /**
     * videoPath and videoId are copied out of shareConfig in onCreate and stay null and 0 when the
     * arguments lack a config.
     */
    String videoPath;
    int videoId;

    @Override
    public void handleMsg(Message message) {
        // Messages without an object are dropped, and so are messages that arrive after the
        // fragment has left its activity, since the toast below needs getActivity().
        if (
                message.obj == null
                        ||
                        getActivity() == null
        ) return;
        switch (message.what) {
            case 10: // Douyin auth succeeded
                // Only an AuthResult payload counts; any other object sent with what 10 is
                // ignored.
                if (!(message.obj instanceof AuthResult)) {
                    return;
                }
                EventLogger.logEventResult("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "success");
                // This re-checks the scope instead of finishing directly, so a login that still
                // lacks the scope leads to another authorization request.
                shareOrAuthorize();
                break;
            case 11: // Douyin auth failed
                if (!(message.obj instanceof AuthResult)) {
                    return;
                }
                // The error code that is logged and the message that is shown both come from the
                // LoginResultBase fields of the result.
                final LoginResultBase resultBase = (AuthResult) message.obj;
                EventLogger.logEventError("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "fail", resultBase.errorCode);
                ToastUtil.show(getActivity(), resultBase.errorMessage);
                break;
        }
    }

    /**
     * The config is stored under "hq_video" and the type under "type"; onCreate reads them back by
     * the same keys, so the keys must stay in step.
     */
    public static HiQVideoPreviewFragment newInstance(final int shareType, final GameSDKOption.VideoShareConfig shareConfig) {
        Bundle args = new Bundle();
        HiQVideoPreviewFragment fragment = new HiQVideoPreviewFragment();
        args.putParcelable("hq_video", shareConfig);
        args.putInt("type", shareType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_hiq_video_preview"), container, false);
        videoPlayer = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "video_player"));
        // Sizing waits for the first layout pass, because getHeight() returns 0 before the view is
        // measured.
        videoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The listener is removed on its first call so the width is set only once; the
                    // two removal methods cover API levels before 16 and from 16 on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        videoPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        videoPlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    int height = videoPlayer.getHeight();
                    // Width is derived from the laid-out height at a 9:16 ratio; for example, a
                    // height of 1600 px gives 1600 * 9 / 16 = 900 px, and the int cast drops any
                    // fraction.
                    float actualWidth = (float) height * 9f / 16f;
                    ViewGroup.LayoutParams params = videoPlayer.getLayoutParams();
                    params.width = (int) actualWidth;
                    // Only in portrait does the share bar take the player's width; in landscape it
                    // keeps the width from its layout.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (shareLayout != null) {
                            ViewGroup.LayoutParams shareParams = shareLayout.getLayoutParams();
                            shareParams.width = params.width;
                            shareLayout.setLayoutParams(shareParams);
                        }
                    }
                    videoPlayer.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        closeButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "image_close"));
        shareLayout = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "share"));
        controller = new VideoController(getActivity());
        // shareType and videoId are already filled here, because onCreate runs before
        // onCreateView.
        videoPlayer.setType(shareType);
        videoPlayer.setVideoID(videoId);
        videoPlayer.setController(controller);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run after onCreateView, because the cover image is loaded into the controller
        // created there.
        showCoverAndCount();
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "share_button_video_preview_window");
                // Without a network connection the user gets a toast and the window stays open.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtil.show(getActivity(), "请连接网络后再分享");
                    return;
                }
                shareOrAuthorize();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "cancel_button_video_preview_window");
                // Closing is reported as a failed share with code -2, so the host receives it
                // through the fail branch of finishWithResult.
                finishWithResult(false, new ApiException(-2, "您已取消分享"));
            }
        });
        // Playback starts as soon as the view exists; onStart and onStop then resume and pause it
        // through VideoManager.
        videoPlayer.setUp(videoPath, null);
        videoPlayer.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        VideoManager.getInstance().resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback pauses while the fragment is not visible, and onStart resumes it.
        VideoManager.getInstance().pause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        orientation = getResources().getConfiguration().orientation;
        if (arguments != null) {
            shareType = arguments.getInt("type");
            configChange = arguments.getBoolean("config_change");
            // The window-show event is logged only when "config_change" is false, which is also
            // the result when the key is missing.
            if (!configChange)
                EventLogger.logEvent("Light_GAME", "window_show", "good_video_preview_window");
            shareConfig = arguments.getParcelable("hq_video");
            if (shareConfig != null) {
                videoPath = shareConfig.videoPath;
                videoId = shareConfig.videoId;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the cover image and stores the incremented display count.
     */
    private void showCoverAndCount() {
        if (shareConfig != null) {
            String cover = shareConfig.coverUrl;
            ImageLoader.with(this).load(cover)
                    .into(controller.getCoverView());
            // The stored count is one more than the config's displayCount, so 3 becomes 4, keyed
            // by the video's id; displayCount itself is not changed here, so each call writes the
            // same value.
            int count = shareConfig.displayCount + 1;
            ShareCounter
                    .getInstance(getActivity().getApplicationContext())
                    .updateCount(shareConfig.videoId, count);
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    private void shareOrAuthorize() {
        // When hasThirdPartyScope holds, sharing succeeds at once with an empty ApiException,
        // whose details finishWithResult reads only on failure.
        if (hasThirdPartyScope()) {
            finishWithResult(true, new ApiException());
        } else {
            requestDouyinAuth();
        }
    }

    private void requestDouyinAuth() {
        EventLogger.logEvent("Light_GAME", "good_video_share_douyin_auth", "call_douyin_auth");
        DouyinAuth.getInstance().authorize(getActivity(), new DouyinAuth.AuthCallback() {
            @Override
            public void onSuccess(String code) {
                // The authorization code is passed to loginPresenter together with messageHandler;
                // handleMsg processes AuthResult messages with what 10 and 11.
                loginPresenter.loginWithCode(messageHandler, code, LoginResultBase.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure here logs the error and shows its message but leaves the window open
                // for another try.
                EventLogger.logEventError("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "fail", code);
                ToastUtil.show(getActivity(), message);
            }
        });
    }


    private void finishWithResult(boolean success, ApiException ex) {
        final Activity activity = getActivity();
        // No result is set if the activity is gone or already finishing, so a later tap after
        // finish does nothing.
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            // Both outcomes use RESULT_OK; the host tells them apart by "result_code", and only
            // failures carry "error_msg" and "error_code".
            if (success) {
                intent.putExtra("result_code", "dy_share_success");
            } else {
                intent.putExtra("result_code", "dy_share_fail");
                intent.putExtra("error_msg", ex.getErrorMessage());
                intent.putExtra("error_code", ex.getCode());
            }
            // The video id, path and share type are sent on both branches so the host can tell
            // which video the result is for.
            intent.putExtra("video_id", shareConfig.videoId);
            intent.putExtra("path", videoPath);
            intent.putExtra("type", shareType);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
