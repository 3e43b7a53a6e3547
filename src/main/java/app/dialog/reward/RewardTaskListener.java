/*
 * Receives an offer-wall task list and shows its first entry in an OWRewardTaskView, moving to the
 * main thread for the view update.
 */
package app.dialog.reward;

import java.util.List;

import app.offerwall.task.OfferWallTaskManager;
import app.util2.AndroidUtil;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.dialog.reward.OWRewardTaskView;

public class RewardTaskListener implements OfferWallTaskManager.TaskCallback{
    public final OWRewardTaskView view;

    public RewardTaskListener(OWRewardTaskView view) {
        this.view = view;
    }

    @Override
    public void onResult(List<OWTask> tasks, String key) {
        OWTask task = null;
        // A null or empty list gives a null task, which is still passed to setTask.
        if (tasks != null && tasks.size() > 0) {
            task = tasks.get(0);
        }

        // task is reassigned above, so a final copy is needed for the anonymous Runnable to
        // capture it.
        final OWTask t = task;
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                view.setTask(t);
            }
        });
    }
}
