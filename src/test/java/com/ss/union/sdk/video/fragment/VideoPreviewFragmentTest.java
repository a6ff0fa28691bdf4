package com.ss.union.sdk.video.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.TestSdk;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.videoshare.service.VideoShareService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewFragmentTest {
    static final byte[] CLIP = "recorded clip".getBytes();
    static ShadowMediaPlayer player;
    String clip;
    MobileActivity activity;

    /** A clip in the app's own files; players of it report themselves in player. */
    static String writeClip(String name) throws Exception {
        TestSdk.startSdk();
        player = null;
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), CLIP);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        return file.getPath();
    }

    /** Shows the page in MobileActivity as the host does. */
    static MobileActivity show(Fragment page) {
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class, new Intent()).setup().get();
        activity.showFragment(page);
        TestSdk.waitFor("page shown", page::isResumed);
        return activity;
    }

    static Intent result(MobileActivity activity) {
        TestSdk.waitFor("result", activity::isFinishing);
        return shadowOf(activity).getResultIntent();
    }

    @Before
    public void setUp() throws Exception {
        clip = writeClip("clip.mp4");
        ShadowMediaMetadataRetriever.addFrame(clip, 0, Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void playsWithThumbnailNeedsNetworkAndCloseCancels() {
        VideoPreviewFragment page = VideoPreviewFragment.newInstance(clip, 1);
        activity = show(page);
        TestSdk.waitFor("playing", () -> player != null && player.getState() == ShadowMediaPlayer.State.STARTED);
        assertNotNull(((BitmapDrawable) page.controller.getCoverView().getDrawable()).getBitmap());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.shareLayout.performClick();
        assertEquals("请连接网络后再分享", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        page.closeButton.performClick();
        Intent result = result(activity);
        assertEquals("dy_share_fail", result.getStringExtra("result_code"));
        assertEquals(-2, result.getIntExtra("error_code", 0));
        assertEquals("您已取消分享", result.getStringExtra("error_msg"));
        assertEquals(clip, result.getStringExtra("path"));
    }

    @Test
    public void shareWhenAuthorisedCopiesClipAndSucceeds() throws Exception {
        GameSdk.getInstance().getPreferences().edit()
                .putString("third_party_scope", "{\"third_party_scope\":[\"user_info\",\"video.create\"]}").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoPreviewFragment page = VideoPreviewFragment.newInstance(clip, 1);
        activity = show(page);

        page.shareLayout.performClick();
        assertEquals("dy_share_success", result(activity).getStringExtra("result_code"));
        assertArrayEquals(CLIP, Files.readAllBytes(new File(VideoShareService.getShareVideoPath()).toPath()));
    }

    @Test
    public void shareWhenNotAuthorisedAuthorisesFirst() {
        VideoPreviewFragment page = VideoPreviewFragment.newInstance(clip, 1);
        activity = show(page);

        page.shareLayout.performClick();
        assertFalse(activity.isFinishing());
        Intent result = result(activity);
        assertEquals("dy_share_success", result.getStringExtra("result_code"));
        assertEquals(1, result.getIntExtra("type", 0));
    }
}
