package app.log.upload;

import app.config.model.ConfigData;
import app.report.ReportHelper;
import app.timing.AppContext;
import app.timing.Logger;
import app.util.Utils;
import lib.timing.sdk.util.store.KeyValueStore;
import sdk.core.ads.utils.request.JsonBuilder;
import sdk.core.ads.utils.request.http.HttpHeaders;
import sdk.core.ads.utils.request.http.RequestBody;

import com.talrinix.sdk.utils.request.network.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the waiting log records in one request to the log endpoint, as ReportHelper.sendEvent sends
 * one event (logData holds them all). Records that could not be sent wait for the next upload.
 */
public class UploadTask implements Runnable {
    public final LogUploader uploader;

    public UploadTask(LogUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        final List<JSONObject> logs;
        synchronized (uploader) {
            logs = new ArrayList<>(uploader.logs);
            uploader.logs.clear();
        }
        if (logs.isEmpty()) {
            return;
        }
        ReportHelper.ReportListener listener = new ReportHelper.ReportListener() {
            @Override
            public void onSuccess() {
                Logger.logInfoWithTag(ReportHelper.TAG, "upload " + logs.size() + " logs success");
            }

            @Override
            public void onError(String errMsg) {
                synchronized (uploader) {
                    uploader.logs.addAll(0, logs);
                }
            }
        };
        try {
            ConfigData config = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
            String appId = config.app.appId;
            JSONObject params = JsonBuilder.buildLogParams(appId, KeyValueStore.Holder.INSTANCE.getString("AppKey"));
            params.put("logData", new JSONArray(logs));
            HttpHeaders headers = Utils.createJsonHeaders();
            Request.Builder builder = new Request.Builder();
            builder.url = JsonBuilder.buildUrl(uploader.getEndpoint(), appId);
            builder.headers = headers;
            builder.body = new RequestBody(JsonBuilder.encodeBody(headers, params));
            builder.connectTimeout = 30000;
            builder.readTimeout = 60000;
            builder.callback = new ReportHelper.ReportCallback(listener);
            builder.performRequest(AppContext.getApplication());
        } catch (Exception e) {
            listener.onError(e.toString());
        }
    }
}
