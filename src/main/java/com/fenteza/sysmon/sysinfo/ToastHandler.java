/*
 * Turns messages into long toasts about memory clearing, choosing the text by message.what. Code 1
 * gives the plain result, 2 adds a status line and the next scheduled run, and 3 adds a screen-off
 * clear line. Every case reads the memory figure from "MemFree" and the killed count from
 * "task_del" in the message's bundle and builds an HTML string shown through Html.fromHtml. Other
 * codes produce no toast, and the bundle is cleared at the end either way.
 */
package com.fenteza.sysmon.sysinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.widget.Toast;

import com.fenteza.sysmon.MainApp;
import com.fenteza.sysmon.R;

public class ToastHandler extends Handler {

    @Override
    public void handleMessage(final Message message) {

        if (message != null) {

            final Bundle data = message.getData();

            // Messages without a bundle are ignored.
            if (data != null) {

                Toast toast = null;

                switch (message.what) {

                case 1:

                	// A missing "MemFree" reads as 0.0, and a missing "task_del" as 0.
                	double memorySize = data.getDouble("MemFree");

                    final int killedTasks = data.getInt("task_del", 0);

                    // The MainApp instance serves as both the toast context and the source of
                    // every string. Example: task_del 3 and MemFree 524288 give the bold str1
                    // text, then ", 3 " and str2, then the bold free-memory label, ": ",
                    // 524288/1024 = 512 formatted with the shared grouped two-decimal format, and
                    // the megabytes string.
                    toast = Toast.makeText(
                            MainApp.getInstance(),
                            Html.fromHtml(new StringBuilder()
                                    .append("<b>")
                                    .append(MainApp.getInstance().getString(
                                            R.string.systemtools_memclear_thread_info_str1))
                                    .append("</b>")
                                    .append(", ")
                                    .append(killedTasks)
                                    .append(" ")
                                    .append(MainApp
                                            .getInstance()
                                            .getString(
                                                    R.string.systemtools_memclear_thread_info_str2))
                                    .append("<br> <b>")
                                    .append(MainApp.getInstance().getString(
                                            R.string.notification_mem_free_str))
                                    .append("</b>")
                                    .append(": ")
                                    .append(MonitorService.GROUPED_TWO_DECIMAL_FORMAT
                                            .format(memorySize / 1024))
                                    .append(MainApp.getInstance().getString(
                                            R.string.megabytes_str)).toString()),
                            Toast.LENGTH_LONG);

                    break;

                case 2:

                	// memorySize was declared in case 1 and is in scope here, but Java does not
                	// treat it as assigned in this case, so it is read again.
                	memorySize = data.getDouble("MemFree");

                    final int killedTasksAuto = data.getInt("task_del", 0);

                    // The containsKey check yields an empty string when "next_run" is absent, so
                    // the toast never shows the text null.
                    final String nextScheduled = data
                            .containsKey("next_run") ? data
                            .getString("next_run") : "";

                    toast = Toast.makeText(
                            MainApp.getInstance(),
                            Html.fromHtml(new StringBuilder()
                                    .append("<i>")
                                    .append(MainApp.getInstance().getString(
                                            R.string.titlebar_autokill_status))
                                    .append("</i>").append("<br>")
                                    .append("<b>")
                                    .append(MainApp.getInstance().getString(
                                            R.string.next_autoclose))
                                    .append("</b>").append(": ")
                                    .append(nextScheduled).append("<br>")
                                    .append("<b>")
                                    .append(MainApp
                                            .getInstance()
                                            .getString(
                                                    R.string.systemtools_memclear_thread_info_str1))
                                    .append("</b>")
                                    .append(", ")
                                    .append(killedTasksAuto)
                                    .append(" ")
                                    .append(MainApp
                                            .getInstance()
                                            .getString(
                                                    R.string.systemtools_memclear_thread_info_str2))
                                    .append("<br> <b>")
                                    .append(MainApp.getInstance().getString(
                                            R.string.notification_mem_free_str))
                                    .append("</b>")
                                    .append(": ")
                                    .append(MonitorService.GROUPED_TWO_DECIMAL_FORMAT
                                            .format(memorySize / 1024))
                                    .append(MainApp.getInstance().getString(
                                            R.string.megabytes_str)).toString()),
                            Toast.LENGTH_LONG);

                    break;

                case 3:

                	// Reads the memory figure again for the same scoping reason as case 2.
                	memorySize = data.getDouble("MemFree");

                    final int killedTasksScreenOff = data.getInt("task_del", 0);

                    toast = Toast.makeText(
                            MainApp.getInstance(),
                            Html.fromHtml(new StringBuilder()
                                    .append("<i>")
                                    .append(MainApp.getInstance().getString(
                                            R.string.screen_off_clear_toast))
                                    .append("</i>").
                                    		append("<br>")
                                    .append("<b>")
                                    .append(MainApp
                                            .getInstance()
                                            .getString(
                                                    R.string.systemtools_memclear_thread_info_str1))
                                    .append("</b>")
                                    .append(", ")
                                    .append(killedTasksScreenOff)
                                    .append(" ")
                                    .append(MainApp
                                            .getInstance()
                                            .getString(
                                                    R.string.systemtools_memclear_thread_info_str2))
                                    .append("<br> <b>")
                                    .append(MainApp.getInstance().getString(
                                            R.string.notification_mem_free_str))
                                    .append("</b>")
                                    .append(": ")
                                    .append(MonitorService.GROUPED_TWO_DECIMAL_FORMAT
                                            .format(memorySize / 1024))
                                    .append(MainApp.getInstance().getString(
                                            R.string.megabytes_str)).toString()),
                            Toast.LENGTH_LONG);

                    break;

                }

                // toast is still null for any code other than 1, 2 or 3.
                if (toast != null) {

                    // Anchored to the bottom with a 50 pixel vertical offset.
                    toast.setGravity(Gravity.BOTTOM, 0, 50);

                    toast.show();
                }

                // The message's bundle is emptied whether or not a toast was shown.
                data.clear();

            }
        }

    }

}
