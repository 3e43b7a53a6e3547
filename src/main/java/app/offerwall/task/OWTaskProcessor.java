/*
 * Routes a tapped offerwall task to the action its parameter code selects: opening the web
 * activity, switching tabs through event-bus messages, showing a rewarded video or IronSource
 * offerwall through the ads manager, posting an invite-reward request, or posting a detail dialog.
 * Callers get the shared processor from getInstance and call performTask, which keeps no per-call
 * state on the object and hands `this` plus the task to callback objects. Branches are tested in
 * order, so a task whose code matches an earlier branch never reaches the ow_inline category
 * check.
 */
package app.offerwall.task;

import app.util2.AndroidUtil;
import android.content.Context;
import android.text.TextUtils;

import com.melrador.youwin.ads.AdsHandleManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.bean.RewardVideoState;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;
import org.melrador.downloader.activity.tracker.TrkManager;

import app.event.bus.EventBus;
import app.api.request.ApiRequests;
import app.api.request.InvitedRewardHandler;
import app.settings.AppSettings;
import app.offerwall.proc.OWRewardVideoProc;
import app.offerwall.proc.OWOfferWallProc;
import app.strings.StringRes;
import app.rewards.dialog.DialogShowTask;
import app.rewards.dialog.TaskDetailDialog;
import net.rentarex.RequestBuilder;
import app.analytics.AnalyticsSdk;

public class OWTaskProcessor {

    /**
     * Holds the shared processor, created on the first getInstance call.
     */
    public static OWTaskProcessor instance;

