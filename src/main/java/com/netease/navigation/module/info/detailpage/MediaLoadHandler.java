/*
 * Loads article images one at a time in the background and pushes each result into the fragment's
 * web view as a script. Callers post requests through loadItem, for one position that may jump the
 * queue, or loadRange, for a batch. handleMessage turns those requests into tasks on pendingTasks,
 * startNextTask moves the head onto runningTasks and the executor, and a what-0 message carrying a
 * TextPair ends the matching task and starts the next one. Per-position loaded and pending flags,
 * rebuilt by setMediaList, decide what a batch fetches. The task lists and flags are changed only
 * under lock, and detach clears the fragment so that later requests and results are ignored.
 */
package com.netease.navigation.module.info.detailpage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.module.browser.webview.WebViewUtil;
import com.netease.util.async.AsyncTaskHelper;
import com.netease.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaLoadHandler extends Handler {
   /**
    * Tasks that are queued but not started; index 0 runs next, and priority requests are inserted
    * there.
    */
   private List<ArticleDraftState> pendingTasks = new ArrayList();
   /**
    * Holds the task that is executing. startNextTask keeps this list to at most one entry, and a
    * task leaves it only when handleMessage handles its result or cancelAll clears the list.
    */
   private List<ArticleDraftState> runningTasks = new ArrayList();
   /**
    * Application context taken from the fragment's activity in the constructor, so the fragment
    * must be attached to an activity when this handler is built.
    */
   private Context context;
   /**
    * Media entries by position; the same index is used by flags, by tasks and by the generated
    * image script.
    */
   private List<Map<String, Object>> mediaList;
   /**
    * Copied into each task when the task is created and later handed to the image script, so a
    * change affects only tasks made afterward.
    */
   private boolean enabled;
   NewsPageFragment fragment;
   /**
    * One entry per media item, rebuilt by setMediaList. loaded is set once an image has loaded;
    * pending marks a position that a batch load may fetch.
    */
   private VisibilityFlags[] flags;
   /**
    * Guards the task lists, flags, media list, enabled and fragment. Java monitors are reentrant,
    * so methods that hold it can call each other, as refreshAll does with loadRange and detach
    * with cancelAll.
    */
   private Object lock = new Object();

   public MediaLoadHandler(NewsPageFragment fragment) {
      this.fragment = fragment;
      this.context = fragment.getActivity().getApplicationContext();
   }

   /**
    * Picks the URL field by media_type: videos use cover, apps use icon and every other type uses
    * src. A missing list or an out-of-range position gives an empty string, which both load paths
    * treat as nothing to fetch.
    */
   private String getImageUrl(int position) {
      String url;
      if(this.mediaList != null && position >= 0 && position < this.mediaList.size()) {
         Map media = this.mediaList.get(position);
         String mediaType = JsonUtil.getString(media, "media_type");
         if("media_video".equals(mediaType)) {
            url = JsonUtil.getString(media, "cover");
         } else if("media_app".equals(mediaType)) {
            url = JsonUtil.getString(media, "icon");
         } else {
            url = JsonUtil.getString(media, "src");
         }
      } else {
         url = "";
      }

      return url;
   }

   /**
    * Handles what 1 and 2 on the handler's thread. Because duplicates return early, a priority
    * request for a position already in the queue does not move it forward. It ignores the pending
    * flag, since loadItem already checked loaded before posting. Example: with queue [4, 5] and
    * priority position 9, the queue becomes [9, 4, 5], and 9 starts once no other task is running.
    */
   private void loadSingle(int position, boolean priority) {
      synchronized(this.lock) {
         if(this.hasFragment()) {
            Iterator<ArticleDraftState> iterator = this.runningTasks.iterator();
            ArticleDraftState task;

            // skip positions that are already running or queued
            while(iterator.hasNext()) {
               task = iterator.next();
               if(task.position == position) {
                  return;
               }
            }

            iterator = this.pendingTasks.iterator();
            while(iterator.hasNext()) {
               task = iterator.next();
               if(task.position == position) {
                  return;
               }
            }

            String url = this.getImageUrl(position);
            if(TextUtils.isEmpty(url)) {
               return;
            }

            task = new ArticleDraftState();
            task.pixel = this.getPixel(position);
            task.url = url;
            task.enabled = this.enabled;
            task.priority = priority;
            task.position = position;
            task.loadTask = new ImageLoadTask(this, this.context, task);
            task.loadTask.prepare();
            if(priority) {
               this.pendingTasks.add(0, task);
            } else {
               this.pendingTasks.add(task);
            }

            this.startNextTask();
         }
      }
   }

   /**
    * Uses the same bounds rule as getImageUrl; the pixel string travels with the task.
    */
   private String getPixel(int position) {
      return this.mediaList != null && position >= 0 && position < this.mediaList.size()?JsonUtil.getString(this.mediaList.get(position), "pixel"):"";
   }

   /**
    * Scans start..end inclusive. Each qualifying position that is not already queued or running
    * gets a task, appended in ascending order behind the existing queue. The queue is then kicked.
    * Batch tasks never go to the head and keep the default priority.
    */
   private void loadBatch(int start, int end) {
      synchronized(this.lock) {
         if(this.hasFragment()) {
            for(; start <= end; ++start) {
               // Only positions marked by markPending or refreshAll and not yet loaded qualify;
               // positions outside flags fail isPending() and are skipped.
               if(!this.isLoaded(start) && this.isPending(start)) {
                  boolean found = false;
                  for(ArticleDraftState task : this.pendingTasks) {
                     if(task.position == start) {
                        found = true;
                        break;
                     }
                  }

                  if(!found) {
                     for(ArticleDraftState task : this.runningTasks) {
                        if(task.position == start) {
                           found = true;
                           break;
                        }
                     }

                     if(!found) {
                        String url = this.getImageUrl(start);
                        if(!TextUtils.isEmpty(url)) {
                           ArticleDraftState task = new ArticleDraftState();
                           task.url = url;
                           task.pixel = this.getPixel(start);
                           task.enabled = this.enabled;
                           task.position = start;
                           task.loadTask = new ImageLoadTask(this, this.context, task);
                           task.loadTask.prepare();
                           this.pendingTasks.add(task);
                        }
                     }
                  }
               }
            }

            this.startNextTask();
         }
      }
   }

   /**
    * Returns false after detach; each load step checks it, so work stops once the fragment is
    * gone.
    */
   public boolean hasFragment() {
      synchronized(this.lock) {
         return this.fragment != null;
      }
   }

   /**
    * A missing flags array or an out-of-range position counts as not pending.
    */
   private boolean isPending(int position) {
      synchronized(this.lock) {
         boolean result;
         if(this.flags != null && position >= 0 && position < this.flags.length) {
            result = this.flags[position].pending;
         } else {
            result = false;
         }

         return result;
      }
   }

   /**
    * A missing flags array or an out-of-range position counts as loaded, so loadItem and loadBatch
    * never request such positions.
    */
   private boolean isLoaded(int position) {
      synchronized(this.lock) {
         boolean result;
         if(this.flags != null && position >= 0 && position < this.flags.length) {
            result = this.flags[position].loaded;
         } else {
            result = true;
         }

         return result;
      }
   }

   // runs queued tasks one at a time
   private void startNextTask() {
      synchronized(this.lock) {
         if(this.hasFragment()) {
            // The size check caps runningTasks at one, so a new task starts only after the running
            // one has been removed.
            while(this.pendingTasks.size() > 0 && this.runningTasks.size() < 1) {
               ArticleDraftState task = this.pendingTasks.remove(0);
               AsyncTaskHelper.getTaskExecutor().execute(task.loadTask);
               this.runningTasks.add(task);
            }
         }
      }
   }

   /**
    * Removing all four message codes drops posted requests and any results not yet delivered.
    * Queued tasks were only prepared, so they are released, while the running task is stopped
    * through cancel(true).
    */
   public void cancelAll() {
      synchronized(this.lock) {
         this.removeMessages(1);
         this.removeMessages(3);
         this.removeMessages(2);
         this.removeMessages(0);

         for(ArticleDraftState task : this.pendingTasks) {
            if(task.loadTask != null) {
               task.loadTask.release();
            }
         }

         this.pendingTasks.clear();

         for(ArticleDraftState task : this.runningTasks) {
            if(task.loadTask != null) {
               task.loadTask.cancel(true);
            }
         }

         this.runningTasks.clear();
      }
   }

   /**
    * Clearing fragment first makes hasFragment false, so each message handled after this returns
    * without work; cancelAll then empties the queues.
    */
   public void detach() {
      synchronized(this.lock) {
         this.fragment = null;
         this.cancelAll();
      }
   }

   /**
    * Runs on the looper of the thread that created this handler. what 1 and 2 come from loadItem
    * and what 3 from loadRange. what 0 carries a TextPair whose label is the task's url and whose
    * value goes to the page script.
    */
   @Override
   public void handleMessage(Message message) {
      switch(message.what) {
         case 0:
            if(this.hasFragment()) {
               // The web view is looked up again for every result; if there is none, the result is
               // not applied.
               NeteaseWebView webView = this.fragment.findWebView();
               if(webView != null) {
                  TextPair result = (TextPair)message.obj;
                  if(result != null) {
                     String value = result.value;
                     String label = result.label;
                     synchronized(this.lock) {
                        ArticleDraftState found = null;
                        Iterator<ArticleDraftState> iterator = this.runningTasks.iterator();

                        while(iterator.hasNext()) {
                           ArticleDraftState task = iterator.next();
                           // The result is matched on the task's url; a result for a
                           // cancelled task finds nothing and is dropped.
                           if(task.url.equals(label)) {
                              found = task;
                              break;
                           }
                        }

                        if(found != null) {
                           VisibilityFlags state;
                           // The position is bounds-checked because setMediaList may have rebuilt
                           // flags while the task ran.
                           if(this.flags != null && found.position >= 0 && found.position < this.flags.length) {
                              state = this.flags[found.position];
                              // Clearing pending keeps batch loads from fetching this position
                              // again, whether it succeeded or failed.
                              state.pending = false;
                           } else {
                              state = null;
                           }

                           // an empty result means the image failed, so show the reload placeholder
                           if(!TextUtils.isEmpty(value)) {
                              if(state != null) {
                                 // A failed image leaves loaded false, so loadItem can still
                                 // retry it; a batch retry needs refreshAll first.
                                 state.loaded = true;
                              }

                              // The script receives the task's own enabled copy, its position, the
                              // loaded value and the current mediaList.
                              WebViewUtil.loadUrl(webView, DetailCache.buildImageScript(this.context, Boolean.valueOf(found.enabled), found.position, value, this.mediaList));
                           } else {
                              WebViewUtil.loadUrl(webView, DetailCache.buildImageScript(this.context, Boolean.valueOf(found.enabled), found.position, "big_reload_img.png", this.mediaList));
                           }

                           // Freeing the single running slot is what lets the startNextTask call
                           // below begin the next queued task.
                           this.runningTasks.remove(found);
                        }
                     }
                  }

                  // This is called even when no task matched, so the queue still moves on after an
                  // unmatched result.
                  this.startNextTask();
               }
            }
            break;
         case 1:
            this.loadSingle(message.arg1, false);
            break;
         case 2:
            this.loadSingle(message.arg1, true);
            break;
         case 3:
            this.loadBatch(message.arg1, message.arg2);
            break;
         default:
            break;
      }
   }

   /**
    * Filters requests before posting: nothing is sent without a fragment, for a position that is
    * loaded or out of range, or without a network. Priority selects what 2, which puts the task
    * ahead of pending work.
    */
   public void loadItem(int position, boolean priority) {
      if(this.hasFragment() && !this.isLoaded(position) && NetworkUtils.isNetworkAvailable(this.context)) {
         Message message = this.obtainMessage(priority?2:1);
         message.arg1 = position;
         this.sendMessage(message);
      }

   }

   /**
    * The range is checked against mediaList before any wifi widening. For example, with 10 items,
    * 2..4 becomes 0..9 on wifi, while 2..12 is dropped. Removing an unhandled what 3 first means
    * only the newest batch request is kept.
    */
   public void loadRange(int start, int end) {
      synchronized(this.lock) {
         if(this.mediaList != null && start >= 0 && start < this.mediaList.size() && end >= 0 && end < this.mediaList.size() && start <= end) {
            // on wifi every item is loaded
            boolean wifi = NetworkUtils.isWifi(this.context);
            if(wifi) {
               start = 0;
               end = this.mediaList.size() - 1;
            }

            this.removeMessages(3);
            Message message = this.obtainMessage(3);
            message.arg1 = start;
            message.arg2 = end;
            this.sendMessage(message);
         }
      }
   }

   /**
    * Forces the next batch to fetch this position again by resetting loaded and setting pending.
    * Out-of-range positions are ignored.
    */
   public void markPending(int position) {
      synchronized(this.lock) {
         if(this.flags != null && position >= 0 && position < this.flags.length) {
            this.flags[position].loaded = false;
            this.flags[position].pending = true;
         }
      }

   }

   /**
    * Marks every position pending and requests a batch over the whole list; an empty or missing
    * list does nothing.
    */
   public void refreshAll() {
      synchronized(this.lock) {
         if(this.mediaList != null && !this.mediaList.isEmpty()) {
            if(this.flags != null) {
               for(int i = 0; i < this.flags.length; ++i) {
                  // Loaded positions keep their loaded flag, so only unfinished ones are fetched
                  // again.
                  this.flags[i].pending = true;
               }
            }

            this.loadRange(0, this.mediaList.size() - 1);
         }
      }

   }

   public void setEnabled(boolean enabled) {
      synchronized(this.lock) {
         this.enabled = enabled;
      }
   }

   /**
    * A null list is replaced with an empty one, and flags are rebuilt with a fresh entry per item,
    * so all earlier loaded and pending marks are lost. Tasks already queued or running are left as
    * they are.
    */
   public void setMediaList(List mediaList) {
      synchronized(this.lock) {
         this.mediaList = mediaList;
         if(this.mediaList == null) {
            this.mediaList = new ArrayList();
         }

         this.flags = new VisibilityFlags[this.mediaList.size()];
         for(int i = 0; i < flags.length; i++) {
            flags[i] = new VisibilityFlags();
         }
      }

   }
}
