/*
 * Creates and opens the SQLite database behind the navigation provider, at schema version 1.
 * onCreate builds seven tables and the download trigger inside one transaction. onUpgrade runs an
 * empty migration in a transaction of its own, so a version bump leaves existing tables as they
 * are.
 */
package com.netease.navigation.base.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NavigationDatabaseHelper extends SQLiteOpenHelper {
    
  public NavigationDatabaseHelper(Context context) {
    // A null factory selects the default cursor. Raising the version above 1 is what makes Android
    // call onUpgrade on an existing database.
    super(context, "netease_navigation.db", null, 1);
  }

  @Override
  public void onCreate(final SQLiteDatabase db) {
    // If any CREATE statement throws, setTransactionSuccessful is skipped and endTransaction rolls
    // back every table, so no half-built schema remains.
    db.beginTransaction();
    try {
      createTables(db);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

  }

  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
      final int newVersion) {
    db.beginTransaction();
    try {
      upgradeTables(db, oldVersion, newVersion);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Nothing to migrate.
  private void upgradeTables(final SQLiteDatabase db, final int oldVersion,
      final int newVersion) {
  }

  /**
   * Order matters here: soft_download_list must exist before createAppListTable adds a trigger on
   * it, because SQLite rejects a trigger on a table that does not exist yet.
   */
  private void createTables(final SQLiteDatabase db) {
        // soft_download_list table
        createSoftDownloadListTable(db);
        // create share_account_list table
        createShareAccountListTable(db);
        // create search_words table
        createSearchWordsListTable(db);
        // create app_list table
        createAppListTable(db);
        // create info_list table
        createInfoListTable(db);
        // create info_app table
        createAppInfoTable(db);
        //create video_list table
        createVideoListTable(db);
  }

    /**
     * soft_download_list table
     */
    private void createSoftDownloadListTable(final SQLiteDatabase db) {
        // Download progress lives in total_size and download_size, and the trigger created with
        // app_list watches these two columns.
        String sql = "CREATE TABLE soft_download_list (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,soft_id NTEXT,name NTEXT,total_size LONG,download_size LONG,status NTEXT,url NTEXT,save_file NTEXT,icon_url NTEXT,text_content NTEXT,package_name NTEXT,fid INTEGER);";
        db.execSQL(sql);
    }

    /**
     * create share_account_list table
     */
    private void createShareAccountListTable(final SQLiteDatabase db) {
        // type is UNIQUE, so each share account type has at most one row, and inserting a second
        // row of the same type fails.
        db.execSQL("CREATE TABLE share_account_list (_id INTEGER PRIMARY KEY,bind_status INTEGER,logo_select_status INTEGER,name_select_status INTEGER,comment_select_status INTEGER,bind_loading_status INTEGER,token TEXT,logo TEXT,name TEXT,type INTEGER UNIQUE,type_name TEXT,type_logo INTEGER,account_order INTEGER);");
    }

    /**
     * create search_words table
     */
    private void createSearchWordsListTable(final SQLiteDatabase db) {
        // words, time and orders are each UNIQUE, so a repeated word is rejected, and so is a
        // second entry that shares a time or orders value.
        db.execSQL("CREATE TABLE IF NOT EXISTS search_words_list ( words TEXT UNIQUE,time LONG UNIQUE,orders LONG UNIQUE);");
    }

    /**
     * create app_list table
     */
    private void createAppListTable(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS app_list ( _id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT,sn TEXT,ssz INTEGER DEFAULT 0,sicn TEXT,pinyin TEXT,pinyin_prefix TEXT,ssch TEXT,sdlu TEXT,launch_time INTEGER DEFAULT 0,install INTEGER DEFAULT 0,ssco INTEGER DEFAULT 0,sscoct INTEGER DEFAULT 0,rcmdrs TEXT,svscd INTEGER DEFAULT 0,fid INTEGER DEFAULT 0,fn TEXT,category_order INTEGER DEFAULT 0,folder_order INTEGER DEFAULT 0,force_category INTEGER DEFAULT 0,downloaded INTEGER DEFAULT 0);");
        // After any update to a download row where the new download_size equals the old
        // total_size, the app_list row whose sid matches soft_id gets downloaded=1 unless its
        // install is 1. For example, with total_size 5000, an update setting download_size to 5000
        // marks the app downloaded.
        db.execSQL("CREATE TRIGGER download_status_trigger AFTER UPDATE ON soft_download_list when NEW.download_size=OLD.total_size  BEGIN update app_list set downloaded=1 where OLD.soft_id=app_list.sid and install!=1; END;");
               
    }

    /**
     * create info_list table
     */
    private void createInfoListTable(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS info_list ( _id INTEGER PRIMARY KEY AUTOINCREMENT, column_id TEXT,docid TEXT,title TEXT,digest TEXT,imgsrc TEXT,special INTEGER DEFAULT 0);");
    }

    /**
     * create info_app table
     */
    private void createAppInfoTable(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS info_app ( _id INTEGER PRIMARY KEY AUTOINCREMENT, docid TEXT,appid TEXT,name TEXT,abstracts TEXT,icon TEXT);");
    }

    /**
     * create video_list table
     */
    private void createVideoListTable(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE  IF NOT EXISTS video_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,video_col_id NTEXT,video_reply_count NTEXT,video_digest NTEXT,video_digest_all NTEXT,video_title NTEXT,video_hits NTEXT,video_cover NTEXT,video_reply_board NTEXT,video_reply_id NTEXT,video_mp4_url NTEXT,video_length NTEXT,video_vurl NTEXT,video_vid NTEXT,video_ptime NTEXT);"
        );
    }

}
