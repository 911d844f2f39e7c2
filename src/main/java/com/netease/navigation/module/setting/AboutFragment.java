/*
 * Shows the about screen. The layout is inflated, and a small grid of account entries is filled
 * from two resource arrays. Tapping an entry opens a web page through a view intent.
 * loadShareItems runs on each view creation and rebuilds the list and adapter, and onItemClick
 * relies on the order in which it adds entries.
 */
package com.netease.navigation.module.setting;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.netease.navigation.R;
import android.widget.SimpleAdapter;
import com.netease.navigation.base.fragment.ActionBarFragment;
import com.netease.navigation.base.view.GridViewNoScroll;

import java.util.ArrayList;
import java.util.HashMap;

public class AboutFragment extends ActionBarFragment implements AdapterView.OnItemClickListener{

	/**
	 * Raw list of HashMap rows keyed "title" and "image", the keys SimpleAdapter maps onto the
	 * item's text and image views.
	 */
	private ArrayList shareItems;
	private GridViewNoScroll accountGrid;
	private SimpleAdapter  shareAdapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActionBarHelper.setTitle(R.string.about_title);
	}
	
	@Override
	protected View onCreateViewApper(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.about_fragment, null);
		accountGrid = (GridViewNoScroll) v.findViewById(R.id.account_grid);
		loadShareItems();
		return v;
	}
	
	private void loadShareItems() {

		// The list is created once and cleared on every call, so recreating the view adds no
		// duplicate rows.
		if (shareItems == null) {
			shareItems = new ArrayList<HashMap<String, Object>>();
		}
		shareItems.clear();
		String[] titles = mActivity.getResources().getStringArray(
				R.array.share_account_array);
		TypedArray Images = mActivity.getResources().obtainTypedArray(
				R.array.share_image_array);

		HashMap<String, Object> firstItemMap = new HashMap<String, Object>();
		firstItemMap.put("title", titles[0]);
		firstItemMap.put("image", Images.getResourceId(0, 0));

		shareItems.add(firstItemMap);

		// Only index 0 and index 3 of the arrays are used, so the grid has two entries: position 0
		// shows titles[0] and position 1 shows titles[3]. Both arrays need at least four entries.
		HashMap<String, Object> fourthItemMap = new HashMap<String, Object>();
		fourthItemMap.put("title", titles[3]);
		fourthItemMap.put("image", Images.getResourceId(3, 3));

		shareItems.add(fourthItemMap);

		shareAdapter = new SimpleAdapter(
				getActivity(),
				shareItems,
				R.layout.about_platform_grid_item,
				new String[] { "title", "image" },
				new int[] { R.id.platform_grid_item_text, R.id.platform_grid_item_image });

		accountGrid.setAdapter(shareAdapter);
		accountGrid.setOnItemClickListener(this);
	}
	
	private void openUrl(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * Positions follow the order loadShareItems adds rows; any position other than 0 or 1 does
	 * nothing.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (position == 0) {
			openUrl("http://mobile.example/t/1000000001");
		} else if (position == 1) {
			openUrl("http://microblog.example/u/1000000002");
		}
	}
	
}
