/*
 * Keeps bookmark rows in a single SQLite table, "bookmarks" in bookmarks.db, and serves query,
 * insert, update and delete on it through the content resolver. The URI passed in is never matched
 * or parsed: every call works on the same table, narrowed only by the selection. Each write
 * notifies observers of the URI it was given, and each query cursor is registered on its URI. So a
 * cursor queried on CONTENT_URI is told when a later write uses that same URI. The helper is made
 * in onCreate, and the database opens on the first read or write.
 */
package com.cyvelia.explorerfile.filemanager.bookmark;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps bookmark, history and open-location rows (see Bookmark) in one SQLite table and serves
 * them at CONTENT_URI.
 */
public class BookmarkProvider extends ContentProvider {
    private static final String AUTHORITY = "com.cyvelia.explorerfile.filemanager.bookmark";
    private static final String TABLE = "bookmarks";
    /**
     * Insert appends new row ids to this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    /**
     * The column order Bookmark.fromCursor reads.
     */
    public static final String[] PROJECTION = {
            "_id", "display_name", "type", "location_name", "location_key", "path", "file_id", "is_directory",
            "timestamp"
    };

    /**
     * Set in onCreate, which runs before any query or write; the database file itself is opened
     * lazily by getReadableDatabase or getWritableDatabase.
     */
    private DatabaseHelper helper;

    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Schema version 1 with the default cursor factory.
            super(context, "bookmarks.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The columns are in PROJECTION's order, so Bookmark.fromCursor's indexes 0 to 8 line
            // up when a query passes PROJECTION.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, "
                    + "type INTEGER, location_name TEXT, location_key INTEGER, path TEXT, file_id TEXT, "
                    + "is_directory INTEGER, timestamp INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having; projection, selection and order come from the caller unchanged.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder);
        // Ties the cursor to the notifications sent by insert, update and delete for the same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // One directory MIME type for every URI.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure; then nothing is notified and null is
        // returned.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        // Observers are told even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
