/*
 * Reports continuous-login tasks when a task list arrives as a TaskCallback result. With a user id
 * and a non-empty list, it fires each task's tracking URL and posts one entry per task to the
 * continuous-login endpoint with uid, token and sid headers, and the outcome is only logged.
 * Otherwise it passes an error message straight to the same logging callback.
 */
package app.offerwall.task;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.tracker.TrkManager;

import app.api.request.ApiRequests;
import app.api.request.ReportLoginTasksHandler;
import app.settings.AppSettings;
import app.util2.AndroidUtil;
import net.rentarex.RequestBuilder;

public class LoginTaskReporter implements OfferWallTaskManager.TaskCallback {
    @Override
    public void onResult(List<OWTask> tasks, String errMsg) {
        ApiRequests apiRequests = ApiRequests.getInstance();
        // This callback only logs, so no result flows back to the manager or to whoever produced
        // the task list.
        ApiRequests.DataCallback reportCallback = new ApiRequests.DataCallback() {
            @Override
            public void onSuccess(Object data) {
                OfferWallTaskManager.log("report login tasks success");
            }

            @Override
            public void onRequestFailed(String msg) {
                OfferWallTaskManager.log("report login tasks fail for error: " + msg);
            }
        };
        String errInfo;
        // The uid check comes first, so with no user id even a non-empty list is neither tracked
        // nor reported.
        if (TextUtils.isEmpty(ApiRequests.getInstance().userId)) {
            errInfo = String.format("reportLoginTasks fail for params uid:%s", apiRequests.userId);
        } else if (tasks != null && tasks.size() > 0) {
            for (OWTask task : tasks) {
                // Tracking happens before the body is built, so it has already run if building the
                // JSON later fails.
                TrkManager.track(task.trackingURL, null);
            }

            String url = AppSettings.baseUrl + "/api/new/task/download/continuous/login/v4";
            JSONObject postJson = null;
            try {
                postJson = RequestBuilder.buildBaseJson();
                postJson.put("uid", ApiRequests.getInstance().userId);
                JSONArray jsonArray = new JSONArray();
                for (OWTask task : tasks) {
                    JSONObject jsonTask = new JSONObject();
                    // A null clickId or offerId is sent as an empty string; a task with clickId
                    // null, offerId "a" and typeVal 2 becomes
                    // {"clickId":"","offerId":"a","type":2}.
                    jsonTask.put("clickId", task.clickId == null ? "" : task.clickId);
                    jsonTask.put("offerId", task.offerId == null ? "" : task.offerId);
                    jsonTask.put("type", task.getParam().typeVal);
                    jsonArray.put(jsonTask);
                }
                postJson.put("continuous", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error ends the method here without calling reportCallback, so nothing is
                // logged beyond the stack trace.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            HashMap<String, String> headers = new HashMap<>();
            headers.put("uid", ApiRequests.getInstance().userId);
            headers.put("token", ApiRequests.getInstance().token);
            headers.put("sid", ApiRequests.getInstance().sessionId);
            AndroidUtil.logLong("IRRequest reportLoginTasks url: " + url, false);
            AndroidUtil.logLong("IRRequest reportLoginTasks json: " + postJson, false);
            // the token is not written to the log
            HashMap<String, String> loggedHeaders = new HashMap<>(headers);
            loggedHeaders.put("token", "***");
            AndroidUtil.logLong("IRRequest reportLoginTasks headers: " + loggedHeaders.toString(), false);

            RequestBuilder.sendPost(url, headers, postJson, new ReportLoginTasksHandler(apiRequests, reportCallback));
            return;
        } else {
            errInfo = "reportLoginTasks fail for loginTasks is empty";
        }
        // Only the two failure branches reach this line; the success path returns right after
        // sendPost.
        reportCallback.onRequestFailed(errInfo);
    }

    public LoginTaskReporter(OfferWallTaskManager manager) {
    }
}
