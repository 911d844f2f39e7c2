/*
 * A home-screen widget that shows recent apps in eight cells and one cached news headline. Updates
 * come from the system through onUpdate, or from a broadcast with action
 * com.netease.navigation.action.UPDATE_WIDGET. Both paths set showRecentApps and then build a
 * fresh RemoteViews for each widget id through updateWidgets and updateWidget. Headlines are read
 * from the default SharedPreferences under keys title0..title2 and docid0..docid2, and the static
 * currentSlot rotates through them. A refresh thread starts when the current slot is empty or the
 * cached headlines are more than a day old.
 */
package com.netease.navigation.module.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.http.BitmapUtil;
import com.netease.navigation.module.info.detailpage.NewsPageFragment;
import com.netease.navigation.module.main.MainActivity;
import com.netease.navigation.module.navigation.AppListDao;
import com.netease.util.cache.BitmapCache;
import com.netease.util.cache.CacheUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 桌面小部件
 */
public class ApperWidgetProvider extends AppWidgetProvider {

    /**
     * Static, so the rotation carries over between provider instances in the same process; it only
     * ever holds 0, 1 or 2.
     */
    private static int currentSlot = 0; // 轮流展示的资讯序号
    private boolean showRecentApps = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets the base class dispatch the standard widget broadcasts, such as calling onUpdate,
        // before the custom action is checked.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if ("com.netease.navigation.action.UPDATE_WIDGET".equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Every placed instance of this widget is refreshed, not just one.
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, ApperWidgetProvider.class));
            // Each update replaces the whole widget, so recent apps are bound unless the sender
            // asks otherwise; a missing extra binds them too.
            showRecentApps = intent.getBooleanExtra("updateRecentApps", true);
            updateWidgets(context, manager, ids);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Updates started by the system always rebind the recent apps.
        showRecentApps = true;
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public void updateWidgets(Context context, AppWidgetManager manager, final int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, manager, appWidgetId);
        }
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // A new RemoteViews is built each time; the layout supplies the app cells, the two panels,
        // the empty container and the news text view targeted below.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.apper_widget_provider);
        if (showRecentApps) {
            bindRecentApps(context, views);
        }
        bindNewsInfo(context, views);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    private void bindNewsInfo(Context context, RemoteViews views) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Whether the docid key exists decides if the current slot holds a headline; the title and
        // docid are read only after that check.
        boolean hasMore = prefs.contains("docid" + currentSlot);
        if (hasMore) {
            String title = prefs.getString("title" + currentSlot, null);
            String docid = prefs.getString("docid" + currentSlot, null);
            views.setTextViewText(R.id.info_text, title);

            Bundle bundle = new Bundle();
            bundle.putString("docid", docid);
            // Every news tap uses request code 0, so FLAG_UPDATE_CURRENT makes a matching existing
            // PendingIntent carry the newest docid instead of an older one.
            PendingIntent pi = PendingIntent.getActivity(context, 0,
                    BaseFragmentActivity.createIntent(context, NewsPageFragment.class.getName(), bundle),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.info_text, pi);

            // 下次展示下一条数据
            currentSlot = (currentSlot + 1) % 3;
        }

        // 没内容 或者 距离上次更新超过24小时, 都重新更新一下缓存
        hasMore = !hasMore || (System.currentTimeMillis() - prefs.getLong("widgetInfoUpdateTime", 0) > 1000 * 60 * 60 * 24);
        // At this point hasMore means a refresh is needed. Example: when widgetInfoUpdateTime is
        // missing, getLong returns 0, the elapsed time far exceeds 86,400,000 ms and a refresh
        // starts; an empty slot also triggers one. The fetch runs on InfoUpdateThread, so this
        // broadcast is not held up.
        if (hasMore) {
            new InfoUpdateThread(this, context).start();
        }

    }

    private void bindRecentApps(Context context, RemoteViews views) {
        TypedArray textIds = context.getResources().obtainTypedArray(R.array.widget_text_ids);
        TypedArray imageIds = context.getResources().obtainTypedArray(R.array.widget_image_ids);
        TypedArray containerIds = context.getResources().obtainTypedArray(R.array.widget_app_container_ids);

        PackageManager pm = context.getPackageManager();
        // Each entry maps "sn" to the label and "ssch" to the package name, which is used for both
        // the launch intent and the icon.
        List<HashMap<String, String>> recentApps = AppListDao.loadRecentAppNames(context, 8);
        // An empty list hides both app panels and shows the empty container instead.
        setPanelVisibility(views, recentApps.isEmpty());
        if (recentApps.isEmpty()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("showTab", 0);
            int id = R.id.empty_container;
            // The view id serves as the request code, keeping this PendingIntent separate from the
            // request-code-0 intents used for news and apps.
            PendingIntent pi = PendingIntent.getActivity(context, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.empty_container, pi);
        } else {
            for (int i = 0; i < recentApps.size(); i ++) {
                HashMap<String, String> app = recentApps.get(i);
                String appName = app.get("sn");
                String schema = app.get("ssch");

                // Index i in each of the three resource arrays refers to the same app cell.
                views.setTextViewText(textIds.getResourceId(i, 0), appName);
                views.setImageViewBitmap(imageIds.getResourceId(i, 0), loadAppIcon(context, schema));

                int id = containerIds.getResourceId(i, 0);
                Intent intent = pm.getLaunchIntentForPackage(schema);
                views.setViewVisibility(id, View.VISIBLE);
                // An app without a launch intent is shown but opens nothing when tapped.
                if (intent != null) {
                    PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
                    views.setOnClickPendingIntent(id, pi);
                }
            }

            // Unused cells up to index 7 become INVISIBLE rather than GONE, so they still take up
            // space and the grid keeps its shape; with 5 apps, cells 5, 6 and 7 are hidden.
            for (int i = recentApps.size(); i < 8; i ++) {
                views.setViewVisibility(containerIds.getResourceId(i, 0), View.INVISIBLE);
            }
            
            textIds.recycle();
            imageIds.recycle();
            containerIds.recycle();
        }
    }

    /**
     * Exactly one state is shown: the two panels for a non-empty list, or the empty container
     * otherwise.
     */
    private void setPanelVisibility(RemoteViews views, boolean isEmpty) {
        views.setViewVisibility(R.id.app_panel0, isEmpty ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.app_panel1, isEmpty ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.empty_container, isEmpty ? View.VISIBLE : View.GONE);
    }

    private Bitmap loadAppIcon(Context context, String schema) {
        Bitmap bitmapRst = null;
        // When peekInstance gives null, the cache is skipped and the icon comes straight from
        // PackageManager.
        BitmapCache cache = BitmapCache.peekInstance();
        if (cache != null) {
            String key = CacheUtils.hashUrl(schema);
            bitmapRst = cache.getBitmap(key);
        }

        // If the package is no longer installed, NameNotFoundException is raised, logged, and the
        // result stays null.
        if (bitmapRst == null) {
            try {
                PackageManager pm = context.getPackageManager();
                Drawable drawable = pm.getApplicationIcon(schema);
                bitmapRst = BitmapUtil.getDrawableBitmap(drawable);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bitmapRst;
    }
}
