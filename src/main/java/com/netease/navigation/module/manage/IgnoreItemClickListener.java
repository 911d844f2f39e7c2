/*
 * Opens the app detail screen when a row of the ignored-updates list is tapped, passing a Bundle
 * built from the row map and the row's views. Missing ssch, sn and sid values become empty
 * strings. The icon bitmap is read from the row image. A fid is added only when AppListDao returns
 * one for the schema.
 */
package com.netease.navigation.module.manage;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.http.BitmapUtil;
import com.netease.navigation.module.detail.AppDetailFragment;
import com.netease.navigation.module.navigation.AppListDao;

import java.util.HashMap;

class IgnoreItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final UpdateIgnoreFragment fragment;

    IgnoreItemClickListener(UpdateIgnoreFragment updateignorefragment)
    {
        fragment = updateignorefragment;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        HashMap item = (HashMap)adapterview.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        String schema;
        if(item.get("ssch") == null)
            schema = "";
        else
            schema = item.get("ssch").toString();
        // The button's current label is passed on only if it equals one of the two literals
        // checked here; any other label is replaced by the third literal.
        String buttonText = ((Button)view.findViewById(R.id.manage_list_item_button)).getText().toString();
        if(!"\u4E0B\u8F7D\u4E2D".equals(buttonText) && !"\u5B89\u88C5".equals(buttonText))
            buttonText = "\u66F4\u65B0";
        bundle.putString("button_text", buttonText);
        bundle.putString("ssch", schema);
        String name;
        if(item.get("sn") == null)
            name = "";
        else
            name = item.get("sn").toString();
        bundle.putString("sn", name);
        // The icon is taken from the row's ImageView rather than from the map, so it is whatever
        // the image loader has shown in that row so far.
        Parcelable parcelable = BitmapUtil.getImageViewBitmap((ImageView)view.findViewById(R.id.manage_list_item_img));
        bundle.putParcelable("sicn", parcelable);
        String softId;
        if(item.get("sid") == null)
            softId = "";
        else
            softId = item.get("sid").toString();
        bundle.putString("softid", softId);
        HashMap fidMap = AppListDao.loadSchemaFidMap(fragment.mActivity, schema);
        // The fid is optional: without a matching key, the bundle has no fid entry at all.
        if(fidMap != null && fidMap.containsKey(schema))
            bundle.putInt("fid", ((Integer)fidMap.get(schema)).intValue());
        BaseFragmentActivity.start(fragment.mActivity, AppDetailFragment.class.getName(), bundle);
    }
}
