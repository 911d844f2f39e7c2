package com.netease.navigation.module.info.detailpage;

class ArticleDraftState {
    int position;
    boolean enabled;
    boolean priority;
    ImageLoadTask loadTask;
    String pixel;
    String url;

    /**
     * position -1 marks "no position yet". url starts as "" rather than null.
     */
    ArticleDraftState() {
        url = "";
        position = -1;
    }

    /**
     * Copies field by field, so loadTask and pixel refer to the same objects as in rhs.
     */
    private ArticleDraftState(ArticleDraftState rhs) {
        url = rhs.url;
        enabled = rhs.enabled;
        position = rhs.position;
        priority = rhs.priority;
        loadTask = rhs.loadTask;
        pixel = rhs.pixel;
    }
}
