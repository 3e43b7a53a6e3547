/*
 * Handles the login-task report response for a DataCallback. Code 0 sends data, or null without
 * the key, to onSuccess. A null body, a non-zero code or a parse error sends a reason string to
 * onRequestFailed.
 */
package app.api.request;

import app.util2.AndroidUtil;
import net.rentarex.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportLoginTasksHandler implements RequestBuilder.ResponseCallback {
    /**
     * Nullable; guarded at each use.
     */
    public final ApiRequests.DataCallback callback;

    public ReportLoginTasksHandler(ApiRequests apiRequests, ApiRequests.DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject respBody) {
        if (null == respBody) {
            if (null != this.callback)
                this.callback.onRequestFailed("getEarnMoneyPageInfo response json data is null");
            return;
        }

        try {
            // A missing or non-numeric code, or a missing message with a non-zero code, throws
            // into the catch and is reported with the exception text.
            int code = respBody.getInt("code");
            if (code != 0) {
                final String reason = "getEarnMoneyPageInfo fail with code " + code + " message:" + respBody.getString("message");
                if (null != this.callback)
                    this.callback.onRequestFailed(reason);
            } else {
                Object data = null;
                if (respBody.has("data")) {
                    data = respBody.get("data");

                    AndroidUtil.logLong("IRRequest reportLoginTasks data: " + data, false);
                }
                // A JSONException from the caller's onSuccess is caught below as well, so
                // onRequestFailed can follow onSuccess.
                if (null != this.callback)
                    this.callback.onSuccess(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            String reason = "getEarnMoneyPageInfo fail for response parse fail : " + e.toString();
            if (null != this.callback)
                this.callback.onRequestFailed(reason);
        }
    }

    @Override
    public void onRequestFailed(String msg) {
        if (null != this.callback)
            this.callback.onRequestFailed(msg);
    }
}
