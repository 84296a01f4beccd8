/*
 * Clears tasks on a background thread. It takes a Context and optional Integer flags, builds the
 * clearing message and hands it to the service. It then broadcasts the auto-close refresh, which
 * MainReceiver turns into a title update.
 */
package com.fenteza.sysmon;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.fenteza.sysmon.util.Preferences;
import com.fenteza.sysmon.util.SysMonController;
import com.fenteza.sysmon.util.SystemInfo;

class BackgroundUpdateTask extends AsyncTask<Object, Object, Object> {
    final SysMonBroadcastReceiver receiver;
    BackgroundUpdateTask(SysMonBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The lock is held for the whole run, so this cannot overlap other code synchronized on
        // SysMonBroadcastReceiver.lock.
        synchronized (SysMonBroadcastReceiver.lock) {
            if (params[0] instanceof Context) {
                Context ctx = (Context) params[0];
                int flags = 0;
                // Flags default to 0 when only the Context is passed.
                if (params.length >= 2) { flags = (Integer) params[1]; }
                boolean showMessage = Preferences.isShowClearingResults(ctx);
                SysMonController.sendMessageToService(
                        ctx,
                        SysMonController.clearTasksAndBuildMessage((Context) params[0], flags, showMessage),
                        flags,
                        showMessage
                );
                ctx.sendBroadcast(new Intent(SystemInfo.ACTION_AUTOCLOSE_REFRESH_UI));
            }
        }
        return null;
    }
}
