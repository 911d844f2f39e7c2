/*
 * Creates and upgrades the SQLite file behind the feedback screens. It holds one table of feedback
 * threads and one of their individual messages, linked by the fid text column, plus a trigger that
 * keeps the two consistent on delete. Any version change discards all stored feedback.
 */
package com.netease.navigation.module.feedback;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.navigation.http.Logger;

class FeedBackDatabaseHelper extends SQLiteOpenHelper {
	
	FeedBackDatabaseHelper(Context context) {
		// Schema version 2; raising it runs onUpgrade, which drops both tables.
		super(context, "feedback.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE feedbacks ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "fid TEXT,"
				+ "time INTEGER,"
				+ "content TEXT,"
				+ "reply TEXT,"
				+ "read TEXT" + ");");
		
		db.execSQL("CREATE TABLE feedback_details ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "fid TEXT,"
				+ "time INTEGER,"
				+ "content TEXT,"
				+ "type INTEGER"
				+ ");");
		
		// removing a feedback also removes its detail messages
		db.execSQL("CREATE TRIGGER feedback_detail_delete "
				+ "AFTER DELETE ON feedbacks "
				+ "BEGIN "
				+ "DELETE FROM "
				+ "  feedback_details "
				+ "WHERE "
				+ "fid = OLD."
				+ "fid; " + "END;");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.warn("Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS feedbacks");
		db.execSQL("DROP TABLE IF EXISTS feedback_details");
		// Dropping feedbacks also drops its trigger in SQLite, so onCreate rebuilds the tables and
		// the trigger together.
		onCreate(db);
	}
	
}
