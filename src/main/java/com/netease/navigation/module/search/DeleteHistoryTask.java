/*
 * Deletes every saved search-history row whose words column equals the given keyword;
 * SearchRepository.removeHistory runs it on a new thread.
 */
package com.netease.navigation.module.search;

import android.content.Context;

import com.netease.navigation.base.provider.SearchWordsListUri;

final class DeleteHistoryTask
  implements Runnable
{
  final Context context;
  final String keyword;

  DeleteHistoryTask(String keyword, Context context)
  {
    this.keyword = keyword;
    this.context = context;
  }

  @Override
  public void run()
  {
    this.context.getContentResolver().delete(SearchWordsListUri.uri, "words=?", new String[] { keyword });
  }
}
