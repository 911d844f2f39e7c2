/*
 * SlideBarController uses this listener for the slide-down animation. Making the container visible
 * at the start lets the bar be drawn while it slides back in.
 */
package com.netease.navigation.module.navigation;

import android.view.View;
import android.view.animation.Animation;

/**
 * The search bar's slide-down: it is shown again as the slide starts (HideOnAnimationEnd hid it).
 */
class SearchVisibilityListener extends SimpleAnimationListener {
	private final SlideBarController owner;

	SearchVisibilityListener(SlideBarController slideBarController) {
		owner = slideBarController;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		owner.frame.searchContainer.setVisibility(View.VISIBLE);
	}
}
