package org.melrador.downloader.activity;

import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.melrador.downloader.activity.insta_rewards.dialog.reward.OWTaskRewardPop;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;

/**
 * Runs on the main thread and queues the task_reward dialog for the rewarded task.
 */
class ShowRewardDialogTask implements Runnable {
    private final RewardRequestCallback outer;

    ShowRewardDialogTask(RewardRequestCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // 弹窗展示获得的奖励界面
        ShareMng.Scene shareScene = outer.task.getShareScene();
        // The share scene comes from the task itself. The two zeros are passed unchanged.
        OWTaskRewardPop.RewardParams rewardParams = new OWTaskRewardPop.RewardParams(shareScene, outer.task, 0, 0);
        DialogManager.addDialog(DialogManager.Dlg.task_reward, rewardParams, null);
    }
}
