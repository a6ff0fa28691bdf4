package com.ss.union.sdk.videoshare.service;

import android.os.Environment;

import java.io.File;

/**
 * Where a clip is put for sharing: public external storage, which the share target can read.
 */
public class VideoShareService {

    /** The share file's path; its folder is created if missing. */
    public static String getShareVideoPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        return new File(dir, "lg_share_video.mp4").getPath();
    }
}
