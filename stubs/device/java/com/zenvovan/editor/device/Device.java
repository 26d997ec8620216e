// Stands in for the device itself under Robolectric: media store, media files (via ffmpeg), the ffmpeg binary
// the runner library runs, service launching.
package com.zenvovan.editor.device;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

public final class Device {
    private static final List<String> VIDEO = List.of("mp4", "3gp", "3gpp", "avi", "mkv", "mov", "webm");
    private static final List<String> AUDIO = List.of("mp3", "m4a", "aac", "wav", "flac", "ogg");
    private static MediaStoreProvider provider;

    private Device() {}

    /**
     * Registers the media store and scans external storage into it; puts the host's ffmpeg where the
     * runner library runs its binary from, and forgets the library's runner of an earlier test's app,
     * as a new app process would.
     */
    public static void install() {
        provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        walk(Environment.getExternalStorageDirectory());
        File ffmpeg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ffmpeg");
        try {
            Files.writeString(ffmpeg.toPath(), "#!/bin/sh\nexec ffmpeg -nostdin \"$@\"\n");
            ffmpeg.setExecutable(true);
            Field instance = FFmpeg.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MediaStoreProvider provider() {
        return provider;
    }

    private static void walk(File dir) {
        File[] list = dir.listFiles();
        if (list == null) return;
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) walk(f);
            else scan(f);
        }
    }

    /** Inserts one media file into its table; returns its content uri (null if not media). */
    public static Uri scan(File f) {
        int t = mediaType(f);
        if (t == 0) return null;
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        return RuntimeEnvironment.getApplication().getContentResolver().insert(t == 2
                ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static String ext(File f) {
        String n = f.getName();
        return n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /** 1 video, 2 audio, 0 neither (by extension). */
    static int mediaType(File f) {
        String e = ext(f);
        return VIDEO.contains(e) ? 1 : AUDIO.contains(e) ? 2 : 0;
    }

    private static final String MIME = " mp4=video/mp4 3gp=video/3gpp 3gpp=video/3gpp avi=video/x-msvideo"
            + " mkv=video/x-matroska mov=video/quicktime webm=video/webm mp3=audio/mpeg m4a=audio/mp4"
            + " aac=audio/aac wav=audio/wav flac=audio/flac ogg=audio/ogg ";

    static String mimeType(File f, int type) {
        int at = MIME.indexOf(" " + ext(f) + "=");
        if (at < 0) return type == 2 ? "audio/*" : "video/*";
        int from = MIME.indexOf('=', at) + 1;
        return MIME.substring(from, MIME.indexOf(' ', from));
    }

    public static File makeVideo(File out, int seconds, boolean withAudio) {
        return makeVideo(out, seconds, withAudio, "320x240");
    }

    public static File makeVideo(File out, int seconds, boolean withAudio, String size) {
        out.getAbsoluteFile().getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-loglevel", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25:duration=" + seconds));
        if (withAudio) cmd.addAll(List.of("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:a", "aac", "-shortest"));
        cmd.addAll(List.of("-c:v", "mpeg4", "-q:v", "5", "-pix_fmt", "yuv420p", out.getPath()));
        run(cmd.toArray(new String[0]));
        return out;
    }

    public static File makeMusic(File out, int seconds) {
        out.getAbsoluteFile().getParentFile().mkdirs();
        run("ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=660:duration=" + seconds, "-c:a", "libmp3lame", out.getPath());
        return out;
    }

    /** Duration in seconds, 0 if unknown. */
    public static double probeDuration(File f) {
        if (!f.isFile()) return 0;
        try {
            return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", f.getPath()).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** One codec type a line, e.g. "video\naudio". */
    public static String probeStreams(File f) {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", f.getPath());
    }

    /** Runs a command, returns its output; throws on a non-zero exit. */
    private static String run(String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + " failed: " + out);
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plays the system's part for startService: creates and starts each recorded service. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void runServices() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent i;
        while ((i = app.getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class) Class.forName(i.getComponent().getClassName());
                // Android creates a started service once, passes later starts to that same
                // instance with rising start ids, and runs them without being asked. This stub
                // instead builds a new service for every recorded intent, always with flags 0 and
                // start id 1. It does so only when runServices is called, as idleUntil does each
                // round.
                Robolectric.buildService(cls, i).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Idles the main looper (advancing its clock with real time) and runs services until done or timeout. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long start = System.currentTimeMillis();
        for (long last = start, now; ; last = now) {
            now = System.currentTimeMillis();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            runServices();
            if (done.getAsBoolean()) return true;
            if (now - start >= timeoutMs) return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
