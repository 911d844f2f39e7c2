package com.netease.navigation.module.detail;

import android.view.animation.Animation;

import java.util.HashMap;

class AnimationEndListener implements Animation.AnimationListener {
    final AppDetailFragment owner;
    final HashMap params;
    final String key;

    AnimationEndListener(AppDetailFragment fragment, HashMap map, String id) {
        owner = fragment;
        params = map;
        key = id;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.startThumbUp(params, key);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
