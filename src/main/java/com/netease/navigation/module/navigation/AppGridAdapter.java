/*
 * Backs a grid of apps and folders whose items are HashMaps holding keys such as "fn", "sicn",
 * "fid", "sid", "installs", "launch_time" and the two order fields. Drag editing works through
 * remove, insert, swap and merge, where one item joins another to form or grow a folder; the
 * resulting positions and placements are written through AppListDao. bindView chooses a tag,
 * background and padding for each cell depending on whether it is an app, a folder or immovable.
 * loadIcon trims the comma-separated "sicn" list before handing it to the FolderIconBitmapLoader
 * built in the constructor. An item counts as a folder when force_category is 1 or when its
 * installs or icon list contains a comma.
 */
package com.netease.navigation.module.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.netease.navigation.R;
import com.netease.navigation.base.adapter.CachedListAdapter;
import com.netease.util.cache.ImageLoader;
import com.netease.util.cache.LoadRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AppGridAdapter extends CachedListAdapter {
    /**
     * Pairs with DEFAULT_VIEW_IDS by index: the folder name goes to the text view and the icon
     * list to the image view.
     */
    public static final String[] DEFAULT_KEYS = new String[]{"fn", "sicn"};
    public static final int[] DEFAULT_VIEW_IDS = new int[]{R.id.text, R.id.image};
    private Context context;
    /**
     * Position whose cell bindView draws invisible; -1 means none. Set by insertItem and
     * setSelectedPosition.
     */
    private int selectedPosition;
    /**
     * Column count from resources; positions below it form the first row.
     */
    private int columnCount;
    private int folderPadding;
    /**
     * Copy of items taken before the first swap; stays empty until moveItem runs.
     */
    private ArrayList originalItems;

    public AppGridAdapter(Context context, List data, int resource, String[] from) {
        this(context, data, resource, from, DEFAULT_VIEW_IDS);
    }

    public AppGridAdapter(Context context, List data, int resource, String[] from, int[] to) {
        // The icon loader comes from a static helper because it is a super-constructor argument
        // and must exist before any field is set.
        super(context, data, resource, from, to, createIconLoader(context));
        this.context = context;
        selectedPosition = -1;
        columnCount = context.getResources().getInteger(R.integer.app_grid_num_columns);
        folderPadding = (int) context.getResources().getDimension(R.dimen.navigation_folder_padding);
        originalItems = new ArrayList();
    }

    private static ImageLoader createIconLoader(Context context) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_icon);
        return new FolderIconBitmapLoader(context, icon);
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the grid.
     */
    public Object removeItem(int i) {
        Object item = getItem(i);
        items.remove(i);
        return item;
    }

    /**
     * The inserted item becomes the selected position, so its cell is drawn invisible until the
     * selection changes.
     */
    public void insertItem(HashMap item, int position) {
        items.add(position, item);
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Swaps without notifying. The first call copies the current order into originalItems so that
     * saveOrder can restore it.
     */
    public void moveItem(int srcPosition, int dstPosition) {
        if (originalItems.isEmpty()) {
            originalItems.addAll(items);
        }
        Collections.swap(items, srcPosition, dstPosition);
    }

    /**
     * Sets the data back to the copy taken before the first swap, returning the grid to its
     * pre-drag order. Does nothing if no swap has happened.
     */
    public void saveOrder() {
        if (!originalItems.isEmpty()) {
            this.setData(originalItems);
        }
    }

    /**
     * Writes each movable item's index as its category order, skipping items whose stored order
     * already matches. The map is updated only when the DAO reports at least one changed row.
     */
    public void updateCategoryOrder() {
        for (int i = 0; i < items.size(); i++) {
            HashMap item = (HashMap) items.get(i);
            Integer categoryOrder = (Integer) item.get("category_order");
            if (!this.isImmovable(i) && categoryOrder != i) {
                int result = AppListDao.updateCategoryOrder(context, (Integer) item.get("fid"), i);
                if (result > 0) {
                    item.put("category_order", i);
                }
            }
        }
    }

    /**
     * Joins the "sicn" values of at most the first four items with commas, skipping Integer
     * values. Example: values a, 17, b, c, d give "a,b,c".
     */
    public String buildIconList() {
        StringBuffer buffer = new StringBuffer();
        int iconLength = items.size();
        if (iconLength > 4) {
            iconLength = 4;
        }
        for (int i = 0; i < iconLength; i++) {
            Object icon = ((HashMap) items.get(i)).get("sicn");
            if (icon instanceof Integer) {
                // do nothing
            } else {
                buffer.append(icon).append(",");
            }
        }
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    /**
     * Works like updateCategoryOrder, but writes folder order keyed by the item's "sn" instead of
     * its folder id.
     */
    public void updateFolderOrder() {
        HashMap item;
        for (int i = 0; i < items.size(); i++) {
            if (!isImmovable(i)) {
                item = (HashMap) items.get(i);
                Integer folderOrder = (Integer) item.get("folder_order");
                if (folderOrder != i) {
                    int result = AppListDao.updateFolderOrder(context, (String) item.get("sn"), i);
                    if (result > 0) {
                        item.put("folder_order", i);
                    }
                }
            }
        }
    }

    /**
     * Folds the source item into the target. The source icon joins the target's icon list, a
     * new-launch mark is carried over, the source is removed, and the placement is stored with the
     * entry count of the merged icon list.
     */
    public void mergeItems(int sourceOrder, int targetOrder) {
        HashMap sourceItem = (HashMap) items.get(sourceOrder);
        HashMap targetItem = (HashMap) items.get(targetOrder);
        Object targetIconObject = targetItem.get("sicn");
        String sourceIcon = (String) sourceItem.get("sicn");
        String targetIcon = sourceIcon;
        int length = 0;
        //if target icon is Integer, delete it and just display source icon
        if (targetIconObject instanceof Integer || TextUtils.isEmpty(String.valueOf(targetIconObject))) {
            //do nothing
        } else {
            StringBuilder sb = new StringBuilder(targetIconObject.toString());
            //delete last ',' if present.
            if (sb.length() > 0) {
                if (sb.charAt(sb.length() - 1) == ',') {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }
            //http url will be kept in last position.
            int httpUrlIndex = sb.indexOf("http://");
            if (httpUrlIndex == -1) {
                sb.insert(sb.length(), ',' + sourceIcon);
            } else {
                sb.insert(httpUrlIndex, sourceIcon + ",");
            }
            targetIcon = sb.toString();
            int j = 0;
            length = 0;
            while (j != -1) {
                j = targetIcon.indexOf(',', j + 1);
                ++length;
            }
        }
        targetItem.put("sicn", targetIcon);
        // A source whose launch_time is -1, the value that shows the new tag in bindView, raises
        // the target's new-launch count by one.
        if (((Long) sourceItem.get("launch_time")) == -1L) {
            int newLaunchs;
            if (targetItem.containsKey("newlaunchs")) {
                newLaunchs = (Integer) targetItem.get("newlaunchs");
            } else {
                newLaunchs = 0;
            }
            targetItem.put("newlaunchs", ++newLaunchs);
        }
        // Both maps are read before this removal, because removing the source shifts every later
        // position.
        items.remove(sourceOrder);
        notifyDataSetChanged();
        Object forceCategoryObj = targetItem.get("force_category");
        int forceCategory = 0;
        // A missing or non-Integer force_category counts as 0.
        if (forceCategoryObj instanceof Integer) {
            forceCategory = (Integer) forceCategoryObj;
        }
        int fid = (Integer) targetItem.get("fid");
        // For a forced category, the folder's placeholder rows are deleted before the placement is
        // updated.
        if (forceCategory == 1) AppListDao.deletePlaceholders(context, fid);
        AppListDao.updateAppPlacement(
                context,
                (String) sourceItem.get("fn"),
                fid,
                (String) targetItem.get("fn"),
                (Integer) targetItem.get("category_order"),
                forceCategory,
                length);
    }

    @Override
    protected void bindView(int position, View view) {
        // loadIcon reads the cell position back from the image view's tag, so the tag must be set
        // before super.bindView.
        ImageView iconView = (ImageView) view.findViewById(R.id.image);
        iconView.setTag(position);
        view.findViewById(R.id.text).setTag(position);
        super.bindView(position, view);

        // the padding view is shown only in the first row
        View paddingView = view.findViewById(R.id.padding_view);
        if (paddingView != null) {
            paddingView.setVisibility(position < columnCount ? View.VISIBLE : View.GONE);
        }

        // clear any leftover view animation
        if (view.getAnimation() != null) {
            view.clearAnimation();
        }

        // hide the selected item
        if (position == selectedPosition) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        // new / downloaded tag and icon background for apps and folders
        ImageView newTagView = (ImageView) view.findViewById(R.id.new_tag_image);
        // Non-folder items that are movable, or that are the recent category, get the app
        // background and a new or downloaded tag. Folders and other immovable cells take the else
        // branch.
        if ((isRecentCategory(position) || !isImmovable(position)) && !isCategory(position)) {
            HashMap item = (HashMap) items.get(position);
            Long launch_time = (Long) item.get("launch_time");
            // A launch_time of -1 shows the new tag. Otherwise an uninstalled app whose download
            // is finished shows the downloaded tag, and its no-install mask is hidden.
            if (launch_time == -1L) {
                newTagView.setVisibility(View.VISIBLE);
                newTagView.setImageResource(R.drawable.new_tag);
            } else if (!isInstalled(position) && R.string.downloaded == AppDownloadHelper.getDownloadStatus(context, (String) item.get("sid"))) {
                newTagView.setVisibility(View.VISIBLE);
                newTagView.setImageResource(R.drawable.downloaded_tag);

                View noInstallMask = view.findViewById(R.id.no_install_mask);
                if (noInstallMask != null) {
                    noInstallMask.setVisibility(View.GONE);
                }
            } else {
                newTagView.setVisibility(View.GONE);
            }
            iconView.setBackgroundResource(R.drawable.app_background_normal);
            iconView.setPadding(0, 0, 0, 0);
        } else {
            if (isImmovable(position)) {
                newTagView.setVisibility(View.GONE);
                iconView.setBackgroundDrawable(null);
                iconView.setPadding(0, 0, 0, 0);
                // Immovable non-app cells get no background and play their icon's
                // AnimationDrawable unless showFolderAddAnim is turned off.
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showFolderAddAnim", true)) {
                    Drawable iconDrawable = iconView.getDrawable();
                    if (iconDrawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) iconDrawable).start();
                    }
                }
            } else if (isCategory(position)) {
                HashMap item = (HashMap) items.get(position);
                // A folder shows the new tag while its new-launch count, raised by mergeItems, is
                // above zero.
                int newLaunches = item.containsKey("newlaunchs") ? (Integer) item.get("newlaunchs") : 0;
                if (newLaunches > 0) {
                    newTagView.setVisibility(View.VISIBLE);
                    newTagView.setImageResource(R.drawable.new_tag);
                } else {
                    newTagView.setVisibility(View.GONE);
                }
                iconView.setBackgroundResource(R.drawable.category_background_normal);
                iconView.setPadding(folderPadding, folderPadding, folderPadding, folderPadding);
            } else {
                newTagView.setVisibility(View.GONE);
                iconView.setBackgroundResource(R.drawable.category_background_normal);
                iconView.setPadding(folderPadding, folderPadding, folderPadding, folderPadding);
            }
        }
    }

    @Override
    public void loadIcon(ImageView imageView, String value) {
        if (!TextUtils.isEmpty(value)) {
            //keep at most four icons: cut the value at the fourth ','
            int target = -1;
            // Finds the fourth comma and cuts the value there. Example: "a,b,c,d,e" has its fourth
            // comma at index 7 and becomes "a,b,c,d". With four or fewer entries there is no
            // fourth comma, so the value is kept.
            for (int i = 0; i < 4; i++) {
                target = value.indexOf(',', target + 1);
                if (target == -1) break;
            }
            if (target != -1) value = value.substring(0, target);
            //drop the http icons when recommendations are hidden
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_recommend", true)) {
                int firstIndex = value.indexOf("http:");
                if (firstIndex > 0) {
                    value = value.substring(0, firstIndex - 1);
                } else if (firstIndex == 0) {
                    value = "";
                }
            }
            LoadRequest request = new LoadRequest();
            request.url = value;
            int position = (Integer) imageView.getTag();
            HashMap item = (HashMap) items.get(position);
            // Only a folder left with a single icon is marked cacheable, which makes the loader's
            // transform shrink that icon into the folder frame.
            request.cacheable = isCategory(position) && value.indexOf(',') == -1;
            imageLoader.load(request, imageView);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Checks installs first, then "sicn". When installs has no comma, "sicn" must be a non-null
     * String.
     */
    public boolean isCategory(int position) {
        boolean result = true;
        HashMap item = (HashMap) items.get(position);
        Integer forceCategory = (Integer) item.get("force_category");
        if (forceCategory == null || forceCategory != 1) {
            String installs = (String) item.get("installs");
            // installs may be null
            result = installs != null && installs.indexOf(',') != -1 ? true : ((String) item.get("sicn")).indexOf(',') != -1;
        }
        return result;
    }

    public boolean isImmovable(int position) {
        boolean result = false;
        HashMap item = (HashMap) items.get(position);
        Boolean immovable = (Boolean) item.get("immovable");
        if (immovable != null) {
            result = immovable;
        }
        return result;
    }

    public boolean isInstalled(int position) {
        boolean result = false;
        HashMap item = (HashMap) items.get(position);
        Integer install = (Integer) item.get("install");
        if (install != null && install == 1) {
            result = true;
        }
        return result;
    }

    // whether the item is the recent apps category
    public boolean isRecentCategory(int position) {
        HashMap item = (HashMap) items.get(position);
        String folderName = (String) item.get("fn");
        return context.getString(R.string.recent_category).equals(folderName);
    }

    /**
     * The result is never below 0x70000000, even when every id is lower or the grid is empty.
     */
    public int getMaxFolderId() {
        int maxFolderId = 0;
        for (int i = 0; i < items.size(); i++) {
            HashMap item = (HashMap) items.get(i);
            Integer fid = (Integer) item.get("fid");
            if (fid != null) {
                if (fid > maxFolderId) {
                    maxFolderId = fid;
                }
            }
        }
        if (maxFolderId < 0x70000000) {
            maxFolderId = 0x70000000;
        }
        return maxFolderId;
    }

    public int countMovable() {
        int result = 0;
        for (int i = 0; i < this.getCount(); i++) {
            if (!isImmovable(i)) {
                result++;
            }
        }
        return result;
    }

    /**
     * Requires a comma after index 0 and no '1' anywhere in installs. Example: "0,0" gives true;
     * "0,1" and "0" give false.
     */
    public boolean isInstallPending(int position) {
        HashMap item = (HashMap) items.get(position);
        String installs = (String) item.get("installs");
        if (TextUtils.isEmpty(installs)) return false;
        return installs.indexOf(',') > 0 && installs.indexOf('1') == -1;
    }

    // drops the first entry of the installs list
    public void dropFirstInstall(int position) {
        // Removes the first two characters, which is one entry and its comma when entries are
        // single characters. Example: "0,1" becomes "1"; a one-character list is left unchanged.
        // installs must not be null.
        HashMap item = (HashMap) items.get(position);
        String installs = (String) item.get("installs");
        if (installs.length() > 1) item.put("installs", installs.substring(2));
    }

    /**
     * The count never drops below zero, and a missing count stays missing.
     */
    public void decrementNewLaunchs(int position) {
        HashMap item = (HashMap) items.get(position);
        int newLaunchs = item.containsKey("newlaunchs") ? (Integer) item.get("newlaunchs") : 0;
        if (newLaunchs > 0) {
            newLaunchs--;
            item.put("newlaunchs", newLaunchs);
        }
    }
}
