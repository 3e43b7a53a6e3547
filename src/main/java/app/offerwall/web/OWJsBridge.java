/*
 * Dispatches the events the offer-wall web page sends through the JS bridge and replies to it.
 * onSdkEvent matches the event name and acts through the hosting OWWebActivity. It sends the
 * current task's details with request headers, forwards trace URLs, closes the page, opens reward
 * dialogs or banners, queries tasks and passes permission events back to the activity. Replies go
 * through sendWebMessage, which wraps the data in a message typed "wv." plus the event name and
 * posts it to the page's window on the main thread. Every path returns false.
 */
package app.offerwall.web;

import android.text.TextUtils;

import app.api.request.ApiRequests;
import app.insta.banner.BannerClicker;
import app.offerwall.task.OfferWallTaskManager;
import app.util2.AndroidUtil;
import app.util2.DeviceInfo;
import app.webview3.JsBridge;
import app.webview3.JsEvaluateTask;

import app.messaging.util.AppUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.melrador.downloader.activity.insta_rewards.dialog.reward.OWTaskRewardPop;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;
import org.melrador.downloader.activity.tracker.TrkManager;

public class OWJsBridge extends JsBridge {

    /**
     * Must be set before events arrive; while it is null every event is ignored. Each branch casts
     * it to OWWebActivity, so the host must be that activity.
     */
    public WebActivityHost webActivity;

    public OWJsBridge() {
        this.mode = "sdk";
    }

