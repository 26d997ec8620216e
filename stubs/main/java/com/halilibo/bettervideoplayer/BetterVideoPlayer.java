// Stand-in for the video player library: a FrameLayout driving a MediaPlayer (no video surface).
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Plays the source through a plain MediaPlayer with no surface, so no video frames are drawn, and
 * the library's controls, progress bar and swipe gestures do nothing.
 */
public class BetterVideoPlayer extends FrameLayout {
    private MediaPlayer player;
    private boolean prepared, autoPlay;
    private BetterVideoCallback callback;
    private BetterVideoProgressCallback progressCallback;
    private Window window;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null || !player.isPlaying()) return;
            if (progressCallback != null) {
                progressCallback.onVideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
            }
            postDelayed(this, 100);
        }
    };

    public BetterVideoPlayer(Context context) {
        super(context);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
    public void setHideControlPlay(boolean hide) { } // no controls
    public void setHideControlsOnPlay(boolean hide) { } // no controls
    public void setBottomProgressBarVisibility(boolean visible) { } // no progress bar
    public void setCallback(BetterVideoCallback callback) { this.callback = callback; }
    public void setProgressCallback(BetterVideoProgressCallback cb) { progressCallback = cb; }

    /** Remembers the window; nothing else. */
    public void enableSwipeGestures(Window window) { this.window = window; }

    /**
     * Releases any earlier player first and starts on preparation when autoPlay is set; failures
     * reach onError instead of being thrown.
     */
    public void setSource(Uri uri) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (callback != null) callback.onPrepared(this);
            if (autoPlay) start();
        });
        player.setOnCompletionListener(mp -> {
            removeCallbacks(progress);
            if (callback != null) {
                callback.onCompletion(this);
                callback.a(false);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (callback != null) callback.onError(this, new Exception("what=" + what + " extra=" + extra));
            return true;
        });
        try {
            player.setDataSource(getContext(), uri);
            if (callback != null) callback.onPreparing(this);
            player.prepareAsync();
        } catch (Exception e) {
            if (callback != null) callback.onError(this, e);
        }
    }

    public void start() {
        if (!prepared) return;
        player.start();
        if (callback != null) {
            callback.onStarted(this);
            callback.a(true);
        }
        removeCallbacks(progress);
        post(progress);
    }

    public void pause() {
        if (!isPlaying()) return;
        player.pause();
        removeCallbacks(progress);
        if (callback != null) {
            callback.onPaused(this);
            callback.a(false);
        }
    }

    public boolean isPlaying() { return prepared && player.isPlaying(); }
    public boolean isPrepared() { return prepared; }

    public void seekTo(int ms) {
        if (prepared) player.seekTo(ms);
    }

    private void release() {
        removeCallbacks(progress);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
