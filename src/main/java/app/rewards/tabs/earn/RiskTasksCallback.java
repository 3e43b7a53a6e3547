/*
 * Receives the GameCenter query result, logs its size under "risk control", with 0 for null, and
 * hands it to setGameCenterTasks, which fills rows only in mode all or risk.
 */
package app.rewards.tabs.earn;

import app.offerwall.task.OfferWallTaskManager;
import app.util2.AndroidUtil;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

public class RiskTasksCallback implements OfferWallTaskManager.TaskCallback {

    public final EarnFragment fragment;

    @Override
    public void onResult(List<OWTask> obj, String error) {
        AndroidUtil.logLong("reload tasks tab risk control " + (obj == null ? 0 : obj.size()), false);
        // A null list leaves both game center lists empty.
        fragment.setGameCenterTasks(obj);
    }

    public RiskTasksCallback(EarnFragment fragment) {
        this.fragment = fragment;
    }
}
