/*
 * Builds the HTML for an article detail page from a map of article data. The constructor stores
 * its arguments and reads the body. ContentRenderer then calls hasBody, prepareText, the append
 * methods, onFinish, getText and release in that order. Each append method fills a CompositeBlock
 * group with indexed child blocks and attaches it to root, and getText passes the body HTML to
 * root's render. release clears every group and drops root, which ends the builder's use.
 */
package com.netease.navigation.module.info.detailpage.content;

import android.content.Context;

import com.netease.navigation.module.info.detailpage.MediaLoadHandler;
import com.netease.navigation.module.info.detailpage.html.AppNodeBlock;
import com.netease.navigation.module.info.detailpage.html.CompositeBlock;
import com.netease.navigation.module.info.detailpage.html.DigestBlock;
import com.netease.navigation.module.info.detailpage.html.HtmlPage;
import com.netease.navigation.module.info.detailpage.html.ImageBlock;
import com.netease.navigation.module.info.detailpage.html.IntroBlock;
import com.netease.navigation.module.info.detailpage.html.LinkBlock;
import com.netease.navigation.module.info.detailpage.html.PixelTracker;
import com.netease.navigation.module.info.detailpage.html.RelatedNewsTitle;
import com.netease.navigation.module.info.detailpage.html.RelativeNewsBlock;
import com.netease.util.json.JsonUtil;
import com.netease.util.text.RegexTextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DetailContentBuilder implements ContentBuilder {
   private Context context;
   private Map<String, Object> data;
   private MediaLoadHandler handler;
   private List<Map<String, Object>> items;
   /**
    * Added to media block indexes only when fromMore is set.
    */
   private int mediaOffset;
   /**
    * Passed to every LinkBlock whether or not fromMore is set.
    */
   private int linkOffset;
   private String bodyHtml;
   private int imageWidth;
   private boolean flag1;
   private boolean fromMore;
   /**
    * When true, buildItems adds no related items at all.
    */
   private boolean hasNext;
   /**
    * Handed to each related-news block together with its list index.
    */
   private int itemOffset;
   private CompositeBlock mediaGroup = null;
   private CompositeBlock linkGroup = null;
   private CompositeBlock itemGroup = null;
   private CompositeBlock unusedGroup = null;
   /**
    * Receives the title, groups and digest in the order the append methods run.
    */
   private CompositeBlock root = new HtmlPage();
   private boolean extraFlag = false;
   private int extraCount = 0;
   /**
    * data must be non-null here, because loadBody reads from it directly before hasBody could ever
    * be asked.
    */
   public DetailContentBuilder(Context context, MediaLoadHandler handler, Map data, boolean fromMore, boolean hasNext, List items, int mediaOffset, int linkOffset, int itemOffset, boolean flag1, int imageWidth) {
      this.initFields(context, handler, data, fromMore, hasNext, items, mediaOffset, linkOffset, itemOffset, flag1, imageWidth);
      this.loadBody();
   }

   /**
    * Works on a copy of bodyHtml. It collects the all_media_list entries whose media_type is
    * media_video and, for each one, passes its ref to RegexTextUtil.removeBlankBefore. With no
    * list or no videos, the body text comes back unchanged.
    */
   private String buildVideoText() {
      StringBuilder builder;
      String body = this.bodyHtml;
      builder = new StringBuilder(body);
      List mediaList = JsonUtil.getList(data, "all_media_list");
      List videos = new ArrayList();
      if(mediaList != null) {

         Iterator mediaIterator = mediaList.iterator();

         while(mediaIterator.hasNext()) {
            Map media = (Map)mediaIterator.next();
            if("media_video".equals(JsonUtil.getString(media, "media_type"))) {
               videos.add(media);
            }
         }
      }

      Iterator videoIterator = videos.iterator();

      while(videoIterator.hasNext()) {
         Map video = (Map)videoIterator.next();

         RegexTextUtil.removeBlankBefore(builder, (String)video.get("ref"));
      }

      return builder.toString();
   }

   private void buildItems() {
      // itemGroup is always created, but it is attached to root only when related items exist.
      if(this.itemGroup == null) {
         this.itemGroup = new HtmlPage();
      }

      // hasNext suppresses related items; the title block is added only when at least one item
      // exists.
      if(!this.hasNext && this.items != null && this.items.size() > 0) {
         int size = this.items.size();
         this.root.addChild(new RelatedNewsTitle());

         for(int i = 0; i < size; ++i) {
            Map item = this.items.get(i);
            String title = (String)item.get("title");
            String docId = (String)item.get("docid");
            // Each block gets its list index plus itemOffset, fromMore and hasNext.
            RelativeNewsBlock block = new RelativeNewsBlock(title, docId, this.hasNext, this.fromMore, this.itemOffset);
            block.setIndex(i);
            this.itemGroup.addChild(block);
         }

         this.root.addChild(this.itemGroup);
      }

   }

   /**
    * The link value is cast to a List of Maps that hold title and ref. An empty list still
    * attaches an empty group, while a missing value attaches nothing.
    */
   private void buildLinks() {
      if(this.linkGroup == null) {
         this.linkGroup = new HtmlPage();
      }

      Object links = this.data.get("link");
      if(links != null) {
         int size = ((List)links).size();

         for(int i = 0; i < size; ++i) {
            Map link = (Map)((List)links).get(i);
            String title = (String)link.get("title");
            String ref = (String)link.get("ref");
            LinkBlock block = new LinkBlock(title, ref, this.fromMore, this.linkOffset);
            block.setIndex(i);
            this.linkGroup.addChild(block);
         }

         this.root.addChild(this.linkGroup);
      }

   }

   /**
    * Walks all_media_list in order; a null or empty list adds nothing, not even the group.
    */
   private void buildMedia() {
      List mediaList = JsonUtil.getList(data, "all_media_list");
      if(mediaList != null && !mediaList.isEmpty()) {
         if(this.mediaGroup == null) {
            this.mediaGroup = new HtmlPage();
         }

         boolean picNews = JsonUtil.getBoolean(this.data, "picnews", false);
         int size = mediaList.size();

         AppNodeBlock appBlock;
         for(int i = 0; i < size; ++i) {
            Map media = (Map)mediaList.get(i);
            String mediaType = JsonUtil.getString(media, "media_type");
            boolean isVideo = "media_video".equals(mediaType);
            String ref = JsonUtil.getString(media, "ref");
            String alt = JsonUtil.getString(media, "alt");
            String photosetId = JsonUtil.getString(media, "photosetID");
            boolean inPhotoSet = false;
            // An entry counts as part of a photo set whenever photosetID is non-empty.
            if(photosetId != null && photosetId.length()>0)inPhotoSet = true;
            String imageUrl;
            if(isVideo) {
               imageUrl = JsonUtil.getString(media, "cover");
            } else {
               imageUrl = JsonUtil.getString(media, "src");
            }

            // The pixel string is turned into an image size only for image blocks, through
            // ImageBlock.computeImageSizeFromUrl.
            String pixel = JsonUtil.getString(media, "pixel");
            if("media_app".equals(mediaType)) {
               // With fromMore the index is shifted by mediaOffset, e.g. offset 3 and i 2 give 5;
               // setIndex still gets the unshifted i.
               appBlock = new AppNodeBlock(this.context, this.handler, this.fromMore? this.mediaOffset + i : i, media);
               appBlock.setIndex(i);
               this.mediaGroup.addChild(appBlock);
            } else if(!isVideo) {
               PixelTracker imageSize = ImageBlock.computeImageSizeFromUrl(this.context, pixel);
               // Image blocks get the same shifted index as app blocks but no setIndex call.
               IntroBlock imageBlock = new IntroBlock(this.context, picNews, this.handler, this.imageWidth, imageSize, this.fromMore? this.mediaOffset + i : i, imageUrl, ref, alt, inPhotoSet);
               this.mediaGroup.addChild(imageBlock);
            }
         }

         this.root.addChild(this.mediaGroup);
      }

   }

   private void initFields(Context context, MediaLoadHandler handler, Map data, boolean fromMore, boolean hasNext, List items, int mediaOffset, int linkOffset, int itemOffset, boolean flag1, int imageWidth) {
      this.context = context;
      this.handler = handler;
      this.data = data;
      this.fromMore = fromMore;
      this.hasNext = hasNext;
      this.items = items;
      this.mediaOffset = mediaOffset;
      this.itemOffset = itemOffset;
      this.linkOffset = linkOffset;
      this.flag1 = flag1;
      this.imageWidth = imageWidth;
   }

   private void loadBody() {
      // String concatenation turns any body value into text, so a missing body would become
      // "null". ContentRenderer checks hasBody before using the text.
      this.bodyHtml = "" + this.data.get("body");
   }

   @Override
   public void appendItems() {
      this.buildItems();
   }

   @Override
   public void appendLinks() {
      this.buildLinks();
   }

   @Override
   public void appendMedia() {
      this.buildMedia();
   }

   @Override
   public void appendSpecial() {
      // A DigestBlock is added only when the template field equals "special".
      if("special".equals(JsonUtil.getString(this.data, "template"))) {
         DigestBlock digest = new DigestBlock();
         this.root.addChild(digest);
      }

   }

   @Override
   public String getText() {
      // Renders whatever has been attached to root, so it must run before release nulls root.
      return this.root.render(this.bodyHtml);
   }

   @Override
   public boolean hasBody() {
      // ContentRenderer uses this to skip the whole build and return an empty string.
      return this.data != null && this.data.get("body") != null;
   }

   /**
    * Does no work here; the renderer still calls it between the append steps and getText.
    */
   @Override
   public void onFinish() {
   }

   @Override
   public void prepareText() {
      // Replaces bodyHtml with the video-adjusted copy, so it has to run before getText for the
      // change to show.
      this.bodyHtml = this.buildVideoText();
   }

   /**
    * Clears each group's children and then nulls every group and root, so this must be the last
    * call on the builder.
    */
   @Override
   public void release() {
      if(this.mediaGroup != null) {
         this.mediaGroup.clearChildren();
      }

      if(this.linkGroup != null) {
         this.linkGroup.clearChildren();
      }

      if(this.itemGroup != null) {
         this.itemGroup.clearChildren();
      }

      this.root.clearChildren();
      this.mediaGroup = null;
      this.linkGroup = null;
      this.itemGroup = null;
      this.root = null;
   }
}
