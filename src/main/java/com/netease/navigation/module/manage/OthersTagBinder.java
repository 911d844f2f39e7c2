/*
 * Binds the tag cell of the others grid as a count badge, claiming only the others_grid_item_tag
 * view and returning false for every other view.
 */
package com.netease.navigation.module.manage;

import android.view.View;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.adapter.ViewBinder;

class OthersTagBinder
    implements ViewBinder
{

    final OthersFragment fragment;

    OthersTagBinder(OthersFragment othersfragment)
    {
        fragment = othersfragment;
    }

    @Override
    public boolean bindView(View view, Object data)
    {
        boolean handled = false;
        switch(view.getId())
        {
        case R.id.others_grid_item_tag: 
            handled = true;
            // A null tag leaves the view as inflated; a count above zero shows it, zero or less
            // hides it.
            if(data != null)
            {
                // The tag must be an Integer, as OthersFragment.loadItems puts in, or this cast
                // throws.
                int count = ((Integer)data).intValue();
                TextView textview = (TextView)view;
                if(count > 0)
                {
                    textview.setVisibility(View.VISIBLE);
                    textview.setText(String.valueOf(count));
                } else
                {
                    textview.setVisibility(View.GONE);
                }
            }
            break;
        }
        return handled;
    }
}
