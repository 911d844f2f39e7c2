/*
 * Timer task that advances a progress bar by 10 on each run.
 */
package com.netease.navigation.module.main;

import android.widget.ProgressBar;

import java.util.TimerTask;

class ProgressIncrementTask extends TimerTask {
  final MainActivity activity;
  final ProgressBar progressBar;


  ProgressIncrementTask(MainActivity activity, ProgressBar progressBar) {
    this.activity = activity;
    this.progressBar = progressBar;
  }

  @Override
  public void run() {
    int pro = progressBar.getProgress();
    pro += 10;
    // Caps below 100: from 90 the sum is 100, so the bar stays at 90.
    if (pro < 100) {
      progressBar.setProgress(pro);
    }
  }
}
