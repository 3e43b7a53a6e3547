/*
 * Keeps the signed-in user's uid, token and session id in one lazily created shared instance, and
 * uses them to POST JSON to two task-download endpoints under AppSettings.h5Host. Each request
 * method checks its arguments, builds the body on RequestBuilder.buildBaseJson, sends uid and
 * token as headers, logs the request without the token, and passes an anonymous response callback
 * to RequestBuilder.sendPost. That callback sends code 0 to DataCallback.onSuccess with the data
 * field, and every other outcome to onRequestFailed with a reason string.
 */
package app.api.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.settings.AppSettings;
import app.text.StringUtil;
import lib.timing.sdk.util.store.KeyValueStore;
import app.util.Utils;
import app.util2.AndroidUtil;
import app.util2.DeviceInfo;
import net.rentarex.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {
    /**
     * onSuccess gets the envelope's data value, which may be an object, an array, a primitive or
     * null. A JSONException it throws is caught by the response callbacks and reported as a
     * failure.
     */
    public interface DataCallback {
        void onSuccess(Object obj) throws JSONException;

        void onRequestFailed(String reason);
    }

    /**
     * Credentials used by every request, empty until assigned. UserRegisterHandler sets userId and
     * token after registration.
     */
    public String userId;
    public String token;
    public String sessionId;

    public static ApiRequests instance;

    /**
     * Only userId is restored, from the key-value store under "uid". Token and sessionId stay
     * empty until assigned, so buildHeaders returns null after a fresh start.
     */
    public static ApiRequests getInstance() {
        if (instance == null) {
            instance = new ApiRequests();

            instance.userId = KeyValueStore.Holder.INSTANCE.get("uid", String.class);
        }

        return instance;
    }

    public ApiRequests() {
        this.userId = "";
        this.token = "";
        this.sessionId = "";
    }

    /**
     * Returns null unless token and userId are both non-empty. Keys go in a fixed order:
     * credentials, then shared headers, then device parameters. JSONObject.put replaces an
     * existing key, so on a name clash the later source wins.
     */
    public JSONObject buildHeaders() throws JSONException {
        if (TextUtils.isEmpty(this.token) || TextUtils.isEmpty(this.userId))
            return null;

        Map<String, List<String>> header = Utils.createJsonHeaders().headers;

        Map<String, String> deviceHeaders = DeviceInfo.getInstance().getParams();

        JSONObject headersJson = new JSONObject();
        {
            headersJson.put("uid", ApiRequests.getInstance().userId);
            headersJson.put("token", ApiRequests.getInstance().token);
            headersJson.put("sid", ApiRequests.getInstance().sessionId);

            for (String keyL : header.keySet()) {
                // Only the first value of each list is kept: a key mapped to [a, b] becomes "a".
                headersJson.put(keyL, header.get(keyL).get(0));
            }

            for (String keyL : deviceHeaders.keySet()) {
                headersJson.put(keyL, deviceHeaders.get(keyL));
            }
        }

        // The token is left out of the log
        JSONObject loggedHeaders = new JSONObject(headersJson.toString());
        // The copy is made by reparsing the serialized text, so dropping the token here leaves the
        // returned object untouched.
        loggedHeaders.remove("token");
        String curHeader = StringUtil.newBuilder("getCurHeader:").append(loggedHeaders.toString()).toString();
        AndroidUtil.logLong(curHeader, false);

        return headersJson;
    }

    /**
     * When userId is empty or packageNames has no entries, this fails at once through callback and
     * sends no request. On that path callback is called without a null check. The body's uid comes
     * from the shared instance, not from this argument.
     */
    public void requestOwList(String userId, List<String> packageNames, String campaign, DataCallback callback) {
        if (TextUtils.isEmpty(userId) || packageNames.isEmpty()) {
            callback.onRequestFailed("you should login first before userCoin");
            return;
        }

        String url = StringUtil.concat(new StringBuilder(), AppSettings.h5Host, "/api/new/task/download/offers/v10");

        JSONObject json = null;
        try {
            json = RequestBuilder.buildBaseJson();
            {
                json.put("uid", ApiRequests.getInstance().userId);


                JSONArray ids = new JSONArray();
                for (String item : packageNames) {
                    ids.put(item);
                }
                json.put("bundleList", ids);

                json.put("extension", AppSettings.source);

                // A null or empty campaign leaves the key out of the body.
                if (!TextUtils.isEmpty(campaign)) {
                    json.put("campaign", campaign);
                }
            }
        } catch (JSONException e) {
            // A JSONException while building the body returns without calling callback, so the
            // caller hears nothing.
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> headers = new HashMap<>();
        {
            headers.put("uid", ApiRequests.getInstance().userId);
            headers.put("token", ApiRequests.getInstance().token);
        }
        String showLog;
        {
            StringBuilder urlLog = StringUtil.appendParams(headers, "sid", ApiRequests.getInstance().sessionId, "IRRequest getOWList url: ", url);
            StringBuilder jsonLog = StringUtil.appendJson(urlLog, false, "IRRequest getOWList json: ");
            StringBuilder headersLog = StringUtil.appendHeaders(json, jsonLog, false, "IRRequest getOWList headers: ");
            // The token is left out of the log
            Map<String, String> loggedHeaders = new HashMap<>(headers);
            loggedHeaders.remove("token");
            showLog = headersLog.append(loggedHeaders.toString()).toString();
        }

        AndroidUtil.logLong(showLog, false);

        RequestBuilder.sendPost(url, headers, json, new RequestBuilder.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject respBody) {
                // A null body is reported as a failure, not as empty data.
                if (null == respBody) {
                    if (null != callback)
                        callback.onRequestFailed("getOWList response json data is null");
                    return;
                }

                try {
                    // A missing or non-numeric code, or a non-zero code without message, throws
                    // into the catch and is reported as a parse failure. Example:
                    // {"code":3,"message":"busy"} gives the reason "getOWList fail with code 3
                    // message:busy".
                    int code = respBody.getInt("code");
                    if (code != 0) {
                        final String reason = "getOWList fail with code " + code + " message:" + respBody.getString("message");
                        if (null != callback)
                            callback.onRequestFailed(reason);
                    } else {
                        // get throws when data is absent, so a code-0 reply without data ends as a
                        // parse failure, unlike in requestOwReward.
                        Object data = respBody.get("data");

                        // The caller runs before the data is logged. If its onSuccess throws
                        // JSONException, the catch also calls onRequestFailed, so both can fire
                        // for one response.
                        if (null != callback)
                            callback.onSuccess(data);

                        AndroidUtil.logLong("IRRequest getOWList data: " + data, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    String reason = "getOWList fail for respone parse fail : " + e.toString();
                    if (null != callback)
                        callback.onRequestFailed(reason);
                }
            }

            // Transport failures are forwarded with their message unchanged.
            @Override
            public void onRequestFailed(String msg) {
                if (null != callback)
                    callback.onRequestFailed(msg);
            }
        });
    }

    /**
     * Same flow as requestOwList with a different endpoint. Both ids must be non-empty or callback
     * is told at once. The body carries the shared uid, taskId, and the stagId argument under the
     * key "stageId".
     */
    public void requestOwReward(String taskId, String stagId, DataCallback callback) {
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(stagId)) {
            callback.onRequestFailed("you should login first before userCoin");
            return;
        }

        String url = StringUtil.concat(new StringBuilder(), AppSettings.h5Host, "/api/new/task/download/increase/v4");

        JSONObject json = null;
        try {
            json = RequestBuilder.buildBaseJson();

            json.put("uid", ApiRequests.getInstance().userId);
            json.put("taskId", taskId);
            json.put("stageId", stagId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> headers = new HashMap<>();
        {
            headers.put("uid", ApiRequests.getInstance().userId);
            headers.put("token", ApiRequests.getInstance().token);
        }
        String showLog;
        {
            StringBuilder urlLog = StringUtil.appendParams(headers, "sid", ApiRequests.getInstance().sessionId, "IRRequest getOWReward url: ", url);
            StringBuilder jsonLog = StringUtil.appendJson(urlLog, false, "IRRequest getOWReward json: ");
            StringBuilder headersLog = StringUtil.appendHeaders(json, jsonLog, false, "IRRequest getOWReward headers: ");
            // The token is left out of the log
            Map<String, String> loggedHeaders = new HashMap<>(headers);
            loggedHeaders.remove("token");
            showLog = headersLog.append(loggedHeaders.toString()).toString();
        }

        AndroidUtil.logLong(showLog, false);

        RequestBuilder.sendPost(url, headers, json, new RequestBuilder.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject respBody) {
                if (null == respBody) {
                    if (null != callback)
                        callback.onRequestFailed("getOWReward response json data is null");
                    return;
                }

                try {
                    int code = respBody.getInt("code");
                    if (code != 0) {
                        final String reason = "getOWReward fail with code " + code + " message:" + respBody.getString("message");
                        if (null != callback)
                            callback.onRequestFailed(reason);
                    } else {
                        Object data = null;
                        // data is optional here: a code-0 reply without it calls onSuccess(null),
                        // so callers must accept null.
                        if (respBody.has("data")) {
                            data = respBody.get("data");
                            AndroidUtil.logLong("IRRequest getOWReward data: " + data, false);
                        }

                        if (null != callback)
                            callback.onSuccess(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    String reason = "getOWReward fail for respone parse fail : " + e.toString();
                    if (null != callback)
                        callback.onRequestFailed(reason);
                }
            }

            @Override
            public void onRequestFailed(String msg) {
                if (null != callback)
                    callback.onRequestFailed(msg);
            }
        });
    }
}
