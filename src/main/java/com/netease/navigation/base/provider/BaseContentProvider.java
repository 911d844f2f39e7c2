/*
 * Maps each ContentProvider call directly onto the matching SQLiteDatabase call on dbHelper's
 * database, with the table read from the URI's first path segment. Every write notifies observers
 * of the URI it was given, and query registers its cursor on its URI, so cursors refresh after
 * writes through the same URI. The subclass sets dbHelper, normally in onCreate, since every
 * method uses it.
 */
package com.netease.navigation.base.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

/**
 * Serves the tables of the subclass's dbHelper as content://&lt;authority&gt;/&lt;table&gt;. The table is
 * the first path segment and may be a sub-select, e.g. "(select * from app_list ORDER BY fid)". The
 * query parameter "groupby" is the GROUP BY of a query; "rawSql" is a statement that update runs as
 * it stands instead of the given values.
 */
public abstract class BaseContentProvider extends ContentProvider {
    protected SQLiteOpenHelper dbHelper;

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The table segment goes into the SQL as it stands, which is what lets a parenthesised
        // sub-select act as a table; without groupby no GROUP BY is used.
        Cursor c = this.dbHelper.getReadableDatabase().query(getTableName(uri), projection, selection, selectionArgs,
                uri.getQueryParameter("groupby"), null, sortOrder);
        // Lets cursors (CursorLoaders) refresh when the notifyChange calls below fire for this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    public String getType(Uri uri) {
        // The table name follows a fixed prefix, so every URI reports a directory type, never a
        // single-item type.
        return "vnd.android.cursor.dir/vnd.netease.navigation." + getTableName(uri);
    }

    public Uri insert(Uri uri, ContentValues values) {
        long rowId = this.dbHelper.getWritableDatabase().insert(getTableName(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure (e.g. a UNIQUE conflict); then null is returned.
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, rowId);
        }
        return null;
    }

    /**
     * All rows in one transaction; returns the number of rows inserted.
     */
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String table = getTableName(uri);
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                // A row the insert rejects returns -1 and is skipped without undoing the others;
                // only an exception skips setTransactionSuccessful and rolls the batch back.
                if (db.insert(table, null, cv) > 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification covers the batch and is sent even when no row went in.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = this.dbHelper.getWritableDatabase().delete(getTableName(uri), where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // With rawSql the values, where and whereArgs are ignored, and so is the table segment.
        String rawSql = uri.getQueryParameter("rawSql");
        int count;
        if (rawSql != null) {
            SQLiteStatement statement = db.compileStatement(rawSql);
            count = statement.executeUpdateDelete();
            statement.close();
        } else {
            count = db.update(getTableName(uri), values, where, whereArgs);
        }
        // Observers of the request URI are notified in both branches, whatever table a raw
        // statement touched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private String getTableName(Uri uri) {
        // Only the first segment counts, so a URI ending in a row id still acts on the whole table
        // unless the selection narrows it.
        return uri.getPathSegments().get(0);
    }
}
