/*
 * Handles a successful task-complete request. It queues a reward dialog for the task's share
 * scene, then marks the task complete in the manager singleton. The processor argument is not
 * stored, and a failed request does nothing.
 */
package app.offerwall.task;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.melrador.downloader.activity.insta_rewards.dialog.reward.OWTaskRewardPop;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;

import app.api.request.ApiRequests;

public class TaskCompleteCallback implements ApiRequests.DataCallback {
    private final OWTask task;

    public TaskCompleteCallback(OWTaskProcessor processor, OWTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Object data) {
        ShareMng.Scene scene = task.getShareScene();
        // The dialog is queued before the state change, with both reward amounts passed as zero.
        DialogManager.addDialog(DialogManager.Dlg.task_reward, new OWTaskRewardPop.RewardParams(scene, task, 0, 0), null);
        OfferWallTaskManager.getInstance().updateTaskState(task.bundleId, task.offerId, OWTask.OWStage.State.complete);
    }

    @Override
    public void onRequestFailed(String err) {

    }
}
