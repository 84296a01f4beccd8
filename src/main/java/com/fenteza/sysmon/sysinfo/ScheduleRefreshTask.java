/*
 * Queues the next refreshTask after refreshPeriod seconds, replacing any pending one. For example,
 * 30 gives 30000 ms, and 0 posts at once.
 */
package com.fenteza.sysmon.sysinfo;

class ScheduleRefreshTask implements Runnable {
  final PackageListFragment owner;

  ScheduleRefreshTask(PackageListFragment owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.postWithDelay(owner.refreshTask, owner.refreshPeriod * 1000, true);
  }
}
