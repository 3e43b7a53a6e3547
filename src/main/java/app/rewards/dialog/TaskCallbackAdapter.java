/*
 * Receives the offer wall task query for a DownloadDialog and stores the first returned task in
 * the dialog, or null when the list is null or empty. It then posts a DialogUpdater to the main
 * thread; error is not read.
 */
package app.rewards.dialog;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

import app.offerwall.task.OfferWallTaskManager;
import app.util2.AndroidUtil;

public class TaskCallbackAdapter implements OfferWallTaskManager.TaskCallback {

    public final DownloadDialog dialog;

    @Override
    public void onResult(List<OWTask> rows, String error) {
        OWTask t = null;
        if (rows != null && !rows.isEmpty()) {
            t = rows.get(0);
        }
        dialog.task = t;

        AndroidUtil.runOnMainThread(new DialogUpdater(dialog));
    }

    public TaskCallbackAdapter(DownloadDialog dialog) {
        this.dialog = dialog;
    }
}
