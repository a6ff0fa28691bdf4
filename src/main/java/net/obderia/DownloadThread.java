/*
 * Downloads a batch of promotion videos on its own thread and records each finished file in the
 * download database. run first inserts records for the whole batch, then calls downloadVideo for
 * each record in order. downloadVideo skips a video already on disk whose download count is above
 * zero and deletes an existing file whose count is zero. It then streams the body into the file
 * through OkHttp and marks the record downloaded with the file path. A failure is logged and
 * leaves that record unmarked, and the loop goes on with the next video.
 */
package net.obderia;

import android.util.Log;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.sdk.debug.DebugLog;

import game.applog.internal.DownloadDao;
import sdk.game.core.api.model.VideoRecord;
import sdk.game.core.module.promotion.video.VideoFileHelper;
import sdk.game.core.module.storage.db.DatabaseHelper;
import sdk.game.core.stats.applog.event.EventLogger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DownloadThread extends Thread {

    private final List<VideoRecord> videos;

    DownloadThread(List<VideoRecord> videos) {
        super("DownloadThread");
        this.videos = videos;
        // The DAO is looked up at construction, on the thread that calls startDownload, using the
        // SDK's context.
        dao = DatabaseHelper.getDownloadDao(GameSdk.getInstance().getContext());
    }

    private DownloadDao dao;

    /**
     * 子线程开启下载视频；
     *
     * @param url   视频的下载地址
     * @param recId 视频的唯一id
     */
    private void downloadVideo(String url, int recId) {
        DebugLog.d("LightGameLog", "handleVideoDownload(): start download; rec_id" + recId);
        EventLogger.logEvent("cross_promotion", "material_download_start", null);
        File file = VideoFileHelper.getVideoFile(GameSdk.getInstance().getContext(), url, recId);
        // No target file could be derived, so the video is skipped without any database update.
        if (file == null) {
            return;
        }
        //本地存在视频并且有成功记录就不再重下
        if (file.exists()) {
            // A count above zero means an earlier download of this recId is on record, so the
            // existing file is kept.
            int num = dao.queryDownloadCount(recId);
            DebugLog.d("LightGameLog", "handleVideoDownload(): query video download ; rec_id" + recId + " count =" + num);
            if (num > 0) {
                return;
            } else {
                //否则就删除文件，重新下载。
                file.delete();
            }
        }

        //开启下载
        OkHttpClient client = HttpClient.getInstance().getClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();

        Source source = null;
        BufferedSink sink = null;
        try {
            // The body source is taken before the status check so that the failure path can close
            // it; a reply that is not successful becomes an IOException handled below.
            Response response = client.newCall(request).execute();
            source = response.body().source();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // The file is opened only for a successful response, so a failed request never creates
            // it.
            sink = Okio.buffer(Okio.sink(file));
            sink.writeAll(source);
        } catch (Throwable e) {
            try {
                DebugLog.d("LightGameLog", "handleVideoDownload() exception:" + Log.getStackTraceString(e));
            } finally {
                // 1 sink 关闭
                if (null != sink) {
                    try {
                        sink.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // 2 source 关闭
                if (null != source) {
                    try {
                        source.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return;
        }
        // Closing the buffered sink flushes the remaining bytes to the file before the record is
        // marked downloaded.
        if (null != sink) {
            try {
                sink.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (null != source) {
            try {
                source.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        DebugLog.d("LightGameLog", "handleVideoDownload(): download suc, rec_id=" + recId + " file =" + file.getName());
        //修改数据库中的下载状态
        int change = dao.updateDownloadStatus(recId, true, file.getAbsolutePath());
        DebugLog.d("LightGameLog", "updateDownloadStatus(): the number of rows affected is " + change);
        EventLogger.logEvent("cross_promotion", "material_download_finish", null);
    }

    /**
     * Runs the download on a new thread and returns at once; callers get no completion signal.
     */
    public static void startDownload(List<VideoRecord> videos) {
        DownloadThread downloadThread = new DownloadThread(videos);
        downloadThread.start();
    }

    @Override
    public void run() {
        DebugLog.d("LightGameLog", "run() : video download thread  start; current thread " + Thread.currentThread().getName());

        // An empty list ends the thread before any database write.
        if (videos.isEmpty()) {
            return;
        }

        //下载完毕之前插入数据库记录
        if (null != dao) {
            dao.insertRecords(videos);
        }

        for (VideoRecord record : videos) {
            downloadVideo(record.getUrl(), record.getRecId());
        }

        DebugLog.d("LightGameLog", "run() : video download thread  end; current thread " + Thread.currentThread().getName());
    }
}
