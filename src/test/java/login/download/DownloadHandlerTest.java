/*
 * Robolectric tests of DownloadHandler.startDownload, each call checked by the toast it shows and
 * by the requests the shadowed DownloadManager records. setUp starts the SDK and takes the shadow
 * of the application's download service, which the tests read back by request id. The first test
 * covers the storage check and a MIME type given by the caller. The second leaves the type out, so
 * the handler asks the stub server, and checks the file name taken from Content-Disposition and
 * the octet-stream type replaced by the url's extension.
 */
package login.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.ss.union.game.sdk.TestSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import stubserver.MaterialEndpoints;

@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {
    private Application app;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() {
        TestSdk.startSdk();
        app = RuntimeEnvironment.getApplication();
        // The cast matters because shadowOf picks its shadow type from the static type of its
        // argument.
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Looks up a request by the id the download manager gave it on enqueue; the tests pass 0 and 1
     * for the first and second enqueue of the test.
     */
    private ShadowDownloadManager.ShadowRequest request(long id) {
        return shadowOf(downloads.getRequest(id));
    }

    private void waitForToast(String text) {
        // String.valueOf turns the CharSequence the shadow returns into a String, since
        // String.equals is false for any other CharSequence type.
        TestSdk.waitFor("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void enqueuesWithMimeTypeAndToastsWithoutStorage() {
        String url = "http://files.example/docs/report.pdf";
        // External storage is not marked mounted yet, so the handler answers with a toast and
        // enqueues nothing.
        DownloadHandler.startDownload(app, url, "/dl", "UA", null, "application/pdf", null);
        waitForToast("No SD card available for the download");
        assertEquals(0, downloads.getRequestCount());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadHandler.startDownload(app, url, "/dl", "UA", null, "application/pdf", "http://ref");
        waitForToast("Download started");
        // The count is polled, not read once, because the toast alone does not show that the
        // request was already enqueued.
        TestSdk.waitFor("enqueued", () -> downloads.getRequestCount() == 1);
        assertEquals("application/pdf", request(0).getMimeType());
        // The destination is the given subdirectory "/dl" plus the last path segment of the url,
        // report.pdf.
        assertTrue(request(0).getDestination().getPath().endsWith("/dl/report.pdf"));
    }

    @Test
    public void withoutMimeTypeAsksTheServerAndMapsOctetStreamByExtension() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The extension lookup for clip.mp4 reads this mapping.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        byte[] bytes = "video".getBytes(StandardCharsets.UTF_8);
        // The intro url has no extension, so its file name can only come from the server's reply
        // (intro.mp4); clip.mp4 is served as octet-stream with no file name.
        MaterialEndpoints.put("intro", "video/mp4", "intro.mp4", bytes);
        MaterialEndpoints.put("clip.mp4", "application/octet-stream", null, bytes);
        String base = TestSdk.server().baseUrl() + "/material/";

        DownloadHandler.startDownload(app, base + "intro", "/dl", "UA", null, null, null);
        // Waiting for each enqueue before starting the next keeps id 0 for intro and id 1 for
        // clip.
        TestSdk.waitFor("first enqueued", () -> downloads.getRequestCount() == 1);
        DownloadHandler.startDownload(app, base + "clip.mp4", "/dl", "UA", null, null, null);
        TestSdk.waitFor("second enqueued", () -> downloads.getRequestCount() == 2);

        // The server's Content-Disposition names the file; its type is only asked for.
        assertTrue(request(0).getDestination().getPath().endsWith("/dl/intro.mp4"));
        // The server's request log shows that the type query went to the intro url and carried the
        // caller's User-Agent.
        assertTrue(TestSdk.server().received.stream().anyMatch(r -> r.path.equals("/material/intro")
                && "UA".equals(r.headers.get("User-Agent").get(0))));
        // application/octet-stream is replaced by the type of the url's extension.
        assertEquals("video/mp4", request(1).getMimeType());
        assertTrue(request(1).getDestination().getPath().endsWith("/dl/clip.mp4"));
    }
}
