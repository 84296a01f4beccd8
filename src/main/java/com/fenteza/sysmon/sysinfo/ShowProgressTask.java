/*
 * Posted to the UI thread by showProgress; makes the title-bar and frame progress bars visible,
 * skipping any the layout lookup left null.
 */
package com.fenteza.sysmon.sysinfo;

import android.view.View;

class ShowProgressTask implements Runnable {
  final ProgressFragment owner;

  ShowProgressTask(ProgressFragment owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    if (owner.titleProgressBar != null) {
      owner.titleProgressBar.setVisibility(View.VISIBLE);
    }
    if (owner.progressBar != null) {
      owner.progressBar.setVisibility(View.VISIBLE);
    }
  }
}
