/*
 * Robolectric tests of DownloadThread, which fetches VideoRecord videos from the stub server into
 * the files VideoFileHelper names and records each finished download in the DownloadDao. The first
 * test mixes three videos: one already recorded as downloaded, one with a partial file but no
 * record, and a new one. It checks that only the recorded video is skipped, with no server request
 * for it. The second test checks that a failed fetch leaves neither a record nor a file.
 */
package net.obderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import game.applog.internal.DownloadDao;
import sdk.game.core.api.model.VideoRecord;
import sdk.game.core.module.promotion.video.VideoFileHelper;
import sdk.game.core.module.storage.db.DatabaseHelper;
import stubserver.MaterialEndpoints;

@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {

    /**
     * Resolves the file the thread writes for a video. A non-null content is written into it
     * first, to model a file already on disk; null only looks up the path.
     */
    private static File file(Context context, VideoRecord video, String content) throws Exception {
        File file = VideoFileHelper.getVideoFile(context, video.getUrl(), video.getRecId());
        if (content != null) {
            Files.writeString(file.toPath(), content);
        }
        return file;
    }

    @Test
    public void downloadsNewVideosAndSkipsRecordedOnes() throws Exception {
        TestSdk.startSdk();
        Context context = GameSdk.getInstance().getContext();
        DownloadDao dao = DatabaseHelper.getDownloadDao(context);
        String base = TestSdk.server().baseUrl() + "/material/";
        for (String name : new String[] {"promo1", "promo2", "promo3"}) {
            MaterialEndpoints.put(name + ".mp4", "video/mp4", null, ("server " + name).getBytes());
        }
        VideoRecord recorded = new VideoRecord(2, base + "promo2.mp4");
        VideoRecord unrecorded = new VideoRecord(3, base + "promo3.mp4");
        VideoRecord fresh = new VideoRecord(1, base + "promo1.mp4");
        File recordedFile = file(context, recorded, "kept");
        // Recording promo2 as downloaded at this path is what makes the thread skip it; its
        // content "kept" later shows it was not overwritten.
        dao.insertRecords(Collections.singletonList(recorded));
        dao.updateDownloadStatus(2, true, recordedFile.getAbsolutePath());
        // promo3 has a file but no record, so the thread fetches it again over "partial".
        File unrecordedFile = file(context, unrecorded, "partial");

        DownloadThread.startDownload(Arrays.asList(recorded, unrecorded, fresh));
        // promo1 is last in the list, so a record for id 1 is taken to mean that all three have
        // been handled; this relies on the list being processed in order.
        TestSdk.waitFor("last video downloaded", () -> dao.queryDownloadCount(1) > 0);

        assertEquals("server promo1", Files.readString(file(context, fresh, null).toPath()));
        assertEquals("server promo3", Files.readString(unrecordedFile.toPath()));
        assertEquals(1, dao.queryDownloadCount(3));
        assertEquals("kept", Files.readString(recordedFile.toPath()));
        // The server log shows that promo2 was skipped before any request, not fetched and then
        // thrown away.
        assertFalse(TestSdk.server().received.stream().anyMatch(r -> r.path.endsWith("/promo2.mp4")));
    }

    @Test
    public void aVideoTheServerRefusesIsNotMarkedDownloaded() throws Exception {
        TestSdk.startSdk();
        Context context = GameSdk.getInstance().getContext();
        DownloadDao dao = DatabaseHelper.getDownloadDao(context);
        // missing.mp4 was never put on the server, so the fetch fails.
        VideoRecord missing = new VideoRecord(4, TestSdk.server().baseUrl() + "/material/missing.mp4");
        DownloadThread thread = new DownloadThread(Collections.singletonList(missing));
        thread.start();
        // The thread is run and joined directly, waiting up to ten seconds, because a failed
        // download leaves no record that could be polled for.
        thread.join(10_000);
        assertEquals(0, dao.queryDownloadCount(4));
        assertFalse(file(context, missing, null).exists());
    }
}
