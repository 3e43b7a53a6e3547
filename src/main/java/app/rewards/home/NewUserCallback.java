/*
 * Handles the reply to a new-user request. On success the author is no longer marked new, profile
 * data is refetched and a task-reward dialog is queued. On failure the error is logged and profile
 * data is still refetched.
 */
package app.rewards.home;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.melrador.downloader.activity.insta_rewards.dialog.reward.OWTaskRewardPop;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;

import app.api.request.ApiRequests;
import app.util2.AndroidUtil;

public class NewUserCallback implements ApiRequests.DataCallback {
    public final RewardsFragment rewardsFragment;

    public NewUserCallback(RewardsFragment RewardsFragment) {
        rewardsFragment = RewardsFragment;
    }

    @Override
    public void onSuccess(Object obj) {
        IRDataMng.INSTANCE().author.newUser = false;
        rewardsFragment.fetchUserInfo();
        int rupee = IRDataMng.INSTANCE().author.newUserRewardGold;
        // amount is newUserRewardRupee / 100 in integer division, so 250 gives 2. The variable
        // named rupee holds newUserRewardGold.
        int amount = IRDataMng.INSTANCE().author.newUserRewardRupee.intValue() / 100;
        DialogManager.addDialog(DialogManager.Dlg.task_reward,
                new OWTaskRewardPop.RewardParams(ShareMng.Scene.newer_reward, null, amount, rupee), null);
    }

    @Override
    public void onRequestFailed(String param) {
        AndroidUtil.logLong(param, false);
        rewardsFragment.fetchUserInfo();
    }

}
