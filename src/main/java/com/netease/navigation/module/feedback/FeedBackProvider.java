/*
 * Serves two SQLite tables, feedbacks and feedback_details, through content URIs, picking the
 * table from the URI with a shared UriMatcher. Each change notifies the resolver, and query
 * cursors watch their URI, so lists built on managed cursors refresh. Inserting a message into the
 * details table also keeps the feedbacks table in step. A message of type 0 creates the row for
 * its fid if that row is missing, and any other type stores its text as that row's unread reply.
 */
package com.netease.navigation.module.feedback;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class FeedBackProvider extends ContentProvider {
    private static final int DETAILS = 3;
    private static final int DETAILS_ID = 4;
    private static final int FEEDBACKS = 1;
    private static final int FEEDBACKS_ID = 2;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private FeedBackDatabaseHelper dbHelper;

    static {
        // The "#" patterns match a numeric last segment, giving the single-row codes 2 and 4.
        uriMatcher.addURI("com.netease.navigation.provider.feedback", "feedback.details", DETAILS);
        uriMatcher.addURI("com.netease.navigation.provider.feedback", "feedback.details/#", DETAILS_ID);
        uriMatcher.addURI("com.netease.navigation.provider.feedback", "feedbacks", FEEDBACKS);
        uriMatcher.addURI("com.netease.navigation.provider.feedback", "feedbacks/#", FEEDBACKS_ID);
    }

    public boolean onCreate() {
        this.dbHelper = new FeedBackDatabaseHelper(getContext());
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName(uri));
        if (TextUtils.isEmpty(sortOrder)) {
            // Without a sort order from the caller, rows come back oldest first.
            sortOrder = "time ASC";
        }
        // The table comes from the URI alone; for an ID URI the selection passed in is the only
        // row filter.
        Cursor c = qb.query(this.dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the URI lets a notifyChange from insert, update or delete reach this
        // cursor's observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Returns a directory MIME type for the collection URIs and an item type for the id URIs;
     * unmatched URIs throw.
     */
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case FEEDBACKS:
                return "vnd.android.cursor.dir/vnd.test.feedback";
            case FEEDBACKS_ID:
                return "vnd.android.cursor.item/vnd.test.feedback";
            case DETAILS:
                return "vnd.android.cursor.dir/vnd.test.feedback.detail";
            case DETAILS_ID:
                return "vnd.android.cursor.item/vnd.test.feedback.detail";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the two collection URIs accept inserts; an ID URI or an unknown URI throws.
        if (uriMatcher.match(uri) == FEEDBACKS || uriMatcher.match(uri) == DETAILS) {
            ContentValues values;
            if (initialValues != null) {
                values = new ContentValues(initialValues);
            } else {
                values = new ContentValues();
            }
            if (!values.containsKey("time")) {
                values.put("time", Long.valueOf(System.currentTimeMillis()));
            }
            Uri insertUri = null;
            // Passing "content" as the null-column hack lets an empty value set still insert a
            // row.
            long rowId = this.dbHelper.getWritableDatabase().insert(getTableName(uri), "content", values);
            // A failed insert returns -1, so the method then returns null and neither notifies nor
            // syncs.
            if (rowId > 0) {
                switch (uriMatcher.match(uri)) {
                    case FEEDBACKS:
                        insertUri = ContentUris.withAppendedId(FeedBackListUris.CONTENT_URI, rowId);
                        getContext().getContentResolver().notifyChange(insertUri, null);
                        break;
                    case DETAILS:
                        insertUri = ContentUris.withAppendedId(FeedBackDetailUris.CONTENT_URI, rowId);
                        getContext().getContentResolver().notifyChange(insertUri, null);
                        // Syncs from the caller's values, which lack the added time, so a
                        // feedbacks row created there gets its own time from the nested insert.
                        syncFeedbackDetail(initialValues);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
            }
            return insertUri;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * Requires "type" and "fid" in the values. For example, a type 0 message with fid "a1" inserts
     * a feedbacks row with that fid, its content and read 1, unless a row for "a1" already exists.
     * A type 1 message instead sets reply to its content and read to 0 on every feedbacks row with
     * that fid.
     */
    private void syncFeedbackDetail(ContentValues values) {
        String fid = (String) values.get("fid");
        if (values.getAsInteger("type").intValue() == 0) {
            Cursor c = query(FeedBackListUris.CONTENT_URI, new String[]{"_id"}, "fid=?", new String[]{fid}, null);
            if (c.getCount() == 0) {
                c.close();
                ContentValues cv = new ContentValues();
                cv.put("fid", values.getAsString("fid"));
                cv.put("content", values.getAsString("content"));
                cv.put("read", Integer.valueOf(1));
                // This nested insert goes through the FEEDBACKS branch, which adds the time and
                // notifies but does not sync again.
                insert(FeedBackListUris.CONTENT_URI, cv);
                return;
            }
            c.close();
            return;
        }
        ContentValues replyValues = new ContentValues();
        replyValues.put("reply", values.getAsString("content"));
        replyValues.put("read", Integer.valueOf(0));
        update(FeedBackListUris.CONTENT_URI, replyValues, "fid=?", new String[]{values.getAsString("fid")});
    }

    public int delete(Uri uri, String where, String[] whereArgs) {
        int count;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String segment;
        switch (uriMatcher.match(uri)) {
            case FEEDBACKS:
                count = db.delete("feedbacks", where, whereArgs);
                break;
            case FEEDBACKS_ID:
                // Path segment 1 is the numeric row id, and the caller's where clause is joined to
                // it: feedbacks/5 with where "read=0" deletes with "_id=5 AND (read=0)".
                segment = uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(where)) {
                    segment = segment + " AND (" + where + ")";
                }
                count = db.delete("feedbacks", "_id=" + segment, whereArgs);
                break;
            case DETAILS:
                count = db.delete("feedback_details", where, whereArgs);
                break;
            case DETAILS_ID:
                segment = uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(where)) {
                    segment = segment + " AND (" + where + ")";
                }
                count = db.delete("feedback_details", "_id=" + segment, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies for the URI as given, even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String segment;
        switch (uriMatcher.match(uri)) {
            case FEEDBACKS:
                count = db.update("feedbacks", values, where, whereArgs);
                break;
            case FEEDBACKS_ID:
                // Builds the id filter the same way delete does, so whereArgs must match only the
                // placeholders in the caller's where.
                segment = uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(where)) {
                    segment = segment + " AND (" + where + ")";
                }
                count = db.update("feedbacks", values, "_id=" + segment, whereArgs);
                break;
            case DETAILS:
                count = db.update("feedback_details", values, where, whereArgs);
                break;
            case DETAILS_ID:
                segment = uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(where)) {
                    segment = segment + " AND (" + where + ")";
                }
                count = db.update("feedback_details", values, "_id=" + segment, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Collection and single-row codes map to the same table; anything else throws, which also
     * guards query and insert.
     */
    private String getTableName(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case FEEDBACKS:
            case FEEDBACKS_ID:
                return "feedbacks";
            case DETAILS:
            case DETAILS_ID:
                return "feedback_details";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
