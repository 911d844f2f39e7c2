package com.netease.navigation.module.info.detailpage;

class ArticleDraftState {
    int position;
    boolean pinned;
    boolean expanded;
    ImageLoadTask owner;
    String link;
    String title;

    /**
     * position -1 marks "no position yet". title starts as "" rather than null.
     */
    ArticleDraftState() {
        title = "";
        position = -1;
    }

    /**
     * Copies field by field, so owner and link refer to the same objects as in rhs.
     */
    private ArticleDraftState(ArticleDraftState rhs) {
        title = rhs.title;
        pinned = rhs.pinned;
        position = rhs.position;
        expanded = rhs.expanded;
        owner = rhs.owner;
        link = rhs.link;
    }
}
