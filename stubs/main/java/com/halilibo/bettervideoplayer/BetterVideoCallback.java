// Stand-in for the video player library's callback interface.
package com.halilibo.bettervideoplayer;

public interface a_2 {
    void d(BetterVideoPlayer p); // preparing

    void e(BetterVideoPlayer p); // prepared

    void b(BetterVideoPlayer p); // started

    void c(BetterVideoPlayer p); // paused

    void f(BetterVideoPlayer p); // completed

    void a(boolean isPlaying); // playing changed

    void a(BetterVideoPlayer p, Exception e); // error

    void a(int percent); // buffering

    void a(int what, BetterVideoPlayer p);

    void a(BetterVideoPlayer p);

    void a(BetterVideoPlayer p, boolean b);
}
