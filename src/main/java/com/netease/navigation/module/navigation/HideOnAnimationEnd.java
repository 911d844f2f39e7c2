/*
 * Ends the search bar's upward slide from SlideBarController.scrollUp: when the animation
 * finishes, the search container is set to GONE so it takes no layout space.
 */
package com.netease.navigation.module.navigation;

import android.view.View;
import android.view.animation.Animation;

class HideOnAnimationEnd extends SimpleAnimationListener {
	private final SlideBarController owner;

	HideOnAnimationEnd(SlideBarController slideBarController) {
		owner = slideBarController;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.frame.searchContainer.setVisibility(View.GONE);
	}
}
