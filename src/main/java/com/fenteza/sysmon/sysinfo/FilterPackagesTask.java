/*
 * Runs on the executor thread: filters and sorts the installed packages, hands them to the UI, and
 * re-arms the timer when auto-refresh is on. Any exception is swallowed.
 */
package com.fenteza.sysmon.sysinfo;

import com.fenteza.sysmon.model.AppEntry;

import java.util.List;

class FilterPackagesTask implements Runnable {
  final PackageListFragment owner;
  private final String filter;

  FilterPackagesTask(PackageListFragment owner, String filter) {
    this.owner = owner;
    this.filter = filter;
  }

  @Override
  public void run() {
    try {
      List<AppEntry> ents = owner.filterPackages(filter);
      owner.showPackages(ents);
      if (owner.autoRefresh) {
        owner.onDataLoaded();
      }
    } catch (Exception e) {
    }
  }
}
