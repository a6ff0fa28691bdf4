/*
 * Opens the high-quality video preview page with a VideoShareConfig built from a clip written
 * through VideoPreviewFragmentTest and a cover image served by the server. It waits for the cover
 * to load. It then checks that the counter stored under the video id reads 3 when displayCount was
 * set to 2. Finally it clicks share and reads the success result, which carries the video id and
 * type.
 */
package com.ss.union.sdk.video.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.game.sdk.TestSdk;
import com.ss.union.login.sdk.activity.LoginScreen;
import com.ss.union.login.sdk.activity.MobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import stubserver.MaterialEndpoints;

@RunWith(RobolectricTestRunner.class)
public class HiQVideoPreviewFragmentTest {

    @Test
    public void loadsCoverCountsShowAndSharesWithVideoId() throws Exception {
        GameSDKOption.VideoShareConfig config = new GameSDKOption.VideoShareConfig();
        // writeClip also starts the SDK and the server, so the server is up for the material
        // registered below.
        config.videoPath = VideoPreviewFragmentTest.writeClip("hq.mp4");
        config.videoId = 77;
        config.displayCount = 2;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real PNG is encoded so the cover can be decoded as an image, and its bytes are
        // registered under a material name on the server.
        Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MaterialEndpoints.put("cover77.png", "image/png", null, png.toByteArray());
        // The cover URL points at that registered material on the server's base address.
        config.coverUrl = TestSdk.server().baseUrl() + "/material/cover77.png";
        LoginScreen screen = VideoPreviewFragmentTest.show(MobileActivity.PAGE_HIQ_VIDEO_PREVIEW,
                new Intent().putExtra("type", 2).putExtra("hq_video", config));
        HiQVideoPreviewFragment page = VideoPreviewFragmentTest.page(screen);

        ImageView cover = page.controller.getCoverView();
        TestSdk.waitFor("cover loaded", () -> cover.getDrawable() != null);
        // The counter lives in its own preferences file and is keyed by the video id as a string.
        assertEquals(3, RuntimeEnvironment.getApplication()
                .getSharedPreferences("lg_share_counter", Context.MODE_PRIVATE).getInt("77", 0));

        page.shareLayout.performClick();
        // The click on share does not end the activity by itself, and the outcome is read
        // afterwards through result().
        assertFalse(screen.activity.isFinishing());
        Intent result = screen.result();
        assertEquals("dy_share_success", result.getStringExtra("result_code"));
        assertEquals(77, result.getIntExtra("video_id", 0));
        assertEquals(2, result.getIntExtra("type", 0));
    }
}
