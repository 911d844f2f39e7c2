/*
 * List adapter that mixes section-title rows and content rows in one list. A row map holding
 * "FinalPage_List_Title_Key" is drawn as a title with the content part hidden. Any other row shows
 * the content part and is filled by the base class's bindImage, whose image loads go to the
 * RemoteImageLoader given at construction.
 */
package com.netease.navigation.module.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.adapter.ImageListAdapter;
import com.netease.navigation.base.image.RemoteImageLoader;

import java.util.List;
import java.util.Map;

public class FinalPageListAdapter extends ImageListAdapter {
    private RemoteImageLoader imageLoader;

    public FinalPageListAdapter(Context context, List data, int resource, String[] keys, int[] ids, RemoteImageLoader loader) {
        super(context, data, resource, keys, ids);
        imageLoader = loader;
    }

    @Override
    public void loadImage(ImageView view, String url) {
        imageLoader.load(url, view);
    }

    /**
     * Both parts' visibility is set on every call because a recycled convertView may last have
     * shown the other kind of row. The same layoutId serves both kinds, so it must contain the
     * title and the content views.
     */
    @Override
    protected View getView(int position, View convertView, ViewGroup parent, int layoutId) {
        Map item = (Map) data.get(position);
        Object title = item.get("FinalPage_List_Title_Key");
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layoutId, parent, false);
        }
        RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.final_comment_title_layout);
        TextView titleText = (TextView) view.findViewById(R.id.final_comment_title);
        RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.final_content_layout);
        if (title != null) {
            contentLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setText(title.toString());
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            bindImage(position, view);
        }
        return view;
    }
}
