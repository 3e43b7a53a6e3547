/*
 * Polls offer wall task state for each watched bundle until the monitor is stopped or its list is
 * empty. Each round posts a pass to the monitor's worker. The pass removes dropped items, requests
 * status for waiting items and marks them monitor, and the loop then waits for responses before
 * the next round. TaskResponseCallback reports each response through monitor.updateState, and the
 * resulting status decides whether a later round requests that item again.
 */
package app.api.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.network.TaskDetailMonitor;

import app.util2.AndroidUtil;
import app.config.model.ConfigData;
import lib.timing.sdk.util.store.KeyValueStore;

public class MonitorLoopTask implements Runnable {
    public final TaskDetailMonitor monitor;

    public MonitorLoopTask(TaskDetailMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        while (true) {
            if (!monitor.active || monitor.monitors.size() <= 0) {
                break;
            }

            monitor.worker.execute(new Runnable() {
                @Override
                public void run() {
                    TaskDetailMonitor thiz = monitor;
                    // The pass iterates a copy, so removing dropped items from the shared list
                    // does not disturb the iteration.
                    ArrayList<TaskDetailMonitor.MonitorItem> copy = new ArrayList<TaskDetailMonitor.MonitorItem>();
                    copy.addAll(thiz.monitors);
                    Iterator<TaskDetailMonitor.MonitorItem> iterator = copy.iterator();
                    while (iterator.hasNext()) {
                        TaskDetailMonitor.MonitorItem item = iterator.next();
                        if (item.status == TaskDetailMonitor.Status.drop) {
                            thiz.monitors.remove(item);
                        } else if (item.status == TaskDetailMonitor.Status.wait) { //only perform wait buunle
                            AndroidUtil.logLong(String.format("Monitor OW begin for bundle:%s compaign:%s state:%s", item.bundle, item.campaign, item.state), false);
                            String channel = item.campaign;
                            OWTask.OWStage.State state = item.state;
                            String bundle = item.bundle;

                            ConfigData config = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
                            // Without a Config object no request is sent, and the item stays
                            // waiting for the next pass.
                            if (config != null) {
                                String appId = config.app.appId;
                                // Only this bundle is requested. The callback is built with the
                                // bundle in its channel slot and the item's campaign in its
                                // campaign slot.
                                ApiRequests.getInstance().requestOwList(appId, Arrays.asList(bundle), channel, new TaskResponseCallback(thiz, bundle, channel, state));

                                // Marking the item monitor keeps the next round from sending a
                                // second request while this one is pending.
                                item.status = TaskDetailMonitor.Status.monitor;
                            }
                        }
                    }
                    if (thiz.monitors.size() <= 0) { //end loop thread when all bundles already get ow tasks
                        thiz.active = false;
                    }
                }
            });

            // Waits in 500 ms steps until the monitor stops, the list empties or 21 sleeps (about
            // 10.5 seconds) have passed. Because i is checked before it is incremented, the break
            // comes when i reaches 21.
            int i = 0;
            while (true) {//wait the request slow done
                if (!monitor.active || i > 20 || monitor.monitors.size() <= 0) {
                    break;
                }
                i++;

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Clearing active on exit lets the next MonitorAddTask start a new loop.
        monitor.active = false;
        AndroidUtil.logLong("Monitor OW thread exit", false);
    }

}
