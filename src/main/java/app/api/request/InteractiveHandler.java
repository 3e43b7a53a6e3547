/*
 * Routes the interactive-request response to a DataCallback. Null bodies, non-zero codes and JSON
 * errors become onRequestFailed reasons prefixed "requestInteractive". Code 0 delivers data, or
 * null when the field is missing, to onSuccess.
 */
package app.api.request;

import app.util2.AndroidUtil;
import net.rentarex.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveHandler implements RequestBuilder.ResponseCallback {
    public final ApiRequests.DataCallback callback;

    public InteractiveHandler(ApiRequests apiRequests, ApiRequests.DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject respBody) {
        if (null == respBody) {
            if (null != this.callback)
                this.callback.onRequestFailed("requestInteractive response json data is null");
            return;
        }

        try {
            // getInt throws on a missing or non-numeric code, and the catch turns that into a
            // parse-failure reason carrying the exception text.
            int code = respBody.getInt("code");
            if (code != 0) {
                final String reason = "requestInteractive fail with code " + code + " message:" + respBody.getString("message");
                if (null != this.callback)
                    this.callback.onRequestFailed(reason);
            } else {
                Object data = null;
                if (respBody.has("data")) {
                    data = respBody.get("data");

                    AndroidUtil.logLong("IRRequest requestInteractive data: " + data, false);
                }

                // Runs after logging, so data is logged even if the caller fails. A JSONException
                // from onSuccess also triggers onRequestFailed below.
                if (null != this.callback)
                    this.callback.onSuccess(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            String reason = "requestInteractive fail for respone parse fail : " + e.toString();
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
