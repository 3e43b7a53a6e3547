/*
 * Keeps a list of monitored offer-wall campaigns and updates their status and stage state inside
 * tasks handed to the shared worker. When a campaign's state really changes and a non-null object
 * is passed, the new state is forwarded to the offer-wall task manager.
 */
package org.melrador.downloader.activity.insta_rewards.network;

import app.offerwall.task.OfferWallTaskManager;
import app.util2.AndroidUtil;
import app.util.concurrent.SerialExecutor;

import java.util.ArrayList;
import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

public class TaskDetailMonitor {
    public static TaskDetailMonitor instance;
    public List<MonitorItem> monitors = new ArrayList<>();
    public boolean active;
    public SerialExecutor worker = new SerialExecutor();

    /**
     * One campaign and bundle pair with its last known stage state; its status starts as wait
     * until updateState changes it.
     */
    public static class MonitorItem {
        public String campaign;
        public String bundle;
        public OWTask.OWStage.State state;
        public Status status = Status.wait;

        public MonitorItem(String campaign, String bundle, OWTask.OWStage.State state) {
            this.campaign = campaign;
            this.bundle = bundle;
            this.state = state;
        }
    }

    public enum Status {
        wait,
        monitor,
        drop,
    }

    // Updates the first monitor of the campaign on the worker; reports a changed state to the task manager
    public void updateState (String campaign, final OWTask.OWStage.State newState, Status status, Object o) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Only the first item whose campaign matches is updated, because the return ends
                // the loop; later duplicates stay untouched, and no match changes nothing and
                // reports nothing.
                for (MonitorItem m:monitors) {
                    if (m.campaign.equals(campaign)) {
                        m.status = status;
                        // The change is measured before state is overwritten; o is only tested for
                        // null, so passing null updates the item without notifying the task
                        // manager.
                        boolean changed = ! m.state.equals(newState);
                        m.state = newState;
                        AndroidUtil.logLong(String.format("Monitor OW end for bundle:%s compaign:%s state:%s", m.bundle, m.campaign, m.state), false);
                        if (changed && (o != null)) {
                            OfferWallTaskManager.getInstance().updateTaskState(m.bundle, m.campaign, newState);
                        }
                        return;
                    }
                }
            }
        });
    }
    
}
