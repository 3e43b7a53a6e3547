/*
 * Passes the new-user pop-up response to a DataCallback. Code 0 requires a data field and hands it
 * to onSuccess. A null body, a non-zero code or a JSON error is reported through onRequestFailed.
 */
package app.api.request;

import app.util2.AndroidUtil;
import net.rentarex.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserPopHandler implements RequestBuilder.ResponseCallback {
    public final ApiRequests.DataCallback callback;

    public NewUserPopHandler(ApiRequests apiRequests, ApiRequests.DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject respBody) {
        if (null == respBody) {
            if (null != this.callback)
                this.callback.onRequestFailed("userBalance response json data is null");
            return;
        }

        try {
            int code = respBody.getInt("code");
            if (code != 0) {
                final String reason = "newUserPop fail with code " + code + " message:" + respBody.getString("message");
                if (null != this.callback)
                    this.callback.onRequestFailed(reason);
            } else {
                // get throws when data is absent, so a code-0 reply without it becomes a parse
                // failure rather than onSuccess(null).
                Object data = respBody.get("data");

                // The caller runs before the log line. If its onSuccess throws JSONException, the
                // log is skipped and onRequestFailed follows.
                if (null != this.callback)
                    this.callback.onSuccess(data);

                AndroidUtil.logLong("IRRequest newUserPop data: " + data, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            String reason = "newUserPop fail for response parse fail : " + e.toString();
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
