/*
 * Receives the result of the reward request made by TaskDetailDialog. On success it switches to
 * the main thread and, unless channel risk is on or withdrawal is off, queues the task reward
 * popup for the dialog's task. On failure it only logs the message.
 */
package app.rewards.dialog;

import app.api.request.ApiRequests;
import app.compat.SpUtils;
import app.messaging.util.AppUtils;
import app.util2.AndroidUtil;

import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.melrador.downloader.activity.insta_rewards.dialog.reward.OWTaskRewardPop;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;

public class TaskRewardCallback implements ApiRequests.DataCallback {
    public final TaskDetailDialog dialog;

    public TaskRewardCallback(TaskDetailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object o) {
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String channelRisk = SpUtils.getDefault().getString("ChannelRisk");
                // Withdraw status falls back to "off" when unset, so the popup appears only when
                // the status was set to some other value and ChannelRisk is not "on".
                String withdrawStatus = AppUtils.getWithdrawStatus(MainActivity.instance, "status", "off");
                if (channelRisk.equals("on") || withdrawStatus.equals("off"))
                {
                    return;
                }
                TaskDetailDialog ownerDlg = dialog;
                ShareMng.Scene scene = ownerDlg.task.getShareScene();
                // The reward popup is built from the dialog's task and its share scene, with zeros
                // for the two numeric arguments; the response object o is not read.
                DialogManager.addDialog(DialogManager.Dlg.task_reward,
                        new OWTaskRewardPop.RewardParams(scene,
                                ownerDlg.task,
                                0, 0),
                        null);
            }
        });
    }

    @Override
    public void onRequestFailed(String ex) {
        AndroidUtil.logLong(ex, false);
    }
}
