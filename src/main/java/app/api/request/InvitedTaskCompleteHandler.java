/*
 * Converts the invited-task-complete response into DataCallback calls, with the code field picking
 * the outcome. Code 0 passes data, or null if absent, to onSuccess. Other codes, a null body and
 * JSON errors produce a "requestInvitedTaskComplete" reason for onRequestFailed.
 */
package app.api.request;

import app.util2.AndroidUtil;
import net.rentarex.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitedTaskCompleteHandler implements RequestBuilder.ResponseCallback {
    /**
     * Null is allowed; every use checks it.
     */
    public final ApiRequests.DataCallback callback;

    public InvitedTaskCompleteHandler(ApiRequests apiRequests, ApiRequests.DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject respBody) {
        if (null == respBody) {
            if (null != this.callback)
                this.callback.onRequestFailed("requestInvitedTaskComplete response json data is null");
            return;
        }

        try {
            int code = respBody.getInt("code");
            if (code != 0) {
                // Example: {"code":4,"message":"done"} gives "requestInvitedTaskComplete fail with
                // code 4 message:done".
                final String reason = "requestInvitedTaskComplete fail with code " + code + " message:" + respBody.getString("message");
                if (null != this.callback)
                    this.callback.onRequestFailed(reason);
            } else {
                Object data = null;
                if (respBody.has("data")) {
                    data = respBody.get("data");
                    AndroidUtil.logLong("IRRequest requestInvitedTaskComplete data: " + data, false);
                }

                // Runs after the data is logged. A JSONException from it is caught below and
                // reported as a failure as well.
                if (null != this.callback)
                    this.callback.onSuccess(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            String reason = "requestInvitedTaskComplete fail for respone parse fail : " + e.toString();
            if (null != this.callback)
                this.callback.onRequestFailed(reason);
        }
    }

    /**
     * Transport failures are forwarded unchanged.
     */
    @Override
    public void onRequestFailed(String msg) {
        if (null != this.callback)
            this.callback.onRequestFailed(msg);
    }
}
