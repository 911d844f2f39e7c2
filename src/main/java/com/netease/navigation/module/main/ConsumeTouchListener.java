/*
 * Touch listener that returns true for every event, so the view it is set on consumes each touch
 * it receives instead of passing it on.
 */
package com.netease.navigation.module.main;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
  final MainActivity activity;

  ConsumeTouchListener(MainActivity activity) {
    this.activity = activity;
  }


  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return true;
  }
}
