/*
 * Records a search keyword in the history table on a background thread. It first checks whether
 * the keyword is already stored, then inserts a new row or updates the existing one. Either way it
 * stamps the current time and an order one above the current maximum, so the word sorts first in
 * loadSearchHistory's orders DESC listing.
 */
package com.netease.navigation.module.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.netease.navigation.base.provider.SearchWordsListUri;

final class SaveHistoryTask
  implements Runnable
{
  final Context context;
  final String keyword;

  SaveHistoryTask(String keyword, Context context)
  {
    this.keyword = keyword;
    this.context = context;
  }

  @Override
  public void run()
  {
    int existedCount = 0;
    boolean exists = false;
    long nextOrder = 0L;
    Cursor cursor = this.context.getContentResolver().query(SearchWordsListUri.uri, new String[] { "words" }, "words=?", new String[] { keyword }, "time DESC");
    if (cursor != null)
    {
      existedCount = cursor.getCount();
      if (existedCount > 0)
        exists = true;
      cursor.close();
    }
    // The new order is one more than the largest stored order. For example, with a maximum of 5
    // the saved keyword gets 6 and moves above every other entry, even if it already existed with
    // a lower order.
    Cursor c = this.context.getContentResolver().query(SearchWordsListUri.uri, new String[] { "max(orders)" }, null, null, null);

    if (c != null)
    {
      if (c.moveToNext())
        nextOrder = c.getLong(0) + 1L;
      c.close();
    }
    long currentTime = System.currentTimeMillis();

    ContentValues values = new ContentValues();
    values.put("time", Long.valueOf(currentTime));
    values.put("orders", Long.valueOf(nextOrder));
    if (!exists)
    {
      values.put("words", this.keyword);
      this.context.getContentResolver().insert(SearchWordsListUri.uri, values);
    }
    else
    {
      this.context.getContentResolver().update(SearchWordsListUri.uri, values, "words=?", new String[] { this.keyword });
    }
  }
}
