/*
 * Adapter for UpdateManageFragment's update list. It loads row icons through the given ImageLoader
 * and attaches a ManageItemClickListener to the update and ignore buttons of each row view.
 * removeDownloadItem, called by that listener, saves an ignored version and removes the row from
 * the fragment's updateList. It then refreshes the title count and the update notification, and
 * shows a no-updates message once the list is empty.
 */
package com.netease.navigation.module.manage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.adapter.ImageListAdapter;
import com.netease.navigation.http.AppUpdateManager;
import com.netease.navigation.module.setting.UpdateNotifier;
import com.netease.util.cache.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ManageListAdapter extends ImageListAdapter {

    final UpdateManageFragment owner;
    private ImageLoader imageLoader;

    public ManageListAdapter(UpdateManageFragment pOwner, Context context, List data, int resource, String[] from,
            int[] to, ImageLoader imageLoader) {
        super(context, data, resource, from, to);
        this.owner = pOwner;
        this.imageLoader = imageLoader;
    }

    @Override
    public void loadImage(ImageView imageView, String iconUrl) {
        imageLoader.load(iconUrl, imageView);
    }

    @Override
    protected View getView(int position, View convertView, ViewGroup parent, int resourceId) {
        View view = super.getView(position, convertView, parent, resourceId);

        Button patchButton = (Button) view.findViewById(R.id.manage_list_item_button);
        Button ignoreButton = (Button) view.findViewById(R.id.manage_list_item_ignore_button);

        ManageItemClickListener itemClickListener = new ManageItemClickListener(this);

        patchButton.setOnClickListener(itemClickListener);
        ignoreButton.setOnClickListener(itemClickListener);

        return view;
    }

    /**
     * Ignores the version of the app whose scheme is sch; the two saved lists pair the scheme with
     * vsCode at the same index.
     */
    final void removeDownloadItem(String name, String sch, Long vsCode) {
        // Add App version to manage ignore list
        ArrayList ignoreSchList = new ArrayList();
        ArrayList ignoreSchVersionList = new ArrayList();
        ignoreSchList.add(sch);
        ignoreSchVersionList.add(vsCode);

        // save the ignore list
        AppUpdateManager.saveIgnoreList(owner.mActivity, ignoreSchList, ignoreSchVersionList);

        // Remove App manage list
        Iterator updateListIter = owner.updateList.iterator();
        // Removes only the first entry whose "ssch" matches sch ignoring case, through the
        // iterator so the loop can remove while it walks. With no match, the list and the adapter
        // stay unchanged.
        while (updateListIter.hasNext()) {
            HashMap item = (HashMap) updateListIter.next();
            String sysPkg = (String) (item.get("ssch") == null ? "" : item
                    .get("ssch"));
            if (sch.equalsIgnoreCase(sysPkg)) {
                updateListIter.remove();
                owner.adapter.notifyDataSetChanged();
                break;
            }
        }
        // The title is others_title_array[0] followed by the remaining count, so five updates with
        // one ignored shows the title with "(4)".
        owner.actionBarHelper.setTitle(owner.mActivity.getResources().getStringArray(R.array.others_title_array)[0] + "("
                + owner.updateList.size() + ")");
        UpdateNotifier.notifyIfEnabled(owner.mActivity);

        // We may find there is no update message here
        if (owner.updateList.size() == 0) {
            // The failure view is reused as the empty state, with both refresh buttons hidden and
            // its text replaced by no_updates.
            owner.listView.showFailed();
            owner.listView.findViewById(R.id.refresh_btn).setVisibility(View.GONE);
            owner.listView.findViewById(R.id.refresh2_btn).setVisibility(View.GONE);
            TextView promptWords = (TextView) owner.listView.findViewById(R.id.load_failed_text);
            promptWords.setText(R.string.no_updates);
        }
    }

}
