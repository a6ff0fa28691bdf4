/*
 * Shows a full-screen preview of a recorded video given by its file path and reports whether the
 * user chose to share it. newInstance stores the path and share type as arguments. onCreate reads
 * them, onCreateView builds the player and controller, and onViewCreated shows a cached thumbnail,
 * wires the buttons and starts playback. Tapping share may first copy the file to the share video
 * path, then either finishes at once if hasThirdPartyScope holds or starts Douyin authorization,
 * and handleMsg processes the messages that carry an AuthResult. Both buttons end the window
 * through finishWithResult, which hands the outcome to the host activity.
 */
package com.ss.union.sdk.video.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.gamecommon.util.PermissionUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ScreenUtil.ActionListener;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.sdk.video.VideoController;
import com.ss.union.sdk.video.VideoManager;
import com.ss.union.sdk.video.VideoPlayer;
import com.ss.union.sdk.videoshare.service.VideoShareService;

import net.obderia.ApiException;
import sdk.game.core.stats.applog.event.EventLogger;
import lib.game.core.io.BufferSink;
import lib.game.core.io.IoUtils;
import lib.game.core.io.BufferSource;
import lib.game.core.share.video.thumbnail.ThumbnailCache;
import lib.game.core.share.video.PathUtil;
import app.login.model.AuthResult;
import app.login.model.LoginResultBase;
import ext.game.base.common.douyin.DouyinAuth;

import java.io.File;
import java.io.IOException;

public class VideoPreviewFragment extends AbsMobileFragment implements ActionListener {

    ImageView closeButton;
    LinearLayout shareLayout;
    /**
     * Screen orientation, read once in onCreate; it picks between the portrait and landscape
     * aspect ratios when the player is sized.
     */
    int orientation;
    /**
     * Comes from the "config_change" argument, which newInstance never sets, so it is false unless
     * a caller adds that key.
     */
    boolean configChange;
    /**
     * File path of the recorded video; it is used for playback, the thumbnail lookup, the optional
     * copy and the result Intent.
     */
    String path;
    int shareType;
    VideoPlayer videoPlayer;
    VideoController controller;
    /**
     * Kept only when the thumbnail cache returns a bitmap for the path.
     */
    Bitmap thumbnail;


