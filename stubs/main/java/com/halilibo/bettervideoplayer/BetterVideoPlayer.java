// Stand-in for the video player library: a FrameLayout driving a MediaPlayer (no video surface).
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.FrameLayout;

public class BetterVideoPlayer extends FrameLayout {
    public interface ProgressCallback {
        void onVideoProgressUpdate(int currentMs, int maxMs);
    }

    private MediaPlayer player;
    private boolean prepared, autoPlay;
    private a_2 callback;
    private ProgressCallback progressCallback;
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
    public void setCallback(a_2 callback) { this.callback = callback; }
    public void setProgressCallback(ProgressCallback cb) { progressCallback = cb; }

    /** Remembers the window; nothing else. */
    public void a(Window window) { this.window = window; }

    public void setSource(Uri uri) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (callback != null) callback.e(this);
            if (autoPlay) a();
        });
        player.setOnCompletionListener(mp -> {
            removeCallbacks(progress);
            if (callback != null) {
                callback.f(this);
                callback.a(false);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (callback != null) callback.a(this, new Exception("what=" + what + " extra=" + extra));
            return true;
        });
        try {
            player.setDataSource(getContext(), uri);
            if (callback != null) callback.d(this);
            player.prepareAsync();
        } catch (Exception e) {
            if (callback != null) callback.a(this, e);
        }
    }

    /** Start. */
    public void a() {
        if (!prepared) return;
        player.start();
        if (callback != null) {
            callback.b(this);
            callback.a(true);
        }
        removeCallbacks(progress);
        post(progress);
    }

    /** Pause. */
    public void p() {
        if (!n()) return;
        player.pause();
        removeCallbacks(progress);
        if (callback != null) {
            callback.c(this);
            callback.a(false);
        }
    }

    public boolean n() { return prepared && player.isPlaying(); }
    public boolean m() { return prepared; }

    public void b(int ms) {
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
