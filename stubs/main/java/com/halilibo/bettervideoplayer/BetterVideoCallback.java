// Stand-in for the video player library's callback interface. The three members named a keep the
// names the code calls: this version of the library has them, its published interface does not.
package com.halilibo.bettervideoplayer;

/**
 * The stub player never raises onBuffering, onToggleControls or either a method taking a player.
 */
public interface BetterVideoCallback {
    void onPreparing(BetterVideoPlayer player);

    void onPrepared(BetterVideoPlayer player);

    void onStarted(BetterVideoPlayer player);

    void onPaused(BetterVideoPlayer player);

    void onCompletion(BetterVideoPlayer player);

    void a(boolean isPlaying); // playing changed

    void onError(BetterVideoPlayer player, Exception e);

    void onBuffering(int percent);

    void a(int what, BetterVideoPlayer player);

    void a(BetterVideoPlayer player);

    void onToggleControls(BetterVideoPlayer player, boolean isShowing);
}