    @Override
    public boolean onSdkEvent(String eventName, JSONObject jsonObject) throws JSONException {
        if (webActivity == null) {
            return false;
        }
        JSONObject httpHeader = ApiRequests.getInstance().buildHeaders();
        if (eventName.equals("h5_ready")) {
            OWWebActivity activity = (OWWebActivity) webActivity;
            JSONObject taskData = new JSONObject();
            // Fields come from the activity's current task; stage 0 supplies the stage id, or an
            // empty string when the task has no such stage.
            try {
                OWTask.OWStage stage = activity.currentTask.getStage(0);
                taskData.put("offerId", activity.currentTask.offerId);
                taskData.put("stageId", stage == null ? "" : stage.stageId);
                taskData.put("clickId", activity.currentTask.clickId);
                taskData.put("title", activity.currentTask.getTitle());
                taskData.put("type", activity.currentTask.getParam().typeVal);
                taskData.put("coin", activity.currentTask.getCoins());
                taskData.put("cash", activity.currentTask.getCashs());
                taskData.put("lan", DeviceInfo.getInstance().getParams().get("lan"));
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON error the message is still sent, but with no data key.
                taskData = null;
            }
            if (taskData != null) {
                taskData.put("header", httpHeader);
                MainActivity mainActivity = MainActivity.instance;
                // Requires MainActivity.instance; if it is null, requireNonNull throws a
                // NullPointerException out of the event.
                Objects.requireNonNull(mainActivity);
                taskData.put("withdraw", AppUtils.getWithdrawStatus(mainActivity, "status", "off"));
            }
            sendWebMessage("ow_ad_task_h5", taskData);
            ((OWWebActivity) webActivity).handleBridgeMessage("h5_permission", null);
        } else if (eventName.equals("h5_trace_report")) {
            if (jsonObject != null) {
                // Each entry of traces is reported as a separate tracking call; a missing traces
                // key throws out of onSdkEvent.
                JSONArray traces = jsonObject.getJSONArray("traces");
                for (int i = 0; i < traces.length(); i++) {
                    TrkManager.report(traces.getString(i), null);
                }
            }
        } else if (eventName.equals("ow_h5_task_ad")) {
            OWWebActivity activity = (OWWebActivity) webActivity;
            JSONObject taskData = new JSONObject();
            ArrayList<String> channels = new ArrayList<>();
            String offerId;
            try {
                // Without offerId only the headers are sent. The details come from
                // activity.currentTask, not from the requested offerId.
                offerId = jsonObject == null ? null : jsonObject.getString("offerId");
            } catch (JSONException e) {
                e.printStackTrace();
                offerId = null;
            }
            try {
                // A malformed channels array keeps the strings read before the error, and
                // processing continues.
                JSONArray channelArray = jsonObject == null ? null : jsonObject.getJSONArray("channels");
                if (channelArray != null) {
                    for (int i = 0; i < channelArray.length(); i++) {
                        channels.add(channelArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                taskData.put("header", ApiRequests.getInstance().buildHeaders());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Example: {"offerId":"x"} with no channels sends headers plus the current task's
            // details at once; adding "channels":["a"] first collects channel a's tasks into the
            // same object.
            if (offerId != null) {
                OWTask.OWStage stage = activity.currentTask.getStage(0);
                try {
                    taskData.put("offerId", activity.currentTask.offerId);
                    taskData.put("stageId", stage == null ? "" : stage.stageId);
                    taskData.put("clickId", activity.currentTask.clickId);
                    taskData.put("title", activity.currentTask.getTitle());
                    taskData.put("type", activity.currentTask.getParam().typeVal);
                    taskData.put("coin", activity.currentTask.getCoins());
                    taskData.put("cash", activity.currentTask.getCashs());
                    taskData.put("lan", DeviceInfo.getInstance().getParams().get("lan"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            TaskDataRunnable sendTask = new TaskDataRunnable(activity, taskData);
            // With channels, requestTasks gets a ChannelTasksCallback that fills taskData and then
            // runs sendTask; with none, the reply goes out now.
            if (channels.size() <= 0) {
                sendTask.run();
            } else {
                OfferWallTaskManager.getInstance().requestTasks(channels,
                        new ChannelTasksCallback(activity, sendTask, channels, taskData));
            }
        } else if (eventName.equals("ow_h5_back")) {
            // A missing payload closes the page; otherwise the page closes only when closable is
            // true, and a missing closable key throws.
            if (jsonObject == null) {
                ((OWWebActivity) webActivity).finish();
            } else if (jsonObject.getBoolean("closable")) {
                ((OWWebActivity) webActivity).finish();
            }
        } else if (eventName.equals("ow_h5_result_ad")) {
            OWWebActivity activity = (OWWebActivity) webActivity;
            if (jsonObject != null) {
                try {
                    // Only the success state refreshes the offer and queues a reward dialog; any
                    // other state does nothing.
                    if (jsonObject.getInt("state") == IRDataMng.WVResult.success.value) {
                        OfferWallTaskManager manager = OfferWallTaskManager.getInstance();
                        OWTask task = activity.currentTask;
                        // Asks the manager to refresh this offer's task, with no callback, before
                        // the dialog is queued.
                        manager.requestTaskForOffer(task.bundleId, task.offerId, null);
                        int stageIndex = -1;
                        try {
                            stageIndex = jsonObject.getInt("stage");
                        } catch (JSONException e) {
                            AndroidUtil.logLong(e.toString(), false);
                        }
                        OWTask.OWStage stage;
                        int coins;
                        // Example: stage 1 with coin 100, promotion 1.5 and expired seconds above
                        // zero gives 150 coins (the cast truncates). A missing or negative stage,
                        // or no such stage, gives 0.
                        if (stageIndex >= 0 && (stage = activity.currentTask.getStage(stageIndex)) != null) {
                            coins = activity.currentTask.getExpiredSeconds() > 0L
                                    ? (int) (stage.coin * activity.currentTask.getPromotion()) : stage.coin;
                        } else {
                            coins = 0;
                        }
                        DialogManager.addDialog(DialogManager.Dlg.task_reward,
                                new OWTaskRewardPop.RewardParams(activity.currentTask.getShareScene(), activity.currentTask, 0, coins), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (eventName.equals("h5_open_page")) {
            OWWebActivity activity = (OWWebActivity) webActivity;
            if (jsonObject != null) {
                IRDataMng.WVOpenPage page = new Gson().fromJson(jsonObject.toString(), IRDataMng.WVOpenPage.class);
                // A banner target opens the banner at data.index through BannerClicker; a
                // reward-pop target queues a reward dialog with the page's own cash and coin and
                // no task.
                if (page.target.equals(IRDataMng.WVOpenPage.tg_banner)) {
                    if (page.data != null) {
                        BannerClicker.getInstance().onBannerClick(activity, page.data.index, new ActivityHolder(activity));
                    }
                } else if (page.target.equals(IRDataMng.WVOpenPage.tg_reward_pop)) {
                    IRDataMng.WVOpenPage.Data data = page.data;
                    if (data != null) {
                        DialogManager.addDialog(DialogManager.Dlg.task_reward,
                                new OWTaskRewardPop.RewardParams(ShareMng.Scene.offerwall, null, data.cash, data.coin), null);
                    }
                }
            }
        } else if (eventName.equals("ow_h5_do_task_ad")) {
            OWWebActivity activity = (OWWebActivity) webActivity;
            if (jsonObject != null) {
                try {
                    // Both keys are required; an empty offerId skips the query, and
                    // OfferStartCallback receives the query's result.
                    String channel = jsonObject.getString("channel");
                    String offerId = jsonObject.getString("offerId");
                    if (!TextUtils.isEmpty(offerId)) {
                        OfferWallTaskManager.getInstance().queryTask(channel, offerId, new OfferStartCallback(activity));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if(eventName.equals("h5_permission") || eventName.equals("h5_permission_set")){
            ((OWWebActivity) webActivity).handleBridgeMessage(eventName, jsonObject);
        }
        return false;
    }


    /**
     * Example: webEvent "ow_ad_task_h5" with data {"a":1} yields
     * window.postMessage({"type":"wv.ow_ad_task_h5","data":{"a":1}}, '*'); a null jobj omits the
     * data key. Evaluation is posted to the main thread.
     */
    public void sendWebMessage(String webEvent, JSONObject jobj) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", "wv." + webEvent);
        if (jobj != null) {
            jo.put("data", jobj);
        }
        String js = String.format("window.postMessage(%1s, '*')", jo.toString());
        AndroidUtil.logLong("BTJsBridge sendWebMessage :" + js, false);
        Runnable runnable = new JsEvaluateTask(this, js);
        AndroidUtil.runOnMainThread(runnable);
    }



    public interface WebActivityHost {

    }
}
