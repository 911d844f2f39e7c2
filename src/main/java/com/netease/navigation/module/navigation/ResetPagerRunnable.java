/*
 * When run, resets the frame's closeAnimation; ShowMenuOnAnimationEnd posts it after closing a
 * folder.
 */
package com.netease.navigation.module.navigation;

class ResetPagerRunnable implements Runnable {

	final ShowMenuOnAnimationEnd listener;

	ResetPagerRunnable(ShowMenuOnAnimationEnd listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.frame.closeAnimation.reset();
	}
}
