/*
 * Drives a ContentBuilder through a fixed sequence of body preparation, optional related items,
 * links, media and special blocks, then returns the rendered text. When the builder has no body,
 * it returns an empty string.
 */
package com.netease.navigation.module.info.detailpage.content;

public class ContentRenderer {
   private ContentBuilder builder;

   public ContentRenderer(ContentBuilder builder) {
      this.builder = builder;
   }

   // the builder is released after one render
   public String render(boolean withItems) {
      String text = "";
      if(this.builder.hasBody()) {
         this.builder.prepareText();
         if(withItems) {
            this.builder.appendItems();
         }

         this.builder.appendLinks();
         this.builder.appendMedia();
         this.builder.appendSpecial();
         this.builder.onFinish();
         text = this.builder.getText();
         this.builder.release();
         this.builder = null;
      }

      return text;
   }
}
