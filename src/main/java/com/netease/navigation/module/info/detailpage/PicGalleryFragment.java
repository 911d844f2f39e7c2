/*
 * Full-screen pager over a list of image URLs passed in the arguments, whose title shows the
 * current page over the total and whose action bar offers saving the current image.
 * onCreateViewApper reads the "imgsList" list and "gallery_position" start index and wires up the
 * pager, onActivityCreated builds the action bar and jumps to that index, and onPageSelected keeps
 * currentIndex in step with swipes. Saving uses only a bitmap already in BitmapCacheUtil's cache,
 * and closing the gallery finishes the activity through GalleryCloseListener.
 */
package com.netease.navigation.module.info.detailpage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.constant.DownloadPaths;
import com.netease.navigation.base.fragment.ActionBarFragment;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.base.view.piclist.PicListViewPager;
import com.netease.util.device.ScreenUtil;
import com.netease.util.image.BitmapCacheUtil;
import com.netease.util.image.ImageFileUtil;

import java.util.ArrayList;

/**
 * 组图浏览页，可保存当前图片
 */
public class PicGalleryFragment extends ActionBarFragment implements ViewPager.OnPageChangeListener {
	private PicListViewPager picViewPager;
	private ArrayList imageUrls = null;
	/**
	 * Zero-based index of the page shown; the title adds one, so index 2 of 5 images reads "3/5".
	 */
	private int currentIndex;

	@Override
	public void onActionClick(int actionId, int id) {
		// The base handler runs first; only the save button id is handled here and every other id
		// falls through.
		super.onActionClick(actionId, id);
		switch (actionId) {
		case R.id.info_picset_save_btn:
			saveCurrentImage();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Opaque dark background with white title text, both given as ARGB colours.
		mActionBarHelper.getRootView().setBackgroundColor(0xFF181818);
		ImageView imageView = new ImageView(mActivity);
		imageView.setImageResource(R.drawable.info_pic_download_bt);
		mActionBarHelper.addActionView(R.id.info_picset_save_btn, imageView);
		this.setActionBarTitle(currentIndex + 1 + "/" + imageUrls.size(),
				0xFFFFFFFF);
		picViewPager.setCurrentPosition(currentIndex);
	}

	@Override
	protected View onCreateViewApper(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.news_pics_fragment, null);

		picViewPager = (PicListViewPager) view
				.findViewById(R.id.news_pic_viewpager);

		Bundle bundle = this.getArguments();

		if (bundle != null) {
			imageUrls = bundle.getStringArrayList("imgsList");
			// The start position is read only when the list has items; otherwise the gallery
			// starts at 0.
			if (null != imageUrls && imageUrls.size() > 0)
				currentIndex = bundle.getInt("gallery_position", 0);
			else
				currentIndex = 0;
			picViewPager.setImageUrls(imageUrls);
			picViewPager.setOnPageChangeListener(this);
			picViewPager
					.setOnGalleryCloseListener(new GalleryCloseListener(this));
		}
		return view;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		this.setActionBarTitle(index + 1 + "/" + imageUrls.size(), 0xFFFFFFFF);
		currentIndex = index;
	}

	/**
	 * Saves the image shown now under the text after the URL's last '/', so a URL ending in
	 * /photos/pic1.jpg saves as pic1.jpg, and a URL without '/' uses the whole string as the name.
	 * An empty URL does nothing, and an image not yet in the bitmap cache only shows a toast,
	 * since nothing is downloaded here.
	 */
	private void saveCurrentImage() {
		String newsPhotoUrl = (String) imageUrls.get(currentIndex);
		if (!TextUtils.isEmpty(newsPhotoUrl)) {
			String photoName = newsPhotoUrl.substring(
					newsPhotoUrl.lastIndexOf("/") + 1, newsPhotoUrl.length());
			Bitmap bitmap = BitmapCacheUtil.getCachedBitmap(getActivity(),
					newsPhotoUrl);
			if (null == bitmap) {
				ToastHelper
						.makeText(mActivity,
								R.string.info_pic_download_manipulate_forbidden,
								Toast.LENGTH_SHORT).show();
				return;
			}
			boolean isSuccess = ImageFileUtil.saveBitmap(
					DownloadPaths.downloadDir, photoName, bitmap);
			if (isSuccess) {
				ToastHelper.makeText(mActivity,
						R.string.info_pic_download_successed,
						Toast.LENGTH_SHORT).show();
				// These broadcasts ask the media scanner to index the saved file (named as saveBitmap
				// names it) so it shows up for other apps. Only the system may send MEDIA_MOUNTED
				// from Android 4.4 (API 19) on.
				getActivity().sendBroadcast(
						new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								Uri.parse("file://" + DownloadPaths.downloadDir + photoName
										+ (photoName.contains(".jpg") ? "" : ".jpg"))));
				if (ScreenUtil.getSdkVersion() < 19) {
					getActivity().sendBroadcast(
							new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
									.parse("file://"
											+ Environment
													.getExternalStorageDirectory())));
				}
			} else {
				ToastHelper.makeText(mActivity, R.string.info_pic_download_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Looks up the action bar title view on every call and sets both its text and its colour.
	 */
	private void setActionBarTitle(String title, int color) {
		TextView titleTv = (TextView) mActionBarHelper.getRootView().findViewById(
				R.id.base_action_bar_title);
		titleTv.setText(title);
		titleTv.setTextColor(color);
	}
}
