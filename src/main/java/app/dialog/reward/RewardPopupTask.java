/*
 * Runnable that, when run, hands the stored offer-wall task and activity to the shared
 * OWTaskProcessor's performTask, so the work can be posted anywhere a Runnable is accepted.
 */
package app.dialog.reward;

import android.app.Activity;

import app.offerwall.task.OWTaskProcessor;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.dialog.reward.OWTaskRewardPop;

public class RewardPopupTask implements Runnable {
    public final OWTask task;
    public final Activity activity;

    public RewardPopupTask(OWTaskRewardPop dlg, Activity activity, OWTask task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void run() {
        OWTaskProcessor.getInstance().performTask(activity, task);
    }
}
