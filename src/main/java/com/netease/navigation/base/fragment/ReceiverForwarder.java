/*
 * A BroadcastReceiver that passes each received intent to its ListViewFragment's onBroadcast,
 * ignoring the context; the fragment registers it with the actions it listens for.
 */
package com.netease.navigation.base.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 用来转发广播事件
 */
class  ReceiverForwarder extends BroadcastReceiver {
    final ListViewFragment owner;

    ReceiverForwarder(ListViewFragment listViewFragment) {
        owner = listViewFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.onBroadcast(intent);
    }
}
