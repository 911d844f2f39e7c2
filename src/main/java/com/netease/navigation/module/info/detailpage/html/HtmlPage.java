/*
 * Renders the page by passing the text through every child in insertion order, each child's output
 * becoming the next child's input, so children added earlier splice first.
 */
package com.netease.navigation.module.info.detailpage.html;

public class HtmlPage extends CompositeBlock {

    public String renderChildren(String pageContent) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            pageContent = getChild(i).render(pageContent);
        }
        return pageContent;
    }

    @Override
    public String render(String pageContent) {
        return renderChildren(pageContent);
    }
}
