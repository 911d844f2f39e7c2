/*
 * Implementations supply each stage as a separate call, and the renderer reads the result through
 * getText before calling release.
 */
package com.netease.navigation.module.info.detailpage.content;

/**
 * The steps ContentRenderer runs, in this order, to build an article's HTML.
 */
public interface ContentBuilder {
   boolean hasBody();

   void prepareText();

   void appendItems();

   void appendLinks();

   void appendMedia();

   void appendSpecial();

   void onFinish();

   String getText();

   void release();
}
