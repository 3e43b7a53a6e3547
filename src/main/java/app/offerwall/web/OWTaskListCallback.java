/*
 * Stores each task list result on the web activity as its tasks field, replacing the previous list
 * even with a null list; the error message is ignored.
 */
package app.offerwall.web;

import app.offerwall.task.OfferWallTaskManager;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;

public class OWTaskListCallback implements OfferWallTaskManager.TaskCallback{
    public final OWWebActivity activity;

    public OWTaskListCallback(OWWebActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onResult(List<OWTask> list, String errMsg) {
        activity.tasks = list;
    }
}
