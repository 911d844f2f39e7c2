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

/**
 * Opens the detail screen for an ignored update, passing name, schema, icon bitmap, soft id and,
 * when known, fid.
 */
class IgnoreItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final UpdateIgnoreFragment fragment;

    IgnoreItemClickListener(UpdateIgnoreFragment updateignorefragment)
    {
        fragment = updateignorefragment;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        HashMap hashmap = (HashMap)adapterview.getItemAtPosition(i);
        Bundle bundle = new Bundle();
        String s;
        // Missing values become "" so the bundle never holds null strings.
        if(hashmap.get("ssch") == null)
            s = "";
        else
            s = hashmap.get("ssch").toString();
        String s1 = ((Button)view.findViewById(R.id.manage_list_item_button)).getText().toString();
        // The button text is passed on only when it matches one of two labels; any other text is
        // replaced with a fixed label.
        if(!"\u4E0B\u8F7D\u4E2D".equals(s1) && !"\u5B89\u88C5".equals(s1))
            s1 = "\u66F4\u65B0";
        bundle.putString("button_text", s1);
        bundle.putString("ssch", s);
        String s2;
        if(hashmap.get("sn") == null)
            s2 = "";
        else
            s2 = hashmap.get("sn").toString();
        bundle.putString("sn", s2);
        Parcelable parcelable = BitmapUtil.getImageViewBitmap((ImageView)view.findViewById(R.id.manage_list_item_img));
        bundle.putParcelable("sicn", parcelable);
        String s3;
        if(hashmap.get("sid") == null)
            s3 = "";
        else
            s3 = hashmap.get("sid").toString();
        bundle.putString("softid", s3);
        // fid is put only when the schema is found in the loaded map; otherwise the key is absent
        // from the bundle.
        HashMap hashmap1 = AppListDao.loadSchemaFidMap(fragment.mActivity, s);
        if(hashmap1 != null && hashmap1.containsKey(s))
            bundle.putInt("fid", ((Integer)hashmap1.get(s)).intValue());
        BaseFragmentActivity.start(fragment.mActivity, AppDetailFragment.class.getName(), bundle);
    }
}
