/*
 * Builds and delivers SDK analytics events in two ways. reportAppState and reportError build
 * sdk_state and sdk_error events and pass them to dispatchEvent. dispatchEvent hands them to the
 * shared LogManager through saveEvent and keeps that work off the main thread. sendEvent instead
 * posts one event straight to a log URL: it wraps the event with wrapEvent and puts it as a
 * one-element logData array into the params from JsonBuilder.buildLogParams. It reports the
 * outcome through a ReportListener by way of ReportCallback.
 */
package app.report;

import android.os.Looper;
import android.text.TextUtils;

import app.util.Utils;
import app.log.LogManager;
import app.timing.AppContext;
import app.timing.Logger;
import app.config.model.AdConfig;
import sdk.core.ads.utils.request.JsonBuilder;
import sdk.core.ads.utils.request.http.HttpHeaders;
import sdk.core.ads.utils.request.http.HttpResponse;
import sdk.core.ads.utils.request.http.RequestBody;

import com.talrinix.sdk.utils.request.network.Request;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportHelper {

    public static final String TAG = "a";

    public static void reportAppState(int state) {
        JSONObject eventObject = null;
        try {
            eventObject = new JSONObject();
            eventObject.put("event", "sdk_state");
            eventObject.put("tid", "sdk");

            JSONObject data = new JSONObject();
            // The state is stored as text, e.g. 3 is stored as "3".
            data.put("remarks", String.format("%d", state));
            eventObject.put("data", data);
        } catch (JSONException e) {
            Logger.logErrorWithThrowable("buildAppSateEvent exception", e);
            eventObject = null;
        }
        // If the JSON cannot be built, the event is dropped and nothing is dispatched.
        if (eventObject == null) {
            return;
        }
        dispatchEvent(null, eventObject);
    }


    public static void sendEvent(String url, String appId, String appKey, JSONObject event, String deviceId, ReportListener listener) {
        try {
            // Only event, url and appId are required; if any is missing, the listener gets an
            // error and no request is sent.
            if (event == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(appId)) {
                if (listener != null) {
                    listener.onError("url, appkey or event invalid, please set correnctly");
                }
                return;
            }
            Logger.logInfoWithTag(TAG, event.toString());
            // String.replace rewrites every "log/v1" in the URL to "log/v2" before the appId is
            // added.
            url = url.replace("log/v1", "log/v2");
            url = JsonBuilder.buildUrl(url, appId);
            // ts is the time of sending here, not the time the event was created.
            JSONObject bodyObject = wrapEvent(event, System.currentTimeMillis());
            JSONArray array = new JSONArray();
            array.put(bodyObject);

            JSONObject params = JsonBuilder.buildLogParams(appId, appKey);
            // The caller's deviceId is used only when buildLogParams produced no did, and dtype 2
            // is set along with it; a did that already exists is never overwritten.
            String did = params.optString("did");
            if (!TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(did)) {
                params.put("did", deviceId);
                params.put("dtype", 2);
            }
            params.put("logData", array);

            HttpHeaders headers = Utils.createJsonHeaders();
            Request.Builder builder = new Request.Builder();
            builder.url = url;
            builder.headers = headers;
            builder.body = new RequestBody(JsonBuilder.encodeBody(null, params));
            builder.connectTimeout = 30000;
            builder.readTimeout = 60000;
            builder.followRedirects = true;
            builder.callback = new ReportCallback(listener);
            builder.performRequest(AppContext.getApplication());
        } catch (Exception e) {
            Logger.logErrorWithTag(TAG, "report error, " + e.getLocalizedMessage());
            if (listener != null) {
                listener.onError(e.getLocalizedMessage());
            }
        }
    }

    public static void reportError(AdConfig config, String error, String caller, String remarks) {
        JSONObject eventObject = null;
        try {
            eventObject = new JSONObject();
            eventObject.put("event", "sdk_error");
            eventObject.put("tid", "sdk");

            JSONObject data = new JSONObject();
            // PtReporter and RiskConfig pass the caller's file name as caller and its method name
            // as remarks, so those values end up under "url" and "remarks".
            data.put("url", caller);
            data.put("remarks", remarks);
            data.put("error", error);
            eventObject.put("data", data);
        } catch (JSONException e) {
            Logger.logErrorWithThrowable("buildErrorEvent exception", e);
            eventObject = null;
        }
        if (eventObject == null) {
            return;
        }
        // config may be null, as it is from PtReporter and RiskConfig, and is passed unchanged to
        // LogManager.reportLog.
        dispatchEvent(config, eventObject);
    }

    public static void saveEvent(AdConfig config, JSONObject event, long now) {
        try {
            LogManager manager;
            // The shared LogManager is created lazily under its class lock, so concurrent first
            // calls here create only one instance.
            synchronized (LogManager.class) {
                if (LogManager.sInstance == null) {
                    LogManager.sInstance = new LogManager();
                }
                manager = LogManager.sInstance;
            }
            // now is the time captured in dispatchEvent before any thread switch, so an event
            // keeps the time it was dispatched.
            manager.reportLog(config, event, "sdk", 6, now);
        } catch (Exception e) {
            // A failure is only printed and never rethrown to the dispatcher.
            e.printStackTrace();
        }
    }

    public static JSONObject wrapEvent(JSONObject event, long now) throws JSONException {
        JSONObject body = new JSONObject();
        boolean hasData = false;
        JSONObject data;
        // Every top-level key is copied into a new object, but the data object itself is reused,
        // so adding "sdk" also changes the caller's event.
        Iterator<String> iterator = event.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.equals("data")) {
                // If data is not a JSONObject, this cast throws ClassCastException, which the
                // JSONException clause does not cover.
                data = (JSONObject) event.opt(key);
                data.put("sdk", "2.0.0");
                body.put(key, data);
                hasData = true;
            } else {
                body.put(key, event.opt(key));
            }
        }

        // Every wrapped event gets a data object with sdk "2.0.0"; e.g. {event:x} becomes
        // {event:x, data:{sdk:"2.0.0"}, ts:now}.
        if (!hasData) {
            data = new JSONObject();
            data.put("sdk", "2.0.0");
            body.put("data", data);
        }
        // ts is written last, so any ts key in the incoming event is overwritten.
        body.put("ts", now);
        return body;
    }

    public static void dispatchEvent(final AdConfig config, final JSONObject event) {
        if (event == null) {
            return;
        }
        final long now = System.currentTimeMillis();
        // On the main thread the save runs on a new thread; on any other thread it runs inline. In
        // both cases the timestamp is taken before this branch.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveEvent(config, event, now);
                }
            }).start();
        } else {
            saveEvent(config, event, now);
        }
    }

    /**
     * Passes request results to an optional ReportListener.
     */
    public static class ReportCallback implements Request.Callback {

        public ReportListener listener;

        public ReportCallback(ReportListener listener) {
            this.listener = listener;
        }

        @Override
        public void onRequestSuccess(HttpResponse response) {
            // The status code is not checked, so a non-200 reply still reaches onSuccess; only a
            // transport failure reaches onError through this callback.
            Utils.closeQuietly(response);
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onRequestFailed(String errMsg) {
            Logger.logError("LrHelper report failed, " + errMsg);
            if (listener != null) {
                listener.onError(errMsg);
            }
        }
    }

    /**
     * Outcome callbacks for sendEvent; onError also receives messages from input checks and
     * exceptions, not only from transport failures.
     */
    public interface ReportListener {
        void onSuccess();

        void onError(String errMsg);
    }


}
