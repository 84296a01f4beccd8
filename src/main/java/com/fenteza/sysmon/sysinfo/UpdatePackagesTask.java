/*
 * Runs on the UI thread and copies a filtered result into the fragment's packages list in place,
 * then notifies the adapter.
 */
package com.fenteza.sysmon.sysinfo;

import com.fenteza.sysmon.model.AppEntry;

import java.util.List;

class UpdatePackagesTask implements Runnable {
  final PackageListFragment owner;
  private final List<AppEntry> packages;

  UpdatePackagesTask(PackageListFragment owner, List<AppEntry> packages) {
    this.owner = owner;
    this.packages = packages;
  }

  @Override
  public void run() {
    try {
      if (packages != null) {
        owner.packages.clear();
        owner.packages.addAll(packages);
        packages.clear();
        owner.adapter.notifyDataSetChanged();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      // Runs even when the copy fails or packages is null, so the progress shown by filterPackages
      // is always hidden.
      owner.hideProgress();
    }
  }
}
