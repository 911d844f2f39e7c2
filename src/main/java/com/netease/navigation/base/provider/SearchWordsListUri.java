/*
 * Content URI addressing the search_words_list table through the navigation provider.
 */
package com.netease.navigation.base.provider;

import android.net.Uri;

public class SearchWordsListUri {
	public static final Uri uri = Uri
	.parse("content://com.netease.navigation.provider/search_words_list");
}
