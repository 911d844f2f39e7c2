/*
 * Opens the app detail screen when a row of the update list is tapped. It copies the row map's
 * schema, name and id into a Bundle, along with the icon bitmap currently shown in the row. It
 * adds the fid that AppListDao maps to the schema when one exists, then starts AppDetailFragment
 * through BaseFragmentActivity.
 */
package com.netease.navigation.module.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.module.detail.AppDetailFragment;
import com.netease.navigation.module.navigation.AppListDao;
import com.netease.navigation.http.BitmapUtil;

import java.util.HashMap;

class UpdateItemClickListener implements AdapterView.OnItemClickListener {

    final UpdateManageFragment fragment;

    UpdateItemClickListener(UpdateManageFragment updatemanagefragment)
    {
        fragment = updatemanagefragment;
    }
    
    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        HashMap data = (HashMap)adapterview.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        // Missing values become empty strings, so the Bundle never holds null for ssch, sn or
        // softid.
        String schema = data.get("ssch")==null?"":(data.get("ssch")).toString();
        String buttonText = ((Button)view.findViewById(R.id.manage_list_item_button)).getText().toString();
        // The row button's label is passed on only when it reads 下载中 or 安装; any other label, such
        // as 暂停 or 继续, is sent as 更新.
        bundle.putString("button_text", "下载中".equals(buttonText) || "安装".equals(buttonText) ? buttonText : "更新");
        bundle.putString("ssch", schema);
        bundle.putString("sn", data.get("sn")==null?"":(data.get("sn")).toString());
        bundle.putParcelable("sicn", BitmapUtil.getImageViewBitmap((ImageView)view.findViewById(R.id.manage_list_item_img)));
        bundle.putString("softid", data.get("sid")==null?"":(data.get("sid")).toString());
        HashMap fidMap = AppListDao.loadSchemaFidMap(fragment.mActivity, schema);
        // fid is put only when the map holds the schema; otherwise the key is absent from the
        // Bundle.
        if(fidMap != null && fidMap.containsKey(schema))
            bundle.putInt("fid", ((Integer)fidMap.get(schema)).intValue());
        BaseFragmentActivity.start(fragment.mActivity, AppDetailFragment.class.getName(), bundle);
    }
}
