/*
 * Sends a prepared task-data object to the web page as the ow_ad_task_h5 message. run may be
 * called off the main thread, for example by ChannelTasksCallback after collector work, so the
 * send is posted to the main thread. A JSON error is only printed.
 */
package app.offerwall.web;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;

import app.util2.AndroidUtil;

public class TaskDataRunnable implements Runnable {
    public final OWWebActivity activity;
    public final JSONObject data;

    public TaskDataRunnable(OWWebActivity activity, JSONObject data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.jsBridge.sendWebMessage("ow_ad_task_h5", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
