/*
 * Forwards every rating change, whether made by the user or in code, to the fragment so the
 * description text follows the current rating.
 */
package com.netease.navigation.module.detail;

import android.widget.RatingBar;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
	private final CommentShareFragment outer;

	RatingChangeListener(CommentShareFragment commentShareFragment) {
		outer = commentShareFragment;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		outer.updateRatingDesc(rating);
	}
}
