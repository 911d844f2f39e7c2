/*
 * Drives a page's loading overlay from image loader callbacks, reaching the sibling views through
 * the image view's parent frame. The prepare callback shows the first loading frame and progress
 * picks a frame; when loading is done, the page shows either the image or a retry placeholder
 * wired to the owning fragment's onClick.
 */
package com.netease.navigation.module.detail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.navigation.R;
import com.netease.navigation.base.image.ImageLoadListener;

class LoadingImageListener implements ImageLoadListener {

	final private FinalAppImageBrowserFragment owner;
	
	LoadingImageListener(FinalAppImageBrowserFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onPrepare(ImageView imageView) {
		if (imageView != null) {
			FrameLayout parent = (FrameLayout) imageView.getParent();
			if (parent != null) {
				ImageView loadingView = (ImageView) parent
						.findViewById(R.id.loading_image);
				if (loadingView != null) {
					loadingView.setImageResource(owner.loadingDrawables[0]);
				}

			}
		}
	}

	@Override
	public void onProgress(int progress, ImageView imageView) {
		if (imageView != null) {
			FrameLayout parent = (FrameLayout) imageView.getParent();
			if (parent != null) {
				ImageView loadingView = (ImageView) parent
						.findViewById(R.id.loading_image);
				if (loadingView != null) {
					// Progress 45 gives frame 4; only progress values 0–99 map into the ten
					// frames.
					int index = progress / 10;
					loadingView.setImageResource(owner.loadingDrawables[index]);
				}

			}
		}
	}

	@Override
	public void onDone(ImageView imageView, boolean success) {
		if (imageView != null) {
			FrameLayout parent = (FrameLayout) imageView.getParent();
			if (parent != null) {
				ImageView loadingView = (ImageView) parent
						.findViewById(R.id.loading_image);
				ImageView dload = (ImageView) parent.findViewById(R.id.default_noload);
				if (success) {
					imageView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					dload.setVisibility(View.GONE);
				} else {
					// On failure, the placeholder becomes clickable and its tap goes to the
					// owner's onClick, which retries the load.
					dload.setVisibility(View.VISIBLE);
					dload.setOnClickListener(owner);
					loadingView.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
				}
			}
		}

	}

}
