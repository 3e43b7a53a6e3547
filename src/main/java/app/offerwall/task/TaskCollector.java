/*
 * Gathers each offer-wall task whose parameter code matches a given code. It walks the manager's
 * tasks, grouped first by channel and then by offer id, and passes the list to the callback with a
 * null error. With no match the list is empty; with no callback the result is dropped.
 */
package app.offerwall.task;

import java.util.ArrayList;
import java.util.Map;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

public class TaskCollector implements Runnable {
    public final OfferWallTaskManager owner;
    public final OWTask.Code code;
    public final OfferWallTaskManager.TaskCallback callback;

    public TaskCollector(OfferWallTaskManager taskManager, OWTask.Code code, OfferWallTaskManager.TaskCallback callback){
        this.owner = taskManager;
        this.code = code;

        this.callback = callback;
    }


    @Override
    public void run() {
        ArrayList<OWTask> results = new ArrayList<>();
        for (String channelCode : owner.tasksByChannelOffer.keySet()) {
            Map<String, OWTask> taskByOffer = owner.tasksByChannelOffer.get(channelCode);
            for (String offerId : taskByOffer.keySet()) {
                OWTask task = taskByOffer.get(offerId);

                // Codes are compared by identity with ==, not with equals.
                if (task.getParam().code == code)
                    results.add(task);

            }
        }

        if (callback != null) {
            callback.onResult(results, null);
        }
    }
}
