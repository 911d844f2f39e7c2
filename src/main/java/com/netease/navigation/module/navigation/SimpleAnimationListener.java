/*
 * Gives the three AnimationListener callbacks empty bodies, so listeners such as
 * SearchVisibilityListener override just one.
 */
package com.netease.navigation.module.navigation;

import android.view.animation.Animation;

/**
 * Empty AnimationListener; subclasses override only the callback they need.
 */
abstract class SimpleAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
