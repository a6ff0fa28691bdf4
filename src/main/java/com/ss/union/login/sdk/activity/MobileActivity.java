package com.ss.union.login.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.gamecommon.util.ScreenUtil;
import com.ss.union.login.sdk.login.normal.impl.NormalBindFragment;
import com.ss.union.login.sdk.login.normal.impl.NormalLoginFragment;
import com.ss.union.login.sdk.login.normal.impl.NormalSwitchFragment;
import com.ss.union.sdk.video.fragment.HiQVideoPreviewFragment;
import com.ss.union.sdk.video.fragment.VideoPreviewFragment;

/**
 * The SDK's login screen. The host starts it for a result with the page's number in the extra
 * "index" (1 login, 2 switch account, 3 bind the guest, 4 preview a recorded video with the extras
 * "path" and "type", 5 preview a high-quality video with the extras "type" and "hq_video", a
 * VideoShareConfig); the page sets the result (result_code, error_code, error_msg, and the user or
 * the video) and finishes it.
 */
public class MobileActivity extends FragmentActivity {
    public static final int PAGE_LOGIN = 1;
    public static final int PAGE_SWITCH = 2;
    public static final int PAGE_BIND = 3;
    public static final int PAGE_VIDEO_PREVIEW = 4;
    public static final int PAGE_HIQ_VIDEO_PREVIEW = 5;
    private static final Class<?>[] PAGES = {null, NormalLoginFragment.class, NormalSwitchFragment.class,
            NormalBindFragment.class};

    public static Class getFragmentClass(int index) {
        return index > 0 && index < PAGES.length ? PAGES[index] : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        switch (getIntent().getIntExtra("index", PAGE_LOGIN)) {
            case PAGE_SWITCH:
                showFragment(NormalSwitchFragment.createSwitchFragment());
                break;
            case PAGE_BIND:
                showFragment(NormalBindFragment.createBindFragment());
                break;
            case PAGE_VIDEO_PREVIEW:
                showFragment(VideoPreviewFragment.newInstance(getIntent().getStringExtra("path"),
                        getIntent().getIntExtra("type", 0)));
                break;
            case PAGE_HIQ_VIDEO_PREVIEW:
                showFragment(HiQVideoPreviewFragment.newInstance(getIntent().getIntExtra("type", 0),
                        (GameSDKOption.VideoShareConfig) getIntent().getParcelableExtra("hq_video")));
                break;
            default:
                showFragment(NormalLoginFragment.createLoginFragment());
                break;
        }
    }

    /** Shows fragment as the current page, in place of the one shown. */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commitAllowingStateLoss();
        applyScreenMode(fragment);
    }

    /** Shows to over from, which comes back with back; both are tagged with to's class name. */
    public void pushFragment(Fragment from, Fragment to) {
        String tag = to.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .hide(from)
                .add(android.R.id.content, to, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
        applyScreenMode(to);
    }

    /** Replaces the current page; clearBackStack drops the pages under it first. */
    public void switchFragment(Fragment fragment, boolean clearBackStack) {
        if (clearBackStack) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        showFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment current = manager.findFragmentById(android.R.id.content);
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (!(current instanceof ScreenUtil.ActionListener) || !((ScreenUtil.ActionListener) current).limitBackKeyCount()) {
            // A page that limits the back key is left only through its own buttons.
            super.onBackPressed();
        }
    }

    private void applyScreenMode(Fragment fragment) {
        boolean fullScreen = fragment instanceof ScreenUtil.ActionListener && ((ScreenUtil.ActionListener) fragment).isFullScreen();
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
