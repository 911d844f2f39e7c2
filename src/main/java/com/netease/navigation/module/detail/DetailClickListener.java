/*
 * Opens the app's info popup when the detail header is tapped, unless the popup is null or already
 * showing. The fragment's blur overlay then fades in over 200 ms.
 */
package com.netease.navigation.module.detail;

import android.view.View;
import android.view.animation.AlphaAnimation;

class DetailClickListener implements View.OnClickListener {
    final AppDetailFragment owner;

    DetailClickListener(AppDetailFragment detailFragment) {
        owner = detailFragment;
    }

    @Override
    public void onClick(View view) {
        if (owner.infoPopup != null
                && !owner.infoPopup.isShowing()) {
            owner.infoPopup.show(owner.getView());
        }

        // The fade runs even when the popup was already showing or not yet built.
        AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
        anim.setDuration(200L);
        owner.blurBackground.setVisibility(View.VISIBLE);
        owner.blurBackground.startAnimation(anim);
    }
}
