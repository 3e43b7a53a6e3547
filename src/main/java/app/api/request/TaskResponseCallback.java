/*
 * Handles the response to one status request sent by MonitorLoopTask and passes the result to the
 * monitor and to the offer wall task manager. A usable response is read as an OWTask, and its
 * state decides both the state reported and whether the item is dropped or goes back to wait. Any
 * other outcome returns the item to wait with its previous state, so a later round asks again.
 */
package app.api.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.network.TaskDetailMonitor;

import app.offerwall.task.OfferWallTaskManager;
import app.util2.AndroidUtil;
import com.google.gson.Gson;

public class TaskResponseCallback implements ApiRequests.DataCallback{
    public final TaskDetailMonitor monitor;

    public final String channel;

    public final String campaign;

    public final OWTask.OWStage.State state;

    public TaskResponseCallback(TaskDetailMonitor monitor, String channel, String campaign, OWTask.OWStage.State state) {
        this.monitor = monitor;
        this.channel = channel;
        this.campaign = campaign;
        this.state = state;
    }

    @Override
    public void onSuccess(Object data) {
        // For non-array data the item returns to wait with its previous state, so the loop retries it.
        if (!(data instanceof JSONArray)) {
            monitor.updateState(campaign, state, TaskDetailMonitor.Status.wait, null);
            return;
        }
        JSONArray jsonArray = (JSONArray) data;
        AndroidUtil.logLong(String.format("task channel=%s data:%s", channel, jsonArray.toString()), false);

        TaskDetailMonitor.Status opt = TaskDetailMonitor.Status.wait;

        // An empty array also returns the item to wait with its previous state.
        if (jsonArray != null && jsonArray.length() > 0) { //if not empty
            try {
                // Only the first element is read, and any further tasks in the array are ignored.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                Gson gson = new Gson();
                OWTask owTask = gson.fromJson(jsonObject.toString(), OWTask.class);
                OWTask.OWStage.State gotState = owTask.getState();
                // A complete task is dropped from monitoring, and done is reported as it is. Any
                // other state becomes going when the package in owTask.appId is installed. Every
                // case but complete leaves the item in wait.
                if (gotState == OWTask.OWStage.State.complete) { //complete task drop for monitor
                    opt = TaskDetailMonitor.Status.drop;
                } else if (gotState == OWTask.OWStage.State.done) { //action done task dont keep go
                    //keep done
                } else {
                    //check installed && go
                    boolean installed = AndroidUtil.isPackageInstalled(owTask.appId);
                    if (installed) {
                        gotState = OWTask.OWStage.State.going;
                    }
                }
                owTask.setState(gotState); //set real state to notice

                // The offer wall manager receives the channel field, which MonitorLoopTask fills
                // with the bundle, together with offerId.
                OfferWallTaskManager.getInstance().updateTaskState(channel, owTask.offerId, gotState);
                monitor.updateState(campaign, gotState, opt, owTask);
            } catch (JSONException e) {
                e.printStackTrace();
                AndroidUtil.logLong(String.format("Monitor OW end error for channel:%s compaign:%s state:%s error:%s", channel, campaign, state.value, e.toString()), false);
            }
        } else {
            monitor.updateState(campaign, state, TaskDetailMonitor.Status.wait, null);
        }
    }

    @Override
    public void onRequestFailed(String error) {
        AndroidUtil.logLong(error, false);
        // A failed request returns the item to wait, so the next loop round retries it.
        monitor.updateState(campaign, state, TaskDetailMonitor.Status.wait, null);
        AndroidUtil.logLong(String.format("Monitor OW fail for channel:%s compaign:%s", channel, campaign), false);
    }
}
