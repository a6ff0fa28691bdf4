/*
 * Reads the first frame of a video file with MediaMetadataRetriever and keeps each successful
 * result in a static map keyed by path. All access goes through the synchronized get, so the map
 * is guarded by the class lock.
 */
package lib.game.core.share.video.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;
import java.util.Map;

/**
 * First-frame thumbnails of video files, kept by path once read.
 */
public class ThumbnailCache {
    private static final Map<String, Thumbnail> CACHE = new HashMap<>();

    public static class Thumbnail {
        /** The frame, or null when the file could not be read. */
        public final Bitmap bitmap;

        Thumbnail(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public static synchronized Thumbnail get(String path) {
        Thumbnail thumbnail = CACHE.get(path);
        if (thumbnail == null) {
            thumbnail = new Thumbnail(readFrame(path));
            // Failed reads are not cached, so the next call for the same path reads the file
            // again, while this caller still gets a Thumbnail whose bitmap is null.
            if (thumbnail.bitmap != null) {
                CACHE.put(path, thumbnail);
            }
        }
        return thumbnail;
    }

    private static Bitmap readFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }
}
