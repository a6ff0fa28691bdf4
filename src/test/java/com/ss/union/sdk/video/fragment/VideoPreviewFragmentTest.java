/*
 * Tests the ordinary video preview page and supplies helpers that the high-quality preview test
 * also uses. writeClip starts the SDK, writes a small file into the app's files directory,
 * registers a 3000 ms media entry for it and records each new player's shadow in the static player
 * field. show opens MobileActivity with the page index and waits until the fragment is resumed.
 * The tests cover playback with a cover thumbnail, the offline toast and cancel on close. They
 * also cover sharing with video.create in the stored scope and storage granted, and the
 * authorise-first path without that scope.
 */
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
import com.ss.union.login.sdk.activity.LoginScreen;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.videoshare.service.VideoShareService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    /**
     * The clip bytes are plain text, and the share test compares the copied file with them byte
     * for byte.
     */
    static final byte[] CLIP = "recorded clip".getBytes();
    /**
     * Static so the create listener can set it, and writeClip clears it so that waiting on it sees
     * only players created after the clip was written.
     */
    static ShadowMediaPlayer player;
    String clip;

    /** A clip in the app's own files; players of it report themselves in player. */
    static String writeClip(String name) throws Exception {
        TestSdk.startSdk();
        player = null;
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), CLIP);
        // MediaInfo gives a 3000 ms duration with no preparation delay, so a shadow player given
        // this path can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        return file.getPath();
    }

    /** Opens a preview page as the host does: MobileActivity started for a result with the page's extras. */
    static LoginScreen show(int index, Intent extras) {
        // The index extra picks the page, and any page extras travel in the same Intent.
        LoginScreen screen = new LoginScreen(extras.putExtra("index", index));
        // The page is looked up on each check, since it is only in the content container once the
        // activity has added it.
        TestSdk.waitFor("page shown", () -> page(screen).isResumed());
        return screen;
    }

    /**
     * The cast is unchecked, so the caller's expected fragment type must match the page the index
     * selected, or a ClassCastException is thrown at the assignment.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(LoginScreen screen) {
        return (T) screen.activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    LoginScreen showClip() {
        return show(MobileActivity.PAGE_VIDEO_PREVIEW, new Intent().putExtra("path", clip).putExtra("type", 1));
    }

    @Before
    public void setUp() throws Exception {
        clip = writeClip("clip.mp4");
        // Registers a frame at time 0 for the clip path, giving the page a bitmap to use as its
        // thumbnail.
        ShadowMediaMetadataRetriever.addFrame(clip, 0, Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void playsWithThumbnailNeedsNetworkAndCloseCancels() {
        LoginScreen screen = showClip();
        VideoPreviewFragment page = page(screen);
        TestSdk.waitFor("playing", () -> player != null && player.getState() == ShadowMediaPlayer.State.STARTED);
        // The cast assumes the cover is a BitmapDrawable, and a non-null bitmap shows that a
        // thumbnail was set.
        assertNotNull(((BitmapDrawable) page.controller.getCoverView().getDrawable()).getBitmap());

        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline, so share must stop at a toast and
        // leave the page open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.shareLayout.performClick();
        assertEquals("请连接网络后再分享", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.activity.isFinishing());

        page.closeButton.performClick();
        Intent result = screen.result();
        assertEquals("dy_share_fail", result.getStringExtra("result_code"));
        // Close reports a failed share with error code -2, the cancel message and the clip path
        // the page was given.
        assertEquals(-2, result.getIntExtra("error_code", 0));
        assertEquals("您已取消分享", result.getStringExtra("error_msg"));
        assertEquals(clip, result.getStringExtra("path"));
    }

    @Test
    public void shareWhenAuthorisedCopiesClipAndSucceeds() throws Exception {
        // commit writes the scope before the page opens, and its JSON list includes video.create.
        GameSdk.getInstance().getPreferences().edit()
                .putString("third_party_scope", "{\"third_party_scope\":[\"user_info\",\"video.create\"]}").commit();
        // Storage permissions are granted so the clip can be copied to the share path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginScreen screen = showClip();
        VideoPreviewFragment page = page(screen);

        page.shareLayout.performClick();
        assertEquals("dy_share_success", screen.result().getStringExtra("result_code"));
        // The file at the share path must hold exactly the clip's bytes.
        assertArrayEquals(CLIP, Files.readAllBytes(new File(VideoShareService.getShareVideoPath()).toPath()));
    }

    @Test
    public void shareWhenNotAuthorisedAuthorisesFirst() {
        LoginScreen screen = showClip();
        VideoPreviewFragment page = page(screen);

        page.shareLayout.performClick();
        // Without video.create in a stored scope, the click starts authorisation instead of
        // finishing the activity at once.
        assertFalse(screen.activity.isFinishing());
        Intent result = screen.result();
        assertEquals("dy_share_success", result.getStringExtra("result_code"));
        assertEquals(1, result.getIntExtra("type", 0));
    }

    @Test
    public void storedScopeWithoutItsListCountsAsNotAuthorised() {
        GameSdk.getInstance().getPreferences().edit().putString("third_party_scope", "{}").commit();
        // Runs the other test's steps on the same page setup, so a scope object with no list must
        // end in the same authorise-first success with type 1.
        shareWhenNotAuthorisedAuthorisesFirst();
    }
}
