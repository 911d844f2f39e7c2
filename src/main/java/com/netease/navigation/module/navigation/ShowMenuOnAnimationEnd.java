/*
 * When its animation ends, closes the folder through the frame. It then posts ResetPagerRunnable,
 * so closeAnimation is reset on a later pass of the message queue, outside its own end callback.
 */
package com.netease.navigation.module.navigation;

import android.view.animation.Animation;

import com.netease.navigation.module.main.MainActivity;

class ShowMenuOnAnimationEnd extends SimpleAnimationListener {

	final MyFrameLayout frame;
	final MainActivity activity;
	
	ShowMenuOnAnimationEnd(MyFrameLayout frame, MainActivity activity) {
		this.frame = frame;
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		frame.closeFolder(activity);
		frame.post(new ResetPagerRunnable(this));
	}
}
