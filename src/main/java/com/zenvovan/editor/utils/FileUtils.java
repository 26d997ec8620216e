/*
 * Keeps the device media store's video table in step with files the app writes, renames or
 * deletes, matching rows on the path in the DATA column; the other helpers delete a file or pass
 * probe output on to ActivityUtils.
 */
package com.zenvovan.editor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Files of the app and their entries in the media store.
 */
public final class FileUtils {
    /**
     * Shared scratch folder under the external storage root, computed once when the class loads.
     */
    public static final File TEMP_DIR = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/.temp");

    private FileUtils() {
    }

    public static boolean deleteFile(File file) {
        // Returns false rather than throwing when nothing was deleted.
        return file.delete();
    }

    public static String getCodecId(String probeOutput) {
        return ActivityUtils.parseVideoCodec(probeOutput);
    }

    /**
     * Size is read when this runs, so call it only after the file is fully written; DATE_ADDED is
     * stored in seconds, not milliseconds.
     */
    public static void notifyFileCreated(Context context, String title, String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Matches on the old path, so only a row recorded under that exact path is rewritten.
     */
    public static void notifyRenamed(String oldPath, String newPath, String title, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newPath);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(newPath).getName());
        context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.MediaColumns.DATA + "=?", new String[]{oldPath});
    }

    public static void notifyDeleted(Context context, String path) {
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }
}
