package org.melrador.downloader.activity;

import app.api.request.ApiRequests;
import app.util2.AndroidUtil;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

/**
 * Shows the reward dialog once requestOwReward succeeds. The outer callback is not kept.
 */
class RewardRequestCallback implements ApiRequests.DataCallback {
    final OWTask task;

    RewardRequestCallback(TaskRewardCallback outer, OWTask task) {
        this.task = task;
    }

    @Override
    public void onRequestFailed(String err) {
        // err must be non-null, because toLowerCase is called on it.
        AndroidUtil.logLong("MainActivity getOWReward failed:"+err.toLowerCase(), false);
    }

    @Override
    public void onSuccess(Object result) {
        // The result is ignored. Only the task drives the dialog, and it is shown on the main
        // thread.
        AndroidUtil.runOnMainThread(new ShowRewardDialogTask(this));
    }
}
