/*
 * Passes the new-user query result straight to EarnFragment.setNewerTasks without logging. A null
 * result empties the newer header list and task list.
 */
package app.rewards.tabs.earn;

import app.offerwall.task.OfferWallTaskManager;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

public class NewerTasksReloader implements OfferWallTaskManager.TaskCallback {

    public final EarnFragment fragment;

    public NewerTasksReloader(EarnFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(List<OWTask> obj, String error) {
        fragment.setNewerTasks(obj);
    }
}