    /**
     * Double-checked creation: the unlocked read returns fast once set, and the repeated null
     * check under the class lock keeps two racing first callers from each creating an instance.
     */
    public static OWTaskProcessor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (OWTaskProcessor.class) {
            if (instance == null) {
                instance = new OWTaskProcessor();
            }
        }
        return instance;
    }

    /**
     * A null context returns with no action; task must be non-null, since it is read on the first
     * logged line.
     */
    public void performTask(Context context, OWTask task) {
        if (context == null) {
            return;
        }
        AndroidUtil.logLong("OWTaskProcessor bundleID:" + task.appId, false);
        OWTask.Param param = task.getParam();
        OWTask.Code code = param.code;
        // All three codes open the same web page, with the interactive flag false and no finish
        // listener.
        if (code == OWTask.Code.Login || code == OWTask.Code.SignIn || code == OWTask.Code.Installed) { // 说明：跳转到 H5 页面
            OWWebActivity.launch(context, task.bundleId, task.offerId, false, null);
        } else if (code == OWTask.Code.BindMobile) {
            EventBus.dispatchMessage("HN_PopFrag", 1, null);
        } else if (code == OWTask.Code.Withdraw || code == OWTask.Code.Profile) { // 说明：跳转到 Me -> Withdraw/Profile
            // Selects tab 2, then tells the Me page which entry to open: 3 for Withdraw, 4 for
            // Profile.
            EventBus.dispatchEvent("HN_Tab", 2);
            EventBus.dispatchEvent("HN_Me", code == OWTask.Code.Withdraw ? 3 : 4);
        } else if (code == OWTask.Code.RewardVideo) {
            AndroidUtil.logLong("OWRewardVideo has remaining videos " + RewardVideoState.INSTANCE().getVideos(), false);

            String tipWord = null;
            // Three outcomes: no videos left gives the capped tip; no running timer in the video
            // processor tries to show an ad; a running timer gives the wait tip.
            if (RewardVideoState.INSTANCE().getVideos() <= 0) {
                tipWord = "Capped today,Please come back tomorrow!";
            } else if (OWRewardVideoProc.getInstance().timer == null) {
                AdsHandleManager adsHandleManager = AdsHandleManager.INSTANCE;
                // This first readiness result is kept for the analytics report; readiness is
                // checked again just before showing, so the ad is shown only when both checks
                // pass.
                boolean ready = adsHandleManager.checkOMReady();
                if (ready) {
                    OWRewardVideoProc.log("has remaining videos " + RewardVideoState.INSTANCE().getVideos());
                    OWTask taskBean = RewardVideoState.INSTANCE().getTask();
                    if (taskBean == null) {
                        OWRewardVideoProc.log("show fail for task is null");
                    } else {
                        if (adsHandleManager.checkOMReady()) {
                            // The task's tracking URL is fired before the ad is requested.
                            TrkManager.track(taskBean.trackingURL, null);
                            OWRewardVideoProc.log("rvtest show clickId:" + taskBean.clickId + " trackUrl:" + taskBean.trackingURL);
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("adType", "video");
                                obj.put("extID", taskBean.clickId);
                                // showAd runs only if both fields were put; a JSONException skips
                                // it.
                                adsHandleManager.showAd(obj);
                                OWRewardVideoProc.log("show reward video clickId:" + taskBean.clickId + " trackingUrl:" + taskBean.trackingURL);
                            } catch (JSONException e5) {
                                e5.printStackTrace();
                            }
                        } else {
                            OWRewardVideoProc.log("show but video is not ready");
                        }
                    }
                } else {
                    AndroidUtil.logLong("OWRewardVideoProc " + "Load failed,please try again later!", false);
                    AndroidUtil.showToast("Load failed,please try again later!");
                }
                // 说明：只要首次检查时视频已就绪，即上报为 1
                int status = ready ? 1 : 0;
                // So a ready check followed by a null task still reports status:1 although no ad
                // is shown.
                AnalyticsSdk.reportEvent("openRewardVideo", "app", null, String.format("status:%d", status));
            } else {
                tipWord = "Please wait a moment to try again";
            }
            // tipWord stays null on the show path, so no toast follows an attempted show.
            if (tipWord != null) {
                String content = StringRes.translate(tipWord);
                AndroidUtil.logLong(content, false);
                AndroidUtil.showToast(content);
            }
        } else if (code == OWTask.Code.Invite) {
            // 说明：若是已完成 Invite 邀请，则请求该任务奖励，否则跳转到邀请页面
            if (task.getState() == OWTask.OWStage.State.done) {
                // This local shadows the static field of the same name.
                ApiRequests instance = ApiRequests.getInstance();
                String offerId = task.offerId;
                String clickId = task.clickId;
                TaskCompleteCallback callback = new TaskCompleteCallback(this, task);
                // Any empty userId, offerId or clickId only logs and returns with no request and
                // no user-facing message.
                if (TextUtils.isEmpty(ApiRequests.getInstance().userId)) {
                    AndroidUtil.logLong(String.format("requestInvitedReward fail for params uid:%s", instance.userId), false);
                } else if (TextUtils.isEmpty(offerId) || TextUtils.isEmpty(clickId)) {
                    AndroidUtil.logLong(String.format("requestInvitedReward fail for params offerId:%s clickId:%s", offerId, clickId), false);
                } else {
                    String url = AppSettings.h5Host + "/api/user/invite/increase/v6";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("uid", ApiRequests.getInstance().userId);
                        jsonObject.put("offerId", offerId);
                        jsonObject.put("clickId", clickId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("uid", ApiRequests.getInstance().userId);
                    headers.put("token", ApiRequests.getInstance().token);
                    headers.put("sid", ApiRequests.getInstance().sessionId);
                    AndroidUtil.logLong("IRRequest requestInvitedReward url: " + url, false);
                    AndroidUtil.logLong("IRRequest requestInvitedReward json: " + jsonObject, false);
                    // Only the header names are logged, so token and session values stay out of
                    // the log.
                    AndroidUtil.logLong("IRRequest requestInvitedReward headers: " + headers.keySet(), false);
                    // The response goes to InvitedRewardHandler, which gets the callback built
                    // above for this task.
                    RequestBuilder.sendPost(url, headers, jsonObject, new InvitedRewardHandler(instance, callback));
                }
            } else {
                // An unfinished invite opens tab 2 and entry 5 of the Me page instead.
                EventBus.dispatchEvent("HN_Tab", 2);
                EventBus.dispatchEvent("HN_Me", 5);
            }
        } else if (code == OWTask.Code.OfferWall) {
            // The cast requires an OfferWall task's param to be a PrmOfferwall; any other param
            // type throws ClassCastException.
            OWTask.PrmOfferwall paramX = (OWTask.PrmOfferwall) param;
            OWTask.PrmOfferwall.Type type = paramX.type;
            // Only the ironsource type is handled; any other type does nothing and fires no
            // tracking.
            if (type == OWTask.PrmOfferwall.Type.ironsource) {
                // The offerwall processor must be initialized before an IronSource offerwall can
                // be shown.
                if (!OWOfferWallProc.getInstance().initialized) {
                    OWOfferWallProc.log("showIron but should init first");
                } else if (AdsHandleManager.INSTANCE.checkIronSourceReady()) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("adType", "offerwall_iron_source");
                    } catch (JSONException e5) {
                        e5.printStackTrace();
                    }
                    AdsHandleManager.INSTANCE.showAd(obj);
                } else {
                    OWOfferWallProc.log("showIron but is not ready");
                }
                // Tracking fires whether or not the offerwall was shown.
                TrkManager.track(task.trackingURL, null);
            }
        } else if (code == OWTask.Code.Interactive) {
            // 说明：打开 Interactive 页面，并监听该页面的任务事件
            OWWebActivity.launch(context, task.bundleId, task.offerId, true, new WebTaskFinishedListener(this, task));
            // Tracking is skipped when the task has no tracking URL.
            if (!TextUtils.isEmpty(task.trackingURL)) {
                TrkManager.track(task.trackingURL, null);
            }
        } else if (task.getCategory() == OWTask.Category.ow_inline) { // 说明：内部任务，在主线程显示任务弹框
            int visited = TaskDetailDialog.initialIndex;
            // The dialog is posted to the main thread, while the HN_OWTaskMng message with code 2
            // is dispatched from the calling thread, so it may arrive before the dialog appears.
            AndroidUtil.runOnMainThread(new DialogShowTask(context, task));
            EventBus.dispatchMessage("HN_OWTaskMng", 2, task);
        } else {
            // Any code not matched above, and not an ow_inline task, only logs its code name.
            AndroidUtil.logLong("can't do click for code=" + task.getParam().code.getName(), false);
        }
    }
}
