/*
 * Re-enables the frame's folder grid once the animation it is attached to finishes.
 */
package com.netease.navigation.module.navigation;

import android.view.animation.Animation;

class EnableOnAnimationEnd extends SimpleAnimationListener {
	final MyFrameLayout frame;

	EnableOnAnimationEnd(MyFrameLayout frame) {
		this.frame = frame;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		frame.folderGrid.setEnabled(true);
	}
}
