/*
 * Connects a ListViewFragment to its pull-refresh view. It redraws the header's arrow, spinner,
 * text and refresh time as the pull state changes, and reports whether the network is up. When a
 * pull ends, it restores the load-more footer if the list qualifies and reloads page 0 through
 * refresh.
 */
package com.netease.navigation.base.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.view.PullRefreshListener;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.http.RefreshTimeUtil;

class  PullListener implements PullRefreshListener {
    final ListViewFragment owner;

    PullListener(ListViewFragment listViewFragment) {
        owner = listViewFragment;
    }

    @Override
    public void updateHeader(String page, View header, int headerState, int state) {
        Activity activity = owner.mActivity;
        TextView indicator = (TextView) header.findViewById(R.id.indicator_text);
        View arrow = header.findViewById(R.id.indicator_arraw);
        View progress = header.findViewById(R.id.refreshing_pb);
        // Only headerState 0 refreshes the time text, read under the page key.
        if (headerState == 0) {// refresh time
            TextView refreshTime = (TextView) header.findViewById(R.id.refresh_time);
            refreshTime.setText(RefreshTimeUtil.getRefreshTimeText(activity, page));
        }
        switch (state) {
            case 1:// up to down
                arrow.setVisibility(View.VISIBLE);
                progress.setVisibility(View.INVISIBLE);
                arrow.setEnabled(true);

                // The arrow animates only when the previous header state was 2, so it plays once
                // on the change rather than on every update.
                if (headerState == 2) {
                    Animation anim = AnimationUtils.loadAnimation(
                            activity, R.anim.base_pull_list_msg_indicator_anim);
                    arrow.startAnimation(anim);
                }
                indicator.setText(R.string.base_pull_list_pull);
                break;
            case 2:// down to up
                arrow.setVisibility(View.VISIBLE);
                progress.setVisibility(View.INVISIBLE);
                arrow.setEnabled(false);
                // Likewise, this animates only when coming from header state 1.
                if (headerState == 1) {
                    Animation anim = AnimationUtils.loadAnimation(
                            activity, R.anim.base_pull_list_msg_indicator_anim);
                    arrow.startAnimation(anim);
                }
                indicator.setText(R.string.base_pull_list_release);
                break;
            case 3:// loading
                arrow.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.VISIBLE);
                // Any arrow animation is cleared before the spinner takes over.
                arrow.clearAnimation();
                indicator.setText(R.string.base_pull_list_refreshing);
                break;
        }
    }

    @Override
    public boolean isConnected(String page) {
        FragmentActivity activity = owner.getActivity();
        // Returns false when the fragment is detached and getActivity returns null, as well as
        // when the network is down.
        return activity != null && NetworkUtils.isNetworkAvailable(activity);
    }

    @Override
    public void onLoadEnd(String page) {
        int limit = owner.getPageLimit();
        // Re-adds the footer that an empty page 1 removed, when there is no limit or the adapter
        // holds at least limit items. With limit 20, 20 items qualify (20 > 19) and 19 do not. The
        // hasMore check keeps a second footer from being added; a list set up without one gets none.
        if (owner.hasMore == false && owner.footerView != null
                && (limit == -1 || owner.adapter.getCount() > limit - 1)) {
            owner.hasMore = true;
            owner.innerListView.addFooterView(owner.footerView, null, false);
        }
        // Every pull end reloads page 0, whether or not the footer was restored.
        owner.refresh();
    }
}
