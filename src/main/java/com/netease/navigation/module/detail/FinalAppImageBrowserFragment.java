/*
 * Pages through an app's screenshots full screen, with a row of dot indicators. The arguments give
 * the URL list, the start position and a background color. showImages turns the URLs into gallery
 * items, prepares one shared CachedImageLoader with a LoadingImageListener, and attaches
 * ImageBrowserPagerAdapter, which reads imageList, inflater and imageLoader straight from this
 * fragment. Page changes move the selected dot; a tap on a failed page's placeholder retries the
 * load, and other taps report the current page to the PageSelectListener.
 */
package com.netease.navigation.module.detail;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.navigation.R;
import com.netease.navigation.base.fragment.BaseFragment;
import com.netease.navigation.base.image.CachedImageLoader;
import com.netease.navigation.base.image.ImageLoadListener;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.NavigationConfig;
import com.netease.util.cache.LoadRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class FinalAppImageBrowserFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	LayoutInflater inflater;
	ArrayList imageList;
	RemoteImageLoader imageLoader = null;
	private int selectedIndex;
	private int currentIndex;
	private PageSelectListener listener;
	private ImageLoadListener imageCallback;
	/**
	 * Ten progress frames; LoadingImageListener picks one as progress / 10.
	 */
	int[] loadingDrawables = new int[] { R.drawable.loading0,
			R.drawable.loading1, R.drawable.loading2, R.drawable.loading3,
			R.drawable.loading4, R.drawable.loading5, R.drawable.loading6,
			R.drawable.loading7, R.drawable.loading8, R.drawable.loading9, };
	private int bgColor;
	/**
	 * The adapter reads this fragment's fields only when the pager asks for pages, so imageList
	 * must be set before setAdapter.
	 */
	private PagerAdapter pagerAdapter = new ImageBrowserPagerAdapter(this);

	public FinalAppImageBrowserFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		View v = this.inflater.inflate(R.layout.final_app_image_browser_fragment, container, false);
		viewPager = ((ViewPager) v.findViewById(R.id.final_viewpager));
		indicatorLayout = ((LinearLayout) v.findViewById(R.id.indicator));
		
		Bundle data = getArguments();
		if(data != null){
			ArrayList imgsList = data.getStringArrayList("imgsList");
			// The start position wraps by the list size, so position 7 with 5 images opens image
			// 2; the list must be non-empty, or the modulo divides by zero.
			int index = data.getInt("gallery_position") % imgsList.size();
			int bgColor = data.getInt("gallery_bgcolor");
			showImages(imgsList,index,bgColor);
		}

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the listener keeps load callbacks from reaching pages of a destroyed view.
		if (imageLoader != null && imageCallback != null) {
			imageLoader.removeListener(imageCallback);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Width is the screen width minus 90dp on each side, and height keeps a 580:350 ratio. For
	 * example, a 720 px screen at density 2 gives w = 720 − 360 = 360 and h = 580·360/350 = 596
	 * with integer division.
	 */
	private int[] computeImageSize() {
		int[] size = new int[2];
		int w = AppUtil.getScreenWidth(mActivity);
		w = w - AppUtil.dpToPx(mActivity, 90.0F) * 2;
		int h = 580 * w / 350;
		size[0] = w;
		size[1] = h;
		return size;
	}

	/**
	 * 设置显示数据方法
	 */
	public void showImages(ArrayList images, int selectedIndex,int bgColor) {
		this.bgColor = bgColor;
		imageList = new ArrayList();
		imageList.addAll(CommentApi.buildGalleryItems(images));
		// The loader and its listener are created once per fragment; onDestroyView removes the
		// listener, so it is added again for each new view (addListener skips duplicates).
		if (imageLoader == null) {
			int[] size = computeImageSize();
			imageLoader = new CachedImageLoader(mActivity, size[0], size[1]);
			imageLoader.setCrossFade(false);
			imageCallback = new LoadingImageListener(
					this);
		}
		imageLoader.addListener(imageCallback);
		// The adapter is attached after imageList is filled, because getCount reads it;
		// showPosition then draws the dots for the start page.
		viewPager.setAdapter(this.pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(selectedIndex);
		this.pagerAdapter.notifyDataSetChanged();
		showPosition(selectedIndex);

	}

	/**
	 * selectListener
	 */
	public void setListener(PageSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Reaching the last page is logged as an event.
		if (position == pagerAdapter.getCount() - 1) {
			// 最后一张图片时，上传在app详情页图文顶详情图片滑动到最后一张图
			NavigationConfig
					.logEvent(mActivity, "app_last_pic", "app_last_pic");
		}

		showPosition(position);
	}

	/**
	 * The dots are rebuilt if needed before a dot is selected; currentIndex is what a tap reports
	 * to the listener.
	 */
	private void showPosition(int position) {
		addIndicators();
		selectIndicator(position);
		this.currentIndex = position;
	}

	/**
	 * Rebuilds the dots only when their count differs from the image count. A rebuild marks dot 0
	 * and resets selectedIndex to 0, so selectIndicator then moves the mark; with a start page of
	 * 2 it goes from dot 0 to dot 2.
	 */
	private void addIndicators() {
		int size = imageList.size();
		int childCount = indicatorLayout.getChildCount();
		
		if (childCount == size) {
			return;
		}
		indicatorLayout.removeAllViews();
		
		if (size > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			this.selectedIndex = 0;
			for (int i = 0; i < size; i++) {
				ImageView indicatorView = new ImageView(mActivity);
				indicatorView.setPadding(5, 2, 5, 2);

				if (i != 0) {
					indicatorView.setImageResource(R.drawable.finalapp_images_indicator_normal);
				} else {
					indicatorView.setImageResource(R.drawable.finalapp_images_indicator_selected);
				}

				indicatorLayout.addView(indicatorView, params);
			}
		}
	}

	private void selectIndicator(int position) {
		// Both indices must be valid child positions of the dot row.
		if (selectedIndex != position) {
			((ImageView) indicatorLayout.getChildAt(selectedIndex))
					.setImageResource(R.drawable.finalapp_images_indicator_normal);
			((ImageView) indicatorLayout.getChildAt(position))
					.setImageResource(R.drawable.finalapp_images_indicator_selected);
			selectedIndex = position;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A retry uses the item stored on the placeholder's tag by the adapter. It hides the
		// placeholder, shows the loading frame on the background color and loads again with a
		// cacheable request.
		case R.id.default_noload:
			FrameLayout layout = (FrameLayout) v.getParent();
			Object tag = v.getTag();
			@SuppressWarnings("unchecked")
			HashMap<String, Object> dataItem = (HashMap<String, Object>) tag;

			if (layout != null && dataItem != null) {
				ImageView loadingImage = (ImageView) layout
						.findViewById(R.id.loading_image);
				ImageView imageView = (ImageView) layout
						.findViewById(R.id.image);

				loadingImage.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				loadingImage.setBackgroundColor(bgColor);
				v.setVisibility(View.GONE);
				LoadRequest request = new LoadRequest();
				String url = dataItem.get("gallery_img") == null ? "" 
						: dataItem.get("gallery_img").toString();
				request.url = url;
				request.cacheable = true;
				imageLoader.load(request, imageView);
			}

			break;

		// Any other tap, such as one on a screenshot, reports the page currently shown.
		default:
			if (listener != null) {
				listener.onPositionSelected(currentIndex);
			}
			break;
		}
	}
}
