package com.netease.navigation.module.navigation;

import android.view.animation.TranslateAnimation;

class SlideBarController implements GridDragListener {
	final MyFrameLayout frame;

	SlideBarController(MyFrameLayout frame) {
		this.frame = frame;
	}

	@Override
	public void scrollUp() {
		// searchBarHidden is true while the search bar is hidden or hiding. The flag turns repeated
		// hide or show calls into no-ops.
		if (!frame.searchBarHidden) {
			frame.searchBarHidden = true;
			// Slides up by the bar's own height over 300 ms. GONE is set only when the slide ends.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					-frame.searchContainer.getHeight());
			animation.setDuration(300L);
			animation.setAnimationListener(new HideOnAnimationEnd(this));
			frame.searchContainer.startAnimation(animation);
		}
	}

	@Override
	public void scrollDown() {
		if (frame.searchBarHidden) {
			frame.searchBarHidden = false;
			// Starts one bar height above and slides back to 0.
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					-frame.searchContainer.getHeight(), 0);
			animation.setDuration(300L);
			animation.setAnimationListener(new SearchVisibilityListener(this));
			frame.searchContainer.startAnimation(animation);
		}
	}
}
