/*
 * Runs in the background for a download request that has no MIME type yet. It sends a GET with the
 * cookie and user agent, and on status 200 it takes the Content-Type, without its parameters, and
 * the Content-Disposition. A generic text/plain or application/octet-stream type is replaced by
 * one guessed from the URL's extension. The file name and destination are then recomputed and the
 * request is enqueued with DownloadManager. Any failure while preparing or enqueueing opens the
 * URL in a browser instead.
 */
package login.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.ss.union.gamecommon.util.Logger;

import net.obderia.BasicNameValue;
import net.obderia.HttpClient;
import app.game.sdk.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

class FetchMimeThread extends Thread {
    private DownloadManager.Request request;
    private String url;
    private String cookie;
    private Context context;
    private String userAgent;
    private String destDir;

    public FetchMimeThread(Context context, DownloadManager.Request request, String url, String cookie, String userAgent,
                           String destDir) {
        // The application context is kept, so the thread does not hold on to the caller's own
        // context.
        this.context = context.getApplicationContext();
        this.request = request;
        this.url = url;
        this.cookie = cookie;
        this.userAgent = userAgent;
        this.destDir = destDir;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void run() {
        final List<BasicNameValue> headers = new ArrayList<>();
        if (cookie != null && cookie.length() > 0) {
            headers.add(new BasicNameValue("Cookie", cookie));
        }
        String mimeType = null;
        String contentDisposition = null;
        try {
            HttpResponse response = HttpClient.getInstance().get(url, headers, userAgent);
            if (response.getStatusCode() == 200) {
                mimeType = response.getHeader("Content-Type");
                // Parameters are cut off, so "text/html; charset=utf-8" becomes "text/html".
                mimeType = mimeType == null ? null : mimeType.split(";")[0].trim();
                contentDisposition = response.getHeader("Content-Disposition");
            }
        } catch (Throwable e) {
            Logger.debug("FetchUrlMimeType", "Throwable" + e.getMessage());
        }

        try {
            // A null type, from a non-200 status or a failed request, leaves the caller's
            // destination in place and enqueues the request unchanged.
            if (mimeType != null) {
                // For example, application/octet-stream for a URL ending in .apk becomes
                // application/vnd.android.package-archive, provided MimeTypeMap knows the
                // extension.
                if (mimeType.equalsIgnoreCase("text/plain") || mimeType.equalsIgnoreCase("application/octet-stream")) {
                    String newMimeType =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                    if (newMimeType != null) {
                        mimeType = newMimeType;
                        // Only a replacement type is set on the request; a specific type from the
                        // header is used just to guess the file name.
                        request.setMimeType(newMimeType);
                    }
                }
                String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
                request.setDestinationUri(DownloadHandler.getDownloadFileUri(destDir, filename));
            }
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (Throwable e) {
            e.printStackTrace();
            DownloadHandler.openInBrowser(context, url);
        }
    }
}
