package login.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ToastUtil;

import java.io.File;

public class DownloadHandler {

    /**
     * Starts downloading a file.
     *
     * @param url      The full url to the content that should be downloaded
     * @param targetDir directory below the external storage root to save the file in
     * @param userAgent the user agent to be used for the download.
     * @param contentDisposition Content-disposition http header, if present.
     * @param mimeType The mimetype of the content reported by the server
     * @param referer the referer header to send
     */
    public static void startDownload(Context context,
                                     String url,
                                     String targetDir,
                                     String userAgent,
                                     String contentDisposition,
                                     String mimeType,
                                     String referer) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            downloadWithManager(context, url, userAgent, contentDisposition, mimeType, referer, targetDir);
        } else {
            openInBrowser(context, url);
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void downloadWithManager(final Context context,
                                     String url,
                                     String userAgent,
                                     String contentDisposition,
                                     String mimeType,
                                     String referer,
                                     String targetDir) {
        String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
        //sdcard available
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.show(context, ResourceHelper.getInstance().getId("string", "webview_sdcard_not_available"));
            return;
        }
        Uri uri = Uri.parse(url);
        DownloadManager.Request request;
        try {
            request = new DownloadManager.Request(uri);
        } catch (IllegalArgumentException e) {
            Toast.makeText(context, ResourceHelper.getInstance().getId("string", "webview_download_fail"), Toast.LENGTH_SHORT).show();
            return;
        }
        //Assign MIME type for request.
        request.setMimeType(mimeType);

        //Save the file in the target directory.
        try {
            request.setDestinationUri(getDownloadFileUri(targetDir, filename));
        } catch (Throwable e) {
            Toast.makeText(context, ResourceHelper.getInstance().getId("string", "webview_sdcard_not_available"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
        }

        //Use the host as the description.
        request.setDescription(uri.getHost());

        String cookies = CookieManager.getInstance().getCookie(url);
        //Add cookie to request header
        request.addRequestHeader("cookie", cookies);
        request.addRequestHeader("User-Agent", userAgent);
        request.addRequestHeader("Referer", referer);

        //Show the notification while downloading and after completion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        //Try to get mime type.
        if (mimeType == null) {
            //Fetch the mime type on a separate thread.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            new FetchMimeThread(context, request, url, cookies, userAgent, targetDir).start();

        } else {
            final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            new Thread("Browser download") {
                public void run() {
                    try {
                        manager.enqueue(request);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        openInBrowser(context, url);
                    }
                }
            }.start();
        }
        Toast.makeText(context, ResourceHelper.getInstance().getId("string", "webview_start_download"), Toast.LENGTH_SHORT).show();
    }

    static void openInBrowser(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Uri getDownloadFileUri(String targetPath, String filename) {
        try {
            File file = new File(getDownloadDir(targetPath));
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Logger.warn("DownloadHandler", "cannot create download pic dir");
                }
            }
        } catch (Throwable e) {
            Logger.warn("DownloadHandler", "cannot create download pic dir");
        }
        return Uri.fromFile(new File(getDownloadDir(targetPath), filename));
    }

    public static String getDownloadDir(String targetPath) {
        return Environment.getExternalStorageDirectory().getPath() + targetPath;
    }
}
