/*
 * Reads the sign-data response and reports to a DataCallback. Code 0 means onSuccess with data, or
 * null when absent. A null body, any other code or a parse error means onRequestFailed with a
 * "requestSign" reason.
 */
package app.api.request;

import app.util2.AndroidUtil;
import net.rentarex.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SignDataHandler implements RequestBuilder.ResponseCallback {
    /**
     * May be null; each use checks it.
     */
    public final ApiRequests.DataCallback callback;

    public SignDataHandler(ApiRequests apiRequests, ApiRequests.DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject respBody) {
        if (null == respBody) {
            if (null != this.callback)
                this.callback.onRequestFailed("requestSign response json data is null");
            return;
        }

        try {
            int code = respBody.getInt("code");
            if (code != 0) {
                // Example: {"code":7,"message":"signed"} gives "requestSign fail with code 7
                // message:signed".
                final String reason = "requestSign fail with code " + code + " message:" + respBody.getString("message");
                if (null != this.callback)
                    this.callback.onRequestFailed(reason);
            } else {
                Object data = null;
                if (respBody.has("data")) {
                    data = respBody.get("data");
                    AndroidUtil.logLong("IRRequest requestSign data: " + data, false);
                }

                // A JSONException thrown here by the caller is caught and also sent to
                // onRequestFailed.
                if (null != this.callback)
                    this.callback.onSuccess(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            String reason = "requestSign fail for respone parse fail : " + e.toString();
            if (null != this.callback)
                this.callback.onRequestFailed(reason);
        }
    }

    /**
     * Network-level failures reach the caller unchanged.
     */
    @Override
    public void onRequestFailed(String msg) {
        if (null != this.callback)
            this.callback.onRequestFailed(msg);
    }
}
