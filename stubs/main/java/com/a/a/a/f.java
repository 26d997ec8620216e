// Stand-in for the ffmpeg runner library's response handler.
package com.a.a.a;

public interface f {
    void e_(); // start

    void c(String line); // each output line

    void b(String output); // success

    void a(String output); // failure

    void b(); // finish
}
