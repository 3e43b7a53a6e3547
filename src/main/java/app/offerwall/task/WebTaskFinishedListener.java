/*
 * Runs when the offer web page closes. It reports the task's offer id and click id to the server
 * and, if the reply has auth true, queues a reward dialog for the task. The request needs a user
 * id, an offer id and a click id; if any of these is empty, nothing is sent. Unlike the complete
 * callback, this does not change the task's state in the manager.
 */
package app.offerwall.task;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.melrador.downloader.activity.insta_rewards.dialog.reward.OWTaskRewardPop;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;

import app.api.request.ApiRequests;
import app.api.request.InteractiveHandler;
import app.settings.AppSettings;
import app.util2.AndroidUtil;
import app.text.StringUtil;
import net.rentarex.RequestBuilder;

public class WebTaskFinishedListener implements OWWebActivity.OnFinishedListener {
    /**
     * Only the task is kept; the processor argument is not stored.
     */
    private final OWTask task;

    public WebTaskFinishedListener(OWTaskProcessor processor, OWTask task) {
        this.task = task;
    }

    @Override
    public void onFinished() {
        ApiRequests.DataCallback dataCallback = new ApiRequests.DataCallback() {
            @Override
            public void onSuccess(Object data) {
                if(data != null && data instanceof JSONObject) {
                    JSONObject jsonBody = (JSONObject) data;
                    try {
                        // A missing or non-boolean auth field throws into the catch, so no dialog
                        // appears.
                        if(jsonBody.getBoolean("auth")) {
                            ShareMng.Scene scene = task.getShareScene();
                            DialogManager.addDialog(DialogManager.Dlg.task_reward, new OWTaskRewardPop.RewardParams(scene, task, 0, 0), null);
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestFailed(String err) {

            }
        };
        ApiRequests apiRequests = ApiRequests.getInstance();

        // The type is sent as it is, with no check on its value, unlike the invite report, which
        // skips types of 0 or below.
        int type = task.getParam().typeVal;
        String offerId = task.offerId;
        String clickId = task.clickId;
        // the failure messages are built but not logged
        if(TextUtils.isEmpty(ApiRequests.getInstance().userId)) {
            String.format("requestInteractive fail for params uid:%s", apiRequests.userId);
        } else if(!TextUtils.isEmpty(offerId) && !TextUtils.isEmpty(clickId)) {
            String url = StringUtil.concat(new StringBuilder(), AppSettings.apiBaseUrl, "/api/new/task/download/report/game/v6");
            JSONObject json = new JSONObject();
            // A JSONException returns without sending. Any other exception is printed, and the
            // POST goes ahead with the fields set so far.
            try {
                json.put("uid", ApiRequests.getInstance().userId);
                json.put("offerId", offerId);
                json.put("clickId", clickId);
                json.put("type", type);
            } catch(JSONException e) {
                e.printStackTrace();
                return;
            } catch(Exception e) {
                e.printStackTrace();
            }
            HashMap<String, String> headers = new HashMap<>();
            headers.put("uid", ApiRequests.getInstance().userId);
            headers.put("token", ApiRequests.getInstance().token);
            // The log includes the url, the sid, the body and the headers, with the token left out
            // of the header text.
            AndroidUtil.logLong(StringUtil.appendHeaders(json,
                    StringUtil.appendJson(StringUtil.appendParams(headers, "sid", ApiRequests.getInstance().sessionId, "IRRequest requestInteractive url: ",
                    url), false, "IRRequest requestInteractive json: "), false, "IRRequest requestInteractive headers: ")
                    .append(headersForLog(headers)).toString(), false);
            RequestBuilder.sendPost(url, headers, json, new InteractiveHandler(apiRequests, dataCallback));
        } else {
            String.format("requestInteractive fail for params offerId:%s clickId:%s", offerId, clickId);
        }
    }

    /** Header text for logging, without the auth token. */
    private static String headersForLog(HashMap<String, String> headers) {
        // Copying leaves the token in the map that the POST uses.
        HashMap<String, String> copy = new HashMap<>(headers);
        copy.remove("token");
        return copy.toString();
    }
}
