/*
 * Receives the result of the BindMobile new-user task query. It keeps the first task on the
 * fragment for the submit request and fires that task's tracking URL when it has one.
 */
package app.newuser.dialog;

import android.text.TextUtils;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.tracker.TrkManager;

import app.offerwall.task.OfferWallTaskManager;

public class TaskLoadCallback implements OfferWallTaskManager.TaskCallback {
    public final BindMobileFragment fragment;

    public TaskLoadCallback(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(List<OWTask> tasks, String errString) {
        // A null or empty list leaves owTask unchanged, and errString is not used.
        if (tasks != null && tasks.size() > 0) {
            this.fragment.owTask = tasks.get(0);
            if (!TextUtils.isEmpty(this.fragment.owTask.trackingURL)) {
                TrkManager.track(this.fragment.owTask.trackingURL, null);
            }
        }
    }
}
