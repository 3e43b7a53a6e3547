/*
 * Passes the GameCenter query result straight to EarnFragment.setGameCenterTasks without logging.
 * A null result empties the game center header list and task list.
 */
package app.rewards.tabs.earn;

import app.offerwall.task.OfferWallTaskManager;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

public class RiskTasksReloader implements OfferWallTaskManager.TaskCallback {

    public final EarnFragment fragment;

    public RiskTasksReloader(EarnFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(List<OWTask> obj, String error) {
        fragment.setGameCenterTasks(obj);
    }
}
