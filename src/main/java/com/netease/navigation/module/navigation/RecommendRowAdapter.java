/*
 * Turns the fragment's row maps into list rows by reading fragment.items directly, so
 * notifyDataSetChanged is enough after the list grows. Each row layout has one child per key in
 * NavigationSync.ITEM_KEYS, in the same order. A row missing a key hides that cell but keeps its
 * space.
 */
package com.netease.navigation.module.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.util.cache.ImageLoader;

import java.util.HashMap;

/**
 * Rows of RecommendMoreFragment: cell j shows the row's item under NavigationSync.ITEM_KEYS[j]; a
 * tap goes to the fragment with the item as the cell's tag.
 */
class RecommendRowAdapter extends BaseAdapter {
	final RecommendMoreFragment fragment;
	private final ImageLoader imageLoader;

	RecommendRowAdapter(RecommendMoreFragment fragment, ImageLoader imageLoader) {
		this.fragment = fragment;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return fragment.items.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so every cell's visibility, tag, text, progress
		// and image are set again below.
		ViewGroup row = (ViewGroup) (convertView != null ? convertView : LayoutInflater.from(
				parent.getContext()).inflate(R.layout.recommend_more_row, parent, false));
		HashMap rowItems = (HashMap) getItem(position);
		for (int j = 0; j < NavigationSync.ITEM_KEYS.length; j++) {
			View cell = row.getChildAt(j);
			HashMap item = (HashMap) rowItems.get(NavigationSync.ITEM_KEYS[j]);
			if (item == null) {
				// INVISIBLE rather than GONE keeps the other cells in their columns.
				cell.setVisibility(View.INVISIBLE);
				continue;
			}
			cell.setVisibility(View.VISIBLE);
			cell.setTag(item);
			// The fragment's onClick reads the item back from this tag.
			cell.setOnClickListener(fragment);
			((TextView) cell.findViewById(R.id.text)).setText((String) item.get("sn"));
			// Progress is hidden again on every bind.
			cell.findViewById(R.id.progress).setVisibility(View.GONE);
			imageLoader.load((String) item.get("sicn"), (ImageView) cell.findViewById(R.id.image));
		}
		return row;
	}
}
