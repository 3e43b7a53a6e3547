/*
 * Completes registration when the reply has code 0 and an object in data. It stores that object's
 * uid and token in the shared ApiRequests instance, dispatches "HN_UserInfo" with value 1 on the
 * event bus, then hands data to the caller. Null bodies, non-zero codes and parse errors go to
 * onRequestFailed.
 */
package app.api.request;

import app.event.bus.EventBus;
import app.util2.AndroidUtil;
import net.rentarex.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterHandler implements RequestBuilder.ResponseCallback {
    public final ApiRequests.DataCallback callback;

    public UserRegisterHandler(ApiRequests apiRequests, ApiRequests.DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject respBody) {
        if (null == respBody) {
            if (null != this.callback)
                this.callback.onRequestFailed("userRegister response json data is null");
            return;
        }

        try {
            int code = respBody.getInt("code");
            if (code != 0) {
                final String reason = "userRegister fail with code " + code + " message:" + respBody.getString("message");
                if (null != this.callback)
                    this.callback.onRequestFailed(reason);
            } else {
                // data is required: a missing key throws into the catch. Non-object data skips the
                // credential update but still reaches onSuccess.
                Object data = respBody.get("data");
                if (data instanceof JSONObject) {
                    JSONObject userInfo = (JSONObject) data;

                    AndroidUtil.logLong("IRRequest userRegister data: " + data, false);

                    // uid is stored before token is read. If the object has no token, the new
                    // userId stays set, no event is sent, and the call ends as a parse failure.
                    ApiRequests.getInstance().userId = userInfo.getString("uid");
                    ApiRequests.getInstance().token = userInfo.getString("token");

                    EventBus.dispatchEvent("HN_UserInfo", 1);
                }

                if (null != this.callback)
                    this.callback.onSuccess(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            String reason = "userRegister fail for respone parse fail : " + e.toString();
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
