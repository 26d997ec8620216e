/*
 * Thin wrappers over Android debug logging; log and debug with one argument both write under the
 * same fixed tag.
 */
package com.zenvovan.editor.utils;

import android.util.Log;

public final class Logger {
    private static final String TAG = "VideoEditor";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
