package com.ss.union.sdk.video;

/**
 * Keeps the one player that plays; screens pause and resume it with their lifecycle.
 */
public class VideoManager {
    private static final VideoManager INSTANCE = new VideoManager();
    private VideoPlayer current;

    public static VideoManager getInstance() {
        return INSTANCE;
    }

    /** Makes this the playing player, releasing the one before. */
    void setCurrent(VideoPlayer player) {
        if (current != null && current != player) {
            current.release();
        }
        current = player;
    }

    void clear(VideoPlayer player) {
        if (current == player) {
            current = null;
        }
    }

    public void resume() {
        if (current != null) {
            current.resume();
        }
    }

    public void pause() {
        if (current != null) {
            current.pause();
        }
    }
}
