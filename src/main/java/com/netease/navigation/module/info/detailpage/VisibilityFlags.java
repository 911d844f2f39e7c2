package com.netease.navigation.module.info.detailpage;

class VisibilityFlags {
    boolean loaded;
    boolean pending;

    /**
     * Both flags start set until a caller clears one.
     */
    VisibilityFlags() {
        loaded = true;
        pending = true;
    }
}
