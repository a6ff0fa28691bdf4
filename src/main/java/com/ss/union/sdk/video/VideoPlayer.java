/*
 * Plays one clip with MediaPlayer onto a SurfaceView it creates, with an optional VideoController
 * layered above. start() builds a fresh MediaPlayer and prepares it asynchronously; onPrepared
 * plays only if not paused, and resume and pause, driven through VideoManager, act only once
 * prepared. Whichever of surface and player appears second attaches the display, and leaving the
 * window releases the player.
 */
package com.ss.union.sdk.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Plays a video file or URL with MediaPlayer on a SurfaceView, with a VideoController over it.
 * Released when it leaves the window.
 */
public class VideoPlayer extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {
    private static final String TAG = "VideoPlayer";
    private VideoController controller;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surface;
    private String path;
    private Map<String, String> headers;
    private int type;
    private int videoId;
    private boolean prepared;
    private boolean paused;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setController(VideoController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The clip to play: a file path or a URL, with request headers for a URL (may be null). */
    public void setUp(String path, Map<String, String> headers) {
        this.path = path;
        this.headers = headers;
    }

    /** The share type of the clip. */
    public void setType(int type) {
        this.type = type;
    }

    public void setVideoID(int videoId) {
        this.videoId = videoId;
    }

    /** Prepares the clip and plays it when ready, unless paused meanwhile. */
    public void start() {
        // Drops any earlier player of this view and resets prepared, so a second start() begins
        // from scratch.
        release();
        // VideoManager releases whichever other player was current, so one player plays at a time.
        VideoManager.getInstance().setCurrent(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        // The surface may not exist yet; surfaceCreated attaches it later.
        if (surface != null) {
            mediaPlayer.setDisplay(surface);
        }
        try {
            if (headers == null) {
                mediaPlayer.setDataSource(path);
            } else {
                mediaPlayer.setDataSource(getContext(), Uri.parse(path), headers);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + path + " (type " + type + ", video " + videoId + ")", e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // start() never resets paused, so a pause() before preparation finishes holds playback
        // until resume().
        if (!paused) {
            play();
        }
    }

    void resume() {
        paused = false;
        // isPlaying is asked only when prepared, which means mediaPlayer is non-null, since
        // release() clears prepared together with the player.
        if (prepared && !mediaPlayer.isPlaying()) {
            play();
        }
    }

    void pause() {
        paused = true;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void play() {
        mediaPlayer.start();
        if (controller != null) {
            controller.onPlaybackStarted();
        }
    }

    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
        // VideoManager drops its reference only if it still points here, so a newer current player
        // is kept.
        VideoManager.getInstance().clear(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
