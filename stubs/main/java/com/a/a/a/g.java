// Stand-in for the ffmpeg runner library: runs the host's `ffmpeg` on PATH instead of bundled binaries.
package com.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.a.a.a.a.a_2;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class g {
    private static final g INSTANCE = new g();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private volatile Process process;

    public static g a(Context context) {
        return INSTANCE;
    }

    /** Runs `ffmpeg -nostdin args...` on a worker thread; callbacks arrive on the main looper. */
    public synchronized void a(String[] args, f handler) throws a_2 {
        if (running) throw new a_2("FFmpeg command is already running");
        running = true;
        handler.e_();
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-nostdin"));
        cmd.addAll(Arrays.asList(args));
        new Thread(() -> run(cmd, handler)).start();
    }

    private void run(List<String> cmd, f handler) {
        StringBuilder out = new StringBuilder();
        boolean ok = false;
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            process = p;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) {
                    if (out.length() > 0) out.append('\n');
                    out.append(line);
                    String l = line;
                    main.post(() -> handler.c(l));
                }
            }
            ok = p.waitFor() == 0;
        } catch (Exception e) {
            if (out.length() > 0) out.append('\n');
            out.append(e.getMessage());
        }
        String text = out.toString();
        boolean success = ok;
        main.post(() -> {
            running = false;
            process = null;
            if (success) handler.b(text); else handler.a(text);
            handler.b();
        });
    }

    public boolean c() {
        return running;
    }

    /** Kills the running process; its exit is reported as a failure. */
    public void d() {
        Process p = process;
        if (p != null) p.destroy();
    }
}
