/*
 * Shows one process's details and the actions for it. onCreate reads a ProcessInfo from the
 * launching intent, fills the header views and buttons, and builds the info rows into a list. It
 * then registers TaskInfoReceiver so the screen closes if that package is removed. onClick runs
 * the chosen action through ProcessHelper and IgnoreList, and closes the screen after ending the
 * task or changing the ignore list.
 */
package com.fenteza.sysmon;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenteza.sysmon.adapters.BaseListAdapter;
import com.fenteza.sysmon.adapters.TaskInfoAdapter;
import com.fenteza.sysmon.model.ListRow;
import com.fenteza.sysmon.model.ProcessInfo;
import com.fenteza.sysmon.ui.ButtonWithImage;
import com.fenteza.sysmon.util.IgnoreList;
import com.fenteza.sysmon.util.ProcessHelper;
import com.fenteza.sysmon.util.SystemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in onCreate. TaskInfoReceiver reads packageName from it, so it must be non-null
     * before the receiver is registered.
     */
    ProcessInfo processInfo = null;
    private TextView packageNameView = null;
    private TextView processNameView = null;
    private ButtonWithImage endTaskButton = null;
    private ButtonWithImage ignoreListButton = null;
    private ButtonWithImage switchToButton = null;
    private ButtonWithImage detailsButton = null;
    private ListView taskListView = null;
    private List<ListRow> infoItems = null;
    private BaseListAdapter infoAdapter = null;
    private ImageView iconView = null;
    /**
     * Created along with the activity. onCreate sets it to null when there is no ProcessInfo, and
     * the null checks in register and unregister then skip both calls, since unregistering a
     * receiver that was never registered throws IllegalArgumentException.
     */
    private BroadcastReceiver taskReceiver = new TaskInfoReceiver(this);

    private void registerTaskReceiver() {
        if (taskReceiver != null) {
            registerReceiver(taskReceiver, new IntentFilter(SystemInfo.ACTION_PACKAGE_REMOVED));
        }
    }

    private void unregisterTaskReceiver() {
        if (taskReceiver != null) {
            unregisterReceiver(taskReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterTaskReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // This is null when there are no extras, the key is absent, or the value is not a
        // ProcessInfo. The screen then closes without registering its receiver.
        processInfo = getProcessInfoFromIntent();
        // Nulling the receiver stops onDestroy, which still runs after finish, from unregistering
        // it.
        if (processInfo == null) { taskReceiver = null; finish(); return; }
        setContentView(R.layout.task_info_activity);

        packageNameView = (TextView) findViewById(R.id.packageName);
        processNameView = (TextView) findViewById(R.id.processName);
        taskListView = (ListView) findViewById(R.id.task_info);

        packageNameView.setText(processInfo.packageName);
        int color = ProcessHelper.getTaskColor(this, processInfo);
        processNameView.setTextColor(color);
        processNameView.setText(processInfo.name);

        // Application icon
        iconView = (ImageView) findViewById(R.id.icon);
        Drawable appIcon = ProcessHelper.getAppIcon(this, processInfo.packageName);
        if (appIcon != null) {
            iconView.setBackgroundDrawable(appIcon);
        }

        endTaskButton = (ButtonWithImage) findViewById(R.id.endTaskBtn);
        ignoreListButton = (ButtonWithImage) findViewById(R.id.ignoreListBtn);
        switchToButton = (ButtonWithImage) findViewById(R.id.switchToBtn);
        detailsButton = (ButtonWithImage) findViewById(R.id.detailsBtn);

        // isSystem drives three things that must agree: this label and icon, the removeIgnored or
        // addIgnored choice in onClick, and the yes or no ignore-list row in buildInfoItems. When
        // true, the button offers removal.
        if (processInfo.isSystem) {
            ignoreListButton.setLabel(getString(R.string.processlist_menu_removefromignorelist_title));
            ignoreListButton.setIconResource(R.drawable.ic_ignore_list_remove);
        } else {
            ignoreListButton.setLabel(getString(R.string.processlist_menu_addignorelist_title));
            ignoreListButton.setIconResource(R.drawable.ic_ignore_list_add);
        }

        // The activity is the one listener for all four buttons; onClick tells them apart by view
        // id.
        endTaskButton.setOnClickListener(this);
        ignoreListButton.setOnClickListener(this);
        switchToButton.setOnClickListener(this);
        detailsButton.setOnClickListener(this);

        infoItems = buildInfoItems(processInfo);
        infoAdapter = new TaskInfoAdapter(this, infoItems);

        taskListView.setAdapter(infoAdapter);

        // Registered last, once processInfo is known to be non-null, because the receiver
        // dereferences it on every package-removed broadcast.
        registerTaskReceiver();
    }

    @Override
    public void onClick(View view) {
        // Ending the task and changing the ignore list close this screen, while switching to the
        // task and opening settings leave it open. Ids not listed fall through with no effect.
        switch (view.getId()) {
            case R.id.endTaskBtn: {
                ProcessHelper.killProcess(this, processInfo.packageName);
                finish();
                break;
            }
            case R.id.ignoreListBtn: {
                // Toggles membership using the same isSystem flag that labeled the button, then
                // opens the ignore list screen.
                if (processInfo.isSystem) {
                    IgnoreList.removeIgnored(this, processInfo.packageName);
                } else {
                    IgnoreList.addIgnored(this, processInfo.packageName);
                }
                ProcessHelper.openIgnoreList(this);
                finish();
                break;
            }
            case R.id.switchToBtn: {
                ProcessHelper.switchToTask(this, processInfo.packageName);
                break;
            }
            case R.id.detailsBtn: {
                ProcessHelper.openAppSettings(this, processInfo.packageName);
                break;
            }
        }
    }

    /**
     * Reads the ProcessInfo stored under ProcessHelper.TASK_EXTRA_KEY; the instanceof test also
     * rejects a stored null.
     */
    private ProcessInfo getProcessInfoFromIntent() {
        ProcessInfo retInfo = null;

        Bundle data = getIntent().getExtras();
        if (data != null && data.containsKey(ProcessHelper.TASK_EXTRA_KEY)) {
            Serializable param = data.getSerializable(ProcessHelper.TASK_EXTRA_KEY);
            if (param instanceof ProcessInfo) {
                retInfo = (ProcessInfo) param;
            }
        }

        return retInfo;
    }

    /**
     * Builds rows in a fixed order. A header, pid, ignore-list yes or no, and status are always
     * added. Version name and version code follow only when non-empty, and CPU and memory only
     * when showDetails is set. A permissions header and its rows come last, only when that list is
     * non-empty. The list therefore has at least four rows, the header included.
     */
    private List<ListRow> buildInfoItems(ProcessInfo pInfo) {
        // Create list of items
        List<ListRow> rows = new ArrayList<ListRow>();
        rows.add(new ListRow(getString(R.string.task_info_title), ListRow.TYPE_HEADER));
        // Each label gets a colon appended, and pid + "" turns the number into text, so pid 1234
        // shows as 1234.
        rows.add(new ListRow(getString(R.string.task_info_pid_str) + ":", pInfo.pid + "", ListRow.TYPE_ITEM));
        rows.add(new ListRow(getString(R.string.task_info_ignorelist_str) + ":", pInfo.isSystem ? getString(R.string.yes_str) : getString(R.string.no_str), ListRow.TYPE_ITEM));
        rows.add(new ListRow(getString(R.string.task_info_status_str) + ":", ProcessHelper.getImportanceText(this, pInfo.importance), ListRow.TYPE_ITEM));
        String verName = ProcessHelper.getVersionName(this, pInfo.packageName);
        if (!TextUtils.isEmpty(verName)) {
            rows.add(new ListRow(getString(R.string.task_info_version_str) + ":", verName, ListRow.TYPE_ITEM));
        }
        String verCode = ProcessHelper.getVersionCode(this, pInfo.packageName);
        if (!TextUtils.isEmpty(verCode)) {
            rows.add(new ListRow(getString(R.string.task_info_version_code_str) + ":", verCode, ListRow.TYPE_ITEM));
        }

        if (pInfo.showDetails) {
            // Units are appended as text: cpuUsage 12 shows as 12%, and memUsage is followed by
            // the megabytes string.
            rows.add(new ListRow(getString(R.string.task_info_cpu_usage_str) + ":", pInfo.cpuUsage + "%", ListRow.TYPE_ITEM));
            rows.add(new ListRow(getString(R.string.task_info_mem_usage_str) + ":", pInfo.memUsage + getString(R.string.megabytes_str), ListRow.TYPE_ITEM));
        }

        List<ListRow> perms = ProcessHelper.getRequestedPermissions(this, pInfo.packageName);
        if (perms != null && perms.size() > 0) {
            rows.add(new ListRow(getString(R.string.permissions_title), null, ListRow.TYPE_HEADER));
            rows.addAll(perms);
        }

        return rows;
    }

}
