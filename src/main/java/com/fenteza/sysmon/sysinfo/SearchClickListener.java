/*
 * Search button handler: shows progress, then posts refreshTask immediately, cancelling any
 * pending one, to re-filter with currentFilter.
 */
package com.fenteza.sysmon.sysinfo;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
  final PackageListFragment owner;

  SearchClickListener(PackageListFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.showProgress();
    owner.post(owner.refreshTask, true);
  }
}
