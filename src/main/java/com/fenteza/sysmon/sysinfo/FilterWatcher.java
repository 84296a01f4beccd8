/*
 * Text watcher for the package list's search box. Only the after-change callback acts, so each
 * edit gives one refresh carrying the complete text.
 */
package com.fenteza.sysmon.sysinfo;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Makes the typed text the package filter and replaces any pending refresh with an immediate one.
 */
class FilterWatcher implements TextWatcher {
  final PackageListFragment owner;

  FilterWatcher(PackageListFragment owner) {
    this.owner = owner;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // The filter is set before the post, so the refresh that runs sees the new text.
    owner.currentFilter = s.toString();
    owner.post(owner.refreshTask, true);
  }
}
