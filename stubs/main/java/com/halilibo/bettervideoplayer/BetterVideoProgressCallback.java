// Stand-in for the video player library's progress callback.
package com.halilibo.bettervideoplayer;

/**
 * The stub player calls this every 100 ms while playback runs.
 */
public interface BetterVideoProgressCallback {
    void onVideoProgressUpdate(int position, int duration);
}
