/*
 * Gathers every task whose param code is OfferWall from all channels in tasksByChannel, without
 * removing duplicates, and passes the list to the callback with a null error; an empty manager
 * yields an empty list.
 */
package app.offerwall.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

public class OfferWallTaskCollector implements Runnable {

    public final OfferWallTaskManager manager;
    public final OfferWallTaskManager.TaskCallback callback;

    public OfferWallTaskCollector(OfferWallTaskManager manager, OfferWallTaskManager.TaskCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<OWTask> tasks = new ArrayList<>();
        Set<String> channels = manager.tasksByChannel.keySet();
        for (String c : channels) {
            List<OWTask> taskList = manager.tasksByChannel.get(c);
            for (OWTask owTask : taskList) {
                // A task held in two channels is added twice.
                if (owTask.getParam().code == OWTask.Code.OfferWall) {
                    tasks.add(owTask);
                }
            }
        }

        if (callback != null) {
            callback.onResult(tasks, null);
        }
    }
}
