/*
 * Clears all ignored entries once the user confirms, reaching IgnoreListActivity through the click
 * listener that created it.
 */
package com.fenteza.sysmon;

import com.fenteza.sysmon.util.ConfirmCallback;

class RemoveAllConfirmListener implements ConfirmCallback {
    final RemoveAllClickListener owner;

    RemoveAllConfirmListener(RemoveAllClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        owner.activity.removeAllIgnored();
    }
}
