/*
 * Static helpers for the screens: media store queries for videos and music, title filtering,
 * keyboard hiding, a media rescan, and formatting of sizes, durations, dates and ffmpeg output.
 * The query methods read columns by position, so each projection and its cursor reads must stay in
 * the same order.
 */
package com.zenvovan.editor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenvovan.editor.model.MusicModel;
import com.zenvovan.editor.model.VideoModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ActivityUtils {
    /**
     * The manifest's signature permission that the app's broadcasts and receivers ask for, so no
     * other app can send them or read them.
     */
    public static final String BROADCAST_PERMISSION = "videocut.trim.mixer.permission.APP_BROADCAST";

    /**
     * Sort orders by index: 0 A-Z, 1 Z-A, 2 date ascending, 3 date descending.
     */
    private static final String[] SORT_ORDERS = {
            MediaStore.MediaColumns.TITLE + " COLLATE NOCASE ASC",
            MediaStore.MediaColumns.TITLE + " COLLATE NOCASE DESC",
            MediaStore.MediaColumns.DATE_ADDED + " ASC",
            MediaStore.MediaColumns.DATE_ADDED + " DESC"};

    /**
     * The class holds only static members, and the private constructor prevents instances.
     */
    private ActivityUtils() {
    }

    /**
     * The device's videos in the given order: all of them, or only those under folder (a path
     * below external storage); playableOnly drops those with no known duration.
     */
    public static ArrayList<VideoModel> getVideos(Context context, int sortOrder, String folder, boolean allFolders, boolean playableOnly) {
        // Without allFolders the query keeps only rows whose DATA path starts with external
        // storage plus folder plus a slash; the folder "/BVideoEditor/Cutter" matches files in
        // that folder and in its subfolders, since % spans slashes.
        String selection = null;
        String[] args = null;
        if (!allFolders) {
            selection = MediaStore.MediaColumns.DATA + " LIKE ?";
            args = new String[]{Environment.getExternalStorageDirectory().getAbsolutePath() + folder + "/%"};
        }
        ArrayList<VideoModel> videos = new ArrayList<>();
        // sortOrder indexes SORT_ORDERS, so a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException; try-with-resources closes the cursor even if reading
        // fails.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.ARTIST,
                        MediaStore.MediaColumns.DATE_ADDED},
                selection, args, SORT_ORDERS[sortOrder])) {
            // query may return null, and then the list stays empty.
            while (cursor != null && cursor.moveToNext()) {
                long duration = cursor.getLong(4);
                // A duration of 0 or less is skipped only when playableOnly is set; otherwise it
                // is stored as that number in text.
                if (playableOnly && duration <= 0) continue;
                videos.add(new VideoModel(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), String.valueOf(duration), cursor.getString(5), cursor.getLong(6)));
            }
        }
        return videos;
    }

    /**
     * The videos of one studio section, e.g. "/BVideoEditor/Cutter".
     */
    public static ArrayList<VideoModel> getVideos(Context context, String section, int sortOrder) {
        // One section folder with any duration, so rows with duration 0 are kept.
        return getVideos(context, sortOrder, section, false, false);
    }

    public static List<MusicModel> loadDeviceMusic(Context context) {
        List<MusicModel> musics = new ArrayList<>();
        // Every audio file on external storage, sorted by title A-Z ignoring case; the duration is
        // the media store's value in milliseconds.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA,
                        MediaStore.Audio.AudioColumns.DURATION},
                null, null, SORT_ORDERS[0])) {
            while (cursor != null && cursor.moveToNext()) {
                musics.add(new MusicModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        }
        return musics;
    }

    public static ArrayList<VideoModel> filterVideos(List<VideoModel> videos, String query) {
        ArrayList<VideoModel> result = new ArrayList<>();
        for (VideoModel video : videos) {
            if (matches(video.getTitle(), query)) result.add(video);
        }
        return result;
    }

    public static List<MusicModel> filterByName(List<MusicModel> musics, String query) {
        List<MusicModel> result = new ArrayList<>();
        for (MusicModel music : musics) {
            if (matches(music.getTitle(), query)) result.add(music);
        }
        return result;
    }

    private static boolean matches(String name, String query) {
        // A case-insensitive substring test in the root locale: a null name never matches, an
        // empty query matches every other name, and a null query throws.
        return name != null && name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from.
        if (view == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks the media scanner to look at external storage again after files were removed.
     */
    public static void rescanMedia(Activity activity) {
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
    }

    public static String formatSize(long bytes) {
        // 1023 gives "1023 B", 1536 gives "1.5 KB" and 5242880 gives "5.0 MB"; gigabyte sizes stay
        // in MB.
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }

    public static String formatDuration(long ms) {
        // Milliseconds are cut down to whole seconds, so 65999 gives "01:05" and 3725000 gives
        // "1:02:05", with the hours unpadded.
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The text after the last dot, upper-cased: the file's format and what follows it.
     */
    public static String formatFileInfo(String info) {
        // "video/mp4" gives "MP4"; without a dot the whole text is upper-cased.
        return info.substring(info.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
    }

    /**
     * dateAdded is the media store's value, in seconds.
     */
    public static String formatDate(String dateAdded, String pattern) {
        // Multiplied by 1000 because Date takes milliseconds; a non-numeric string throws
        // NumberFormatException.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(dateAdded) * 1000));
    }

    /**
     * Percent done from an ffmpeg progress line ("... time=00:00:05.12 ..."), or -1 without one.
     */
    public static int getProgress(String line, long durationSeconds) {
        // The duration is taken in seconds, not the milliseconds that VideoModel stores.
        Matcher matcher = Pattern.compile("time=(\\d+):(\\d+):(\\d+)").matcher(line);
        // Only whole seconds count, so "time=00:01:30.50" with durationSeconds 180 gives
        // 90*100/180 = 50; the result is capped at 100, and a zero duration returns -1 before any
        // division.
        if (!matcher.find() || durationSeconds <= 0) return -1;
        long seconds = Long.parseLong(matcher.group(1)) * 3600 + Long.parseLong(matcher.group(2)) * 60 + Long.parseLong(matcher.group(3));
        return (int) Math.min(100, seconds * 100 / durationSeconds);
    }

    public static String parseVideoCodec(String output) {
        return parseCodec(output, "Video");
    }

    public static String parseAudioCodec(String output) {
        return parseCodec(output, "Audio");
    }

    /**
     * The codec of the first "Stream #..: Video: h264 (...)" (or Audio) line, "" when none.
     */
    private static String parseCodec(String output, String type) {
        // The lazy .*? stops at the first ": Video: " after the stream tag, so "Stream #0:0(und):
        // Video: h264 (High)" gives "h264".
        Matcher matcher = Pattern.compile("Stream #\\S+.*?: " + type + ": (\\w+)").matcher(output);
        return matcher.find() ? matcher.group(1) : "";
    }
}
