/*
 * Stops watching a campaign: it finds the item for that campaign, marks it drop and removes it
 * from the monitor's list.
 */
package app.api.request;

import org.melrador.downloader.activity.insta_rewards.network.TaskDetailMonitor;

import app.util2.AndroidUtil;

public class MonitorRemoveTask implements Runnable {
    public final TaskDetailMonitor monitor;

    public final String campaign;

    public MonitorRemoveTask(TaskDetailMonitor monitor, String campaign) {
        this.monitor = monitor;
        this.campaign = campaign;
    }

    @Override
    public void run() {
        TaskDetailMonitor.MonitorItem item = null;
        // The scan does not stop at a match, so if several items share the campaign only the last
        // one is marked and removed.
        for (TaskDetailMonitor.MonitorItem ii : monitor.monitors) {
            if (ii.campaign.equals(this.campaign))
                item = ii;
        }
        if (item == null) {//already removed
            return;
        }
        item.status = TaskDetailMonitor.Status.drop;
        monitor.monitors.remove(item);

        AndroidUtil.logLong(String.format("Monitor OW remove item : %s", campaign), false);
    }
}
