/*
 * Handles the reply to one offer-wall task poll and decides whether polling goes on.
 * RewardRequester.requestTask creates one instance per request and passes in the video count known
 * at that moment. onSuccess parses the first task in the returned array, stores it in the shared
 * RewardVideoState and compares its video count with the passed-in one. A changed count ends the
 * loop and, when a callback was given, marks the reward as available and dispatches a user-info
 * event. An unchanged count, a parse error or a failed request schedules another requestTask on
 * the main thread after 5000 ms.
 */
package app.offerwall.proc;

import com.google.gson.Gson;

import app.api.request.ApiRequests;
import app.event.bus.EventBus;
import app.util2.AndroidUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.bean.RewardVideoState;

public class MonitorCallback implements ApiRequests.DataCallback {

    /**
     * Video count read from RewardVideoState when the request was made; a different count in the
     * reply means a video was credited.
     */
    public final int originalVideos;
    public final OWRewardVideoProc.RewardRequester.RequestCallback callback;
    public final String campaign;
    public final OWRewardVideoProc.RewardRequester rewardRequester;
    public final String channel;

    public MonitorCallback(OWRewardVideoProc.RewardRequester rewardRequester, String channel, int originalVideos, OWRewardVideoProc.RewardRequester.RequestCallback callback, String offerId) {
        this.rewardRequester = rewardRequester;
        this.channel = channel;
        this.originalVideos = originalVideos;
        this.callback = callback;
        this.campaign = offerId;
    }

    @Override
    public void onSuccess(Object data) {
        // A reply that is not a JSONArray returns without scheduling a retry, so polling stops
        // here.
        if (!(data instanceof JSONArray)) {
            return;
        }
        JSONArray jArr = (JSONArray) data;
        AndroidUtil.logLong(String.format("task channel=%s data:%s", channel, jArr.toString()), false);
        // An empty array also returns without a retry.
        if (jArr == null || jArr.length() <= 0) {
            return;
        }
        boolean successful = false;
        try {
            JSONObject jObj = jArr.getJSONObject(0);
            Gson gson = new Gson();
            OWTask taskForOffer = gson.fromJson(jObj.toString(), OWTask.class);
            int videos = taskForOffer.videos;
            OWRewardVideoProc.log("Monitor videos: " + videos + ", orgVideos:" + originalVideos);
            RewardVideoState.INSTANCE().updateTask(taskForOffer);
            // Example: originalVideos 2 and a reply with videos 3 ends polling; a reply with
            // videos 2 polls again 5 s later.
            if (videos != originalVideos) {
                successful = true;
                if (callback != null) {
                    RewardVideoState.INSTANCE().setVideos(videos);
                    RewardVideoState.INSTANCE().setState(OWTask.OWStage.State.get, true);
                    EventBus.dispatchEvent("HN_UserInfo", 3);
                }
            } else {
                AndroidUtil.runDelayedOnMain(new Runnable() {
                    @Override
                    public void run() {
                        rewardRequester.requestTask(callback);
                    }
                }, 5000);
            }
            // Set after both branches, so the fallback retry below runs only when parsing threw a
            // JSONException.
            successful = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!successful) {
            AndroidUtil.runDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    rewardRequester.requestTask(callback);
                }
            }, 5000);
        }
    }

    @Override
    public void onRequestFailed(String errMsg) {
        AndroidUtil.logLong(errMsg, false);
        AndroidUtil.logLong(String.format("Monitor OW fail for channel:%s compaign:%s", channel, campaign), false);
        AndroidUtil.runDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                rewardRequester.requestTask(callback);
            }
        }, 5000);
    }
}
