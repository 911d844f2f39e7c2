/*
 * Click listener whose onClick does nothing, so clicks on its view are handled with no effect.
 */
package com.netease.navigation.module.main;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
  final MainActivity activity;

  EmptyClickListener(MainActivity activity) {
    this.activity = activity;
  }


  @Override
  public void onClick(View v) {

  }
}
