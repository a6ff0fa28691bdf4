/*
 * A full-size FrameLayout holding a center-cropped cover ImageView that VideoPlayer lays over its
 * surface; the cover shows the thumbnail set on it until the player reports that playback started.
 */
package com.ss.union.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The layer over a VideoPlayer's picture: a cover image shown until playback starts.
 */
public class VideoController extends FrameLayout {
    private final ImageView coverView;

    public VideoController(Context context) {
        super(context);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setThumbnail(Bitmap bitmap) {
        coverView.setImageBitmap(bitmap);
    }

    public ImageView getCoverView() {
        return coverView;
    }

    void onPlaybackStarted() {
        // GONE rather than INVISIBLE, so it takes no layout space; nothing here shows it again.
        coverView.setVisibility(GONE);
    }
}
