/*
 * Posted to the UI thread by hideProgress; hides both progress bars, skipping any the layout
 * lookup left null; INVISIBLE keeps their layout space.
 */
package com.fenteza.sysmon.sysinfo;

import android.view.View;

class HideProgressTask implements Runnable {
  final ProgressFragment owner;

  HideProgressTask(ProgressFragment owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    if (owner.titleProgressBar != null) {
      owner.titleProgressBar.setVisibility(View.INVISIBLE);
    }
    if (owner.progressBar != null) {
      owner.progressBar.setVisibility(View.INVISIBLE);
    }
  }
}
