// Stands in for the device's MediaStore provider (authority "media"), which Robolectric lacks.
package com.zenvovan.editor.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Answers queries, inserts, updates and deletes from one SQLite files table, and unlike the
 * device's provider it also tells Robolectric's MediaPlayer and MediaMetadataRetriever shadows
 * each file's duration, so stored media can be played and probed in tests.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null database name keeps the table in memory, so rows last only as long as this
        // helper, whereas the device's provider keeps them on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) { // in-memory
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                        + " title TEXT, _display_name TEXT, _size INTEGER, date_added INTEGER,"
                        + " mime_type TEXT, artist TEXT, duration INTEGER, media_type INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int from, int to) {}
        };
        return true;
    }

    /** 1 video, 2 audio, 0 anything else (no restriction). */
    static int typeOf(Uri uri) {
        List<String> s = uri.getPathSegments();
        return s.contains("video") ? 1 : s.contains("audio") ? 2 : 0;
    }

    /** Media type of the URI, row id if the URI ends with one, then the caller's selection. */
    private static String where(Uri uri, String sel, String[] args, List<String> out) {
        StringBuilder w = new StringBuilder("1=1");
        int t = typeOf(uri);
        if (t != 0) {
            w.append(" AND media_type=?");
            out.add(String.valueOf(t));
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            w.append(" AND _id=?");
            out.add(last);
        }
        if (sel != null && !sel.isEmpty()) {
            w.append(" AND (").append(sel).append(')');
            if (args != null) out.addAll(Arrays.asList(args));
        }
        return w.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
        List<String> a = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query("files", projection, where(uri, sel, args, a),
                a.toArray(new String[0]), null, null, sort);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues in) {
        ContentValues v = new ContentValues(in);
        String path = v.getAsString("_data");
        File f = new File(path == null ? "" : path);
        int t = typeOf(uri) != 0 ? typeOf(uri) : Device.mediaType(f);
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        if (v.get("_size") == null) v.put("_size", f.length());
        if (v.get("_display_name") == null) v.put("_display_name", name);
        if (v.get("title") == null) v.put("title", dot > 0 ? name.substring(0, dot) : name);
        if (v.get("date_added") == null) v.put("date_added", System.currentTimeMillis() / 1000);
        if (v.get("mime_type") == null) v.put("mime_type", Device.mimeType(f, t));
        if (v.get("duration") == null) v.put("duration", Math.round(Device.probeDuration(f) * 1000));
        if (t == 2 && v.get("artist") == null) v.put("artist", "<unknown>");
        v.put("media_type", t);
        long id = helper.getWritableDatabase()
                .insertWithOnConflict("files", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) return null;
        Uri row = ContentUris.withAppendedId(uri, id);
        if (path != null) register(path, v.getAsLong("duration"), row);
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues v, String sel, String[] args) {
        List<String> a = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        int n = db.updateWithOnConflict("files", v, where(uri, sel, args, a),
                a.toArray(new String[0]), SQLiteDatabase.CONFLICT_REPLACE);
        String path = v.getAsString("_data");
        if (n > 0 && path != null) {
            String[] p = {path};
            long ms = DatabaseUtils.longForQuery(db, "SELECT duration FROM files WHERE _data=?", p);
            register(path, ms, null);
        }
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String sel, String[] args) {
        List<String> a = new ArrayList<>();
        int n = helper.getWritableDatabase().delete("files", where(uri, sel, args, a), a.toArray(new String[0]));
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Tells Robolectric's MediaPlayer / MediaMetadataRetriever about a file, keyed by path, file:// and content uri. */
    static void register(String path, long ms, Uri contentUri) {
        Context c = RuntimeEnvironment.getApplication();
        File f = new File(path);
        List<DataSource> keys = new ArrayList<>(List.of(DataSource.toDataSource(path),
                DataSource.toDataSource(c, Uri.fromFile(f))));
        if (contentUri != null) keys.add(DataSource.toDataSource(c, contentUri));
        for (DataSource ds : keys) {
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(ms));
            ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        }
    }
}
