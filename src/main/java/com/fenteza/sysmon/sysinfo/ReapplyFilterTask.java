/*
 * Re-filters using whatever currentFilter holds when the task runs, not when it was built.
 */
package com.fenteza.sysmon.sysinfo;

class ReapplyFilterTask implements Runnable {
  final PackageListFragment owner;

  ReapplyFilterTask(PackageListFragment owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.applyFilter(owner.currentFilter);
  }
}
