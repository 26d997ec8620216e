/*
 * Holds one SharedPreferences file behind a static instance that init replaces and getInstance
 * returns, null until init runs; get reads typed values and put stores ints.
 */
package com.zenvovan.editor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings; MainActivity calls init before any screen reads them.
 */
public final class PreferenceHelper {
    private static PreferenceHelper instance;
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("video_editor", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Uses the application context so the instance does not keep the calling activity alive.
        instance = new PreferenceHelper(context.getApplicationContext());
    }

    public static PreferenceHelper getInstance() {
        return instance;
    }

    public <T> T get(String key, Class<T> type, T defaultValue) {
        // A missing key returns the default; a present key is read as an int for Integer and as a
        // string for any other type.
        if (!preferences.contains(key)) return defaultValue;
        if (type == Integer.class) return type.cast(preferences.getInt(key, 0));
        return type.cast(preferences.getString(key, null));
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
