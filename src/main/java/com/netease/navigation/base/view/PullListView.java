/*
 * A plain ListView with only the Context constructor, so it is created in code rather than
 * inflated from layout XML.
 */
package com.netease.navigation.base.view;

import android.content.Context;
import android.widget.ListView;

/**
 * PullRefreshListView 中的列表，下拉头部是它的第一个 header
 */
public class PullListView extends ListView {

	public PullListView(Context context) {
		super(context);
	}
}
