/*
 * Holds back an upvote until the button's scale animation finishes: when the animation ends, it
 * calls the fragment's upvoteComment with the stored comment map and id; the start and repeat
 * callbacks do nothing.
 */
package com.netease.navigation.module.detail;

import android.view.animation.Animation;

import java.util.HashMap;

class UpAnimationListener implements Animation.AnimationListener {

	final private CommentListFragment fragment;
	final private HashMap<String, Object> comment;
	final private String cid;
	
	UpAnimationListener(CommentListFragment fragment, HashMap<String, Object> comment, String cid) {
		this.fragment = fragment;
		this.comment = comment;
		this.cid = cid;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.upvoteComment(comment, cid);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
