/*
 * Reports each unfinished invite task to the server, one POST per task that passes the checks.
 * When the server answers with auth true, it marks the task done in the manager and fires the
 * task's tracking URL. It is used as a task callback: the manager hands it a task list. A task
 * that is already complete, a missing user id or a non-positive type makes it skip that task
 * without sending a request.
 */
package app.offerwall.task;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.tracker.TrkManager;

import app.api.request.ApiRequests;
import app.api.request.InvitedTaskCompleteHandler;
import app.settings.AppSettings;
import app.util2.AndroidUtil;
import app.text.StringUtil;
import net.rentarex.RequestBuilder;

public class InvitedTaskReporter implements OfferWallTaskManager.TaskCallback {
	private final OfferWallTaskManager manager;

	public InvitedTaskReporter(OfferWallTaskManager manager) {
		this.manager = manager;
	}

	@Override
	public void onResult(List<OWTask> tasks, String msg) {
		AndroidUtil.logLong("reportInvitedTask cbk " + tasks, false);
		if(tasks == null) {
			return;
		}
		for(final OWTask task : tasks) {
			if(task.getState() == OWTask.OWStage.State.complete) {
				continue;
			}
			ApiRequests.DataCallback dataCallback = new ApiRequests.DataCallback() {
				@Override
				public void onSuccess(Object data) {
					if(data != null && data instanceof JSONObject) {
						JSONObject jsonBody = (JSONObject) data;
						try {
							// getBoolean throws when auth is missing or is not a boolean; the
							// catch then prints the error and the task stays unchanged.
							if(jsonBody.getBoolean("auth")) {
								manager.updateTaskState(task.bundleId, task.offerId, OWTask.OWStage.State.done);
								TrkManager.track(task.trackingURL, null);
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
			int type = task.getParam().typeVal;
			// the failure messages are built but not logged
			if(TextUtils.isEmpty(ApiRequests.getInstance().userId)) {
				String.format("requestInvitedTaskComplete fail for params uid:%s", apiRequests.userId);
				continue;
			}
			// Only positive types are reported; for example, a type of 0 moves straight on to the
			// next task.
			if(type <= 0) {
				String.format("requestInvitedTaskComplete fail for params type:%d", Integer.valueOf(type));
				continue;
			}
			String url = StringUtil.concat(new StringBuilder(), AppSettings.apiBaseUrl, "/api/user/invite/auth/task/v6");
			JSONObject json = new JSONObject();
			// A JSONException skips this task. Any other exception is printed, and the request
			// still goes out with whatever fields were set.
			try {
				json.put("uid", ApiRequests.getInstance().userId);
				json.put("type", type);
			} catch(JSONException e) {
				e.printStackTrace();
				continue;
			} catch(Exception e) {
				e.printStackTrace();
			}
			HashMap<String, String> headers = new HashMap<>();
			headers.put("uid", ApiRequests.getInstance().userId);
			headers.put("token", ApiRequests.getInstance().token);
			// The log line carries the url, the sid, the body and the headers, with the token
			// dropped from the header text.
			AndroidUtil.logLong(StringUtil.appendHeaders(json,
					StringUtil.appendJson(StringUtil.appendParams(headers, "sid", ApiRequests.getInstance().sessionId,
					"IRRequest requestInvitedTaskComplete url: ", url), false,
					"IRRequest requestInvitedTaskComplete json: "), false,
					"IRRequest requestInvitedTaskComplete headers: ").append(headersForLog(headers)).toString(), false);
			RequestBuilder.sendPost(url, headers, json, new InvitedTaskCompleteHandler(apiRequests, dataCallback));
		}

	}

	/** Header text for logging, without the auth token. */
	private static String headersForLog(HashMap<String, String> headers) {
		// The copy leaves the token in the original map, which the POST still sends.
		HashMap<String, String> copy = new HashMap<>(headers);
		copy.remove("token");
		return copy.toString();
	}
}
