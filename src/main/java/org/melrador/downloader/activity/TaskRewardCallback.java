package org.melrador.downloader.activity;

import app.api.request.ApiRequests;
import app.offerwall.task.OfferWallTaskManager;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

/**
 * Asks for the offer's reward using the first task found for it.
 */
class TaskRewardCallback implements OfferWallTaskManager.TaskCallback {
    private final String offerId;

    TaskRewardCallback(MainActivity outer, String offerId) {
        this.offerId = offerId;
    }

    @Override
    public void onResult(List<OWTask> tasks, String msg) {
        // A null or empty list requests no reward.
        if (tasks == null || tasks.size() <= 0) {
            return;
        }
        OWTask task = tasks.get(0);
        // Only the first task's last stage is claimed.
        ApiRequests.getInstance().requestOwReward(offerId, task.getLastStage().stageId, new RewardRequestCallback(this, task));
    }
}
