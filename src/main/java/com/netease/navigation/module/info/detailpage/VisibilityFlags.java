package com.netease.navigation.module.info.detailpage;

class VisibilityFlags {
    boolean showTitle;
    boolean showBody;

    /**
     * Title and body both start visible until a caller clears a flag.
     */
    VisibilityFlags() {
        showTitle = true;
        showBody = true;
    }
}
