/*
 * Mutable holder shared by one NewsPageFragment and its helpers. It keeps a back reference to that
 * fragment, and its string fields stay null until assigned.
 */
package com.netease.navigation.module.info.detailpage;

import java.util.HashMap;

/**
 * State of one detail page: the arguments it was opened with and the article data loaded for it.
 */
class NewsArgs
{
    final NewsPageFragment fragment;
    String docId;
    String topicId;
    String topicName;
    String lastModify;
    String url;
    String replyCount;
    String title;
    /**
     * The article map; null until a load result arrives.
     */
    HashMap newsData;
    /**
     * The "tail" part of the article; empty until it is loaded.
     */
    HashMap moreData = new HashMap();

    NewsArgs(final NewsPageFragment fragment)
    {
        this.fragment = fragment;
    }
}
