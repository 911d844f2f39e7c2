/*
 * Image loader for the head-image grid that rounds each fetched bitmap's corners with a 6 dp
 * radius before showing it. It styles the picture by the tag HeadViewBinder sets: "gray" gives a
 * grayscale picture on a transparent frame. Any other value gives the full-color picture on the
 * selected-item background.
 */
package com.netease.navigation.module.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.navigation.R;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.BitmapUtil;

public class HeadImageAdapter extends RemoteImageLoader {
    final AccountSelectFragment fragment;

    public HeadImageAdapter(AccountSelectFragment accountSelectFragment, Context context, Bitmap bitmap) {
        super(context, bitmap);
        fragment = accountSelectFragment;
    }

    @Override
    protected void applyBitmap(ImageView imageView, Bitmap bitmap, boolean flag) {
        // The item layout must place the ImageView directly inside a FrameLayout, or this cast
        // fails.
        FrameLayout parent = (FrameLayout) imageView.getParent();
        // The tag is read as a String, so HeadViewBinder must have tagged the view before any
        // bitmap is applied.
        if (((String) imageView.getTag(R.id.more_account_setup_head_tag)).equalsIgnoreCase("gray")) {
            // The 6 dp radius is converted to pixels for the current screen density.
            imageView.setImageBitmap(BitmapUtil.roundBitmap(BitmapUtil.toGrayscale(bitmap), AppUtil.dpToPx(fragment.mActivity, 6F)));
            if (parent != null) {
                parent.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        } else {
            imageView.setImageBitmap(BitmapUtil.roundBitmap(bitmap, AppUtil.dpToPx(fragment.mActivity, 6F)));
            if (parent != null) {
                parent.setBackgroundResource(R.drawable.account_headimage_selected_bg);
            }
        }
    }
}
