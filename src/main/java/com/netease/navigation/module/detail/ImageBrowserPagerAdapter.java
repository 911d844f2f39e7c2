/*
 * Gives the ViewPager one page per gallery item, reading the owning fragment's list, inflater and
 * loader directly. Each page is an inflated frame holding a loading indicator, a hidden retry
 * placeholder and the image view the loader fills. The frame itself is the page key: it is added
 * to the pager when created and removed when destroyed.
 */
package com.netease.navigation.module.detail;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.navigation.R;

import java.util.HashMap;

/*
 * ImageBrowserPager 
 */
class ImageBrowserPagerAdapter extends PagerAdapter {

	final private FinalAppImageBrowserFragment owner;
	
	ImageBrowserPagerAdapter(FinalAppImageBrowserFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public int getCount() {
		// Follows the owner's imageList, which showImages must set before the adapter is attached.
		return owner.imageList.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public Object instantiateItem(View view, int position) {
		HashMap<String, Object> dataItem = (HashMap<String, Object>) owner.imageList
				.get(position);

		FrameLayout layout = (FrameLayout) owner.inflater.inflate(
				R.layout.scroll_image_layout, null);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageView loadingImage = (ImageView) layout
				.findViewById(R.id.loading_image);
		ImageView dload = (ImageView) layout.findViewById(R.id.default_noload);
		ImageView imageView = (ImageView) layout.findViewById(R.id.image);
		dload.setVisibility(View.GONE);
		// The tag lets the owner's onClick retry this item if loading fails.
		dload.setTag(dataItem);
		loadingImage.setVisibility(View.VISIBLE);
		// A missing "gallery_img" value is loaded as an empty URL.
		String url = dataItem.get("gallery_img") == null ? ""  : dataItem.get("gallery_img").toString();
		owner.imageLoader.load(url, imageView);
		// A tap on a screenshot reaches the owner's onClick, which reports the page shown.
		imageView.setOnClickListener(owner);
		((ViewPager) view).addView(layout, 0);
		// Returning the frame lets isViewFromObject match the page by identity.
		return layout;
	}

}
