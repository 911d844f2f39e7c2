/*
 * Keeps an ordered list of child blocks for subclasses that render them in sequence; getChild
 * throws on any index outside 0 to count minus one.
 */
package com.netease.navigation.module.info.detailpage.html;

import java.util.ArrayList;
import java.util.List;

public abstract class CompositeBlock extends HtmlBlock {
    private List<HtmlBlock> list = new ArrayList<>();

    public void addChild(HtmlBlock child) {
        list.add(child);
    }

    public HtmlBlock getChild(int which) {
        return list.get(which);
    }

    public int getChildCount() {
        return list.size();
    }

    public void clearChildren() {
        list.clear();
    }
}