    @Override
    public void handleMsg(Message message) {
        Log.e("HiQVideoPreviewFragment", "handleMsg: ");
        // Messages without an object are dropped.
        if (message.obj == null) return;
        switch (message.what) {
            case 10: // Douyin auth succeeded
                // Only an AuthResult payload counts; other objects sent with what 10 are ignored.
                if (!(message.obj instanceof AuthResult))
                    return;
                EventLogger.logEventResult("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "success");
                // The scope is checked again, so a login that still lacks the scope leads to
                // another authorization request.
                shareOrAuthorize();
                break;
            case 11: // Douyin auth failed
                if (!(message.obj instanceof AuthResult))
                    return;
                // The error code that is logged and the message that is shown come from the
                // LoginResultBase fields of the result.
                final LoginResultBase resultBase = (AuthResult) message.obj;
                EventLogger.logEventError("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", resultBase.errorCode);
                ToastUtil.show(getActivity(), resultBase.errorMessage);
                break;
        }
    }


    /**
     * Arguments are stored under "path" and "type", the same keys that onCreate reads back.
     */
    public static VideoPreviewFragment newInstance(String path, final int shareType) {
        Bundle args = new Bundle();
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        args.putString("path", path);
        args.putInt("type", shareType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("HiQVideoPreviewFragment", "onCreateView: ");
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_video_preview"), container, false);
        videoPlayer = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "video_player"));
        // Sizing waits for the first layout pass, because before that getHeight() returns 0.
        videoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The listener removes itself on its first call so the resize happens once;
                    // the two removal methods cover API levels before 16 and from 16 on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        videoPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        videoPlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    ViewGroup.LayoutParams params = videoPlayer.getLayoutParams();
                    int height = videoPlayer.getHeight();
                    float actualWidth;
                    // Portrait uses a 9:16 ratio, so a height of 1600 px gives a width of 900 px;
                    // landscape uses 16:9, so a height of 900 px gives a width of 1600 px. The int
                    // cast drops fractions.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        actualWidth = (float) height * 9f / 16f;
                    } else {
                        actualWidth = (float) height * 16f / 9f;
                    }
                    params.width = (int) actualWidth;
                    Log.e("HiQVideoPreviewFragment", "onGlobalLayout: actual_width-" + params.width);
                    // In both orientations the share bar takes the player's width whenever the bar
                    // exists.
                    if (shareLayout != null) {
                        ViewGroup.LayoutParams shareParams = shareLayout.getLayoutParams();
                        shareParams.width = params.width;
                        shareLayout.setLayoutParams(shareParams);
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
        // No type or video id is set on the player; it only plays the path given in onViewCreated.
        videoPlayer.setController(controller);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, because the thumbnail goes into the controller created
        // there.
        showThumbnail();
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy runs only when PathUtil.needsCopy(path) is true and both storage
                // permissions are already granted. Otherwise nothing is copied and no permission
                // is requested, and the handler goes on to its remaining checks.
                if (PathUtil.needsCopy(path)) {
                    if (hasStoragePermission(getActivity()))
                        copyToShareVideoPath();
                }
                EventLogger.logEvent("Light_GAME", "click_button", "share_button_record_preview_window");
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
                EventLogger.logEvent("Light_GAME", "click_button", "cancel_button_record_preview_window");
                // Closing is reported as a failed share with code -2 through the fail branch of
                // finishWithResult.
                finishWithResult(false, new ApiException(-2, "您已取消分享"));
            }
        });
        // Playback starts right away; onStart and onStop then resume and pause it through
        // VideoManager.
        videoPlayer.setUp(path, null);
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
            // The window-show event is skipped only when "config_change" is true; a missing key
            // reads as false.
            if (!configChange)
                EventLogger.logEvent("Light_GAME", "window_show", "record_screen_preview_window");
            // Without arguments path stays null, so showThumbnail returns early and the player is
            // set up with no path.
            path = arguments.getString("path");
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

    @Override
    public void onPause() {
        super.onPause();
        Log.e("HiQVideoPreviewFragment", "onPause: ");
    }

    /**
     * Copies the recorded video to the share video path.
     */
    private void copyToShareVideoPath() {
        // The destination comes from VideoShareService, and the whole source file is streamed into
        // it through a buffered source and sink.
        String destPath = VideoShareService.getShareVideoPath();
        BufferSink sink = null;
        BufferSource source = null;
        try {
            File destFile = new File(destPath);
            File sourceFile = new File(path);
            source = IoUtils.bufferSource(IoUtils.source(sourceFile));
            sink = IoUtils.bufferSink(IoUtils.sink(destFile));
            sink.writeAll(source);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The sink and source are closed in separate try blocks, so a failed sink close still
            // lets the source close; either may be null if opening failed.
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showThumbnail() {
        // A null or empty path has nothing to look up, so the controller is left without a
        // thumbnail.
        if (TextUtils.isEmpty(path))
            return;
        thumbnail = ThumbnailCache.get(path).bitmap;
        // If the cache entry holds no bitmap, the controller is left unchanged.
        if (thumbnail != null) {
            controller.setThumbnail(thumbnail);
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    private void shareOrAuthorize() {
        // When hasThirdPartyScope holds, sharing succeeds at once with an empty ApiException,
        // whose details are read only on failure.
        if (hasThirdPartyScope()) {
            finishWithResult(true, new ApiException());
        } else {
            requestDouyinAuth();
        }
    }

    private void requestDouyinAuth() {
        EventLogger.logEvent("Light_GAME", "quick_share_douyin_auth", "call_douyin_auth");
        DouyinAuth.getInstance().authorize(getActivity(), new DouyinAuth.AuthCallback() {
            @Override
            public void onSuccess(String code) {
                // The authorization code is passed to loginPresenter together with messageHandler;
                // handleMsg processes AuthResult messages with what 10 and 11.
                loginPresenter.loginWithCode(messageHandler, code, LoginResultBase.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure here is logged and shown as a toast, and the window stays open for
                // another try.
                EventLogger.logEventError("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", code);
                ToastUtil.show(getActivity(), message);
            }
        });
    }

    /**
     * READ_EXTERNAL_STORAGE exists from API 16, which the annotation matches; the method returns
     * true only when both read and write are granted.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasStoragePermission(Activity activity) {
        return
                PermissionUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        &&
                        PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void finishWithResult(boolean success, ApiException ex) {
        final Activity activity = getActivity();
        // No result is set if the activity is gone or already finishing, so a later tap after
        // finish does nothing.
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            // Both outcomes use RESULT_OK; the host tells them apart by "result_code", and only
            // failures add "error_msg" and "error_code".
            if (success) {
                intent.putExtra("result_code", "dy_share_success");
            } else {
                intent.putExtra("result_code", "dy_share_fail");
                intent.putExtra("error_msg", ex.getErrorMessage());
                intent.putExtra("error_code", ex.getCode());
            }
            // Path and type are sent on both branches; unlike the video-id based result, only the
            // path identifies the video here.
            intent.putExtra("path", path);
            intent.putExtra("type", shareType);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
