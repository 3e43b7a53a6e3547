/*
 * Adds a campaign and bundle pair to a TaskDetailMonitor's watch list, then starts the polling
 * loop in the background if it is not already running.
 */
package app.api.request;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.network.TaskDetailMonitor;

import app.util2.AndroidUtil;

public class MonitorAddTask implements Runnable {
    public final TaskDetailMonitor monitor;

    public final String campaign;

    public final String bundle;

    public final OWTask.OWStage.State state;


    public MonitorAddTask(TaskDetailMonitor monitor, String campaign, String bundle, OWTask.OWStage.State state) {
        this.monitor = monitor;
        this.campaign = campaign;
        this.bundle = bundle;
        this.state = state;
    }

    @Override
    public void run() {
        TaskDetailMonitor.MonitorItem monitorItem = new TaskDetailMonitor.MonitorItem(campaign, bundle, state);
        // Only a matching item in drop status stops the add: that item is set back to wait and
        // reused. A match in any other status still lets the new item be appended alongside it.
        for (TaskDetailMonitor.MonitorItem item : monitor.monitors) { //check duplicate item
            boolean sameItem = false;
            if (item != null && item.campaign.equals(monitorItem.campaign) && item.bundle.equals(monitorItem.bundle))
                sameItem = true;

            if (sameItem && item.status == TaskDetailMonitor.Status.drop) { //drop item: set to wait
                item.status = TaskDetailMonitor.Status.wait;
                monitorItem = null;
                break;
            }
        }
        if (monitorItem != null) {
            monitor.monitors.add(monitorItem);
        }

        // Setting active here, before the loop task runs, makes later adds see the loop as running
        // so they do not start another one.
        if (!monitor.active) { //if stoped : start it
            monitor.active = true;
            AndroidUtil.runInBackground(new MonitorLoopTask(monitor));
        }
    }

}
