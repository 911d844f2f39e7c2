/*
 * Waits for an animation to end and only then asks the owning fragment to start the upvote,
 * passing the comment's item map and id given at construction; start and repeat events are
 * ignored.
 */
package com.netease.navigation.module.detail;

import android.view.animation.Animation;

import java.util.HashMap;

class AnimationEndListener implements Animation.AnimationListener {
    final AppDetailFragment owner;
    final HashMap upButton;
    final String commentId;

    AnimationEndListener(AppDetailFragment fragment, HashMap map, String id) {
        owner = fragment;
        upButton = map;
        commentId = id;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.startThumbUp(upButton, commentId);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
