/*
 * Posts a token to the app URL held in the shared configuration. reportToken reads the ConfigData
 * stored under "Config" and the app key from the key-value store, then builds the request URL from
 * them. It sends a JSON body made by RequestBuilder.buildBaseJson plus the token, and the request
 * runs through Request.Builder with a callback. The callback only closes the response or logs a
 * failure, and any exception while building the request is logged and recorded as an sdk_error
 * event.
 */
package app.report;

import android.text.TextUtils;

import app.util.Utils;
import app.timing.AppContext;
import app.timing.CallerInfo;
import app.timing.Logger;
import lib.timing.sdk.util.store.KeyValueStore;
import app.util.charset.Charsets;
import app.config.model.ConfigData;
import sdk.core.ads.utils.request.JsonBuilder;
import net.rentarex.RequestBuilder;
import sdk.core.ads.utils.request.http.HttpHeaders;
import sdk.core.ads.utils.request.http.HttpResponse;
import sdk.core.ads.utils.request.http.RequestBody;

import com.talrinix.sdk.utils.request.network.Request;

import org.json.JSONObject;

public class PtReporter {

    public static final String TAG = "e";

    public static void reportToken(String token) {
        Logger.logInfoWithTag(TAG, "report " + token);
        try {
            // A null or empty token ends the call after the log line above; no request is sent and
            // no error is recorded.
            if (TextUtils.isEmpty(token)) {
                return;
            }

            ConfigData config = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
            // A missing config, app section or URL is only logged; unlike an exception, it is not
            // recorded as an error event.
            if (config == null || config.app == null || TextUtils.isEmpty(config.app.url)) {
                Logger.logErrorWithTag(TAG, "report " + token + " failed, config invalid");
                return;
            }

            String url = config.app.url;
            String appKey = KeyValueStore.Holder.INSTANCE.get("AppKey", String.class);
            url = JsonBuilder.buildUrl(url, appKey);
            Logger.logInfoWithTag(TAG, "report url: " + url + ", token: " + token);
            // The check runs after buildUrl because the built URL, not the stored one, is what
            // gets requested.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            HttpHeaders headers = Utils.createJsonHeaders();
            Request.Builder builder = new Request.Builder();
            builder.url = url;
            builder.headers = headers;
            JSONObject body = RequestBuilder.buildBaseJson();
            body.put("token", token);
            builder.body = new RequestBody(body.toString().getBytes(Charsets.UTF8));
            // These are the same 30000 connect and 60000 read timeouts that ReportHelper.sendEvent
            // uses.
            builder.connectTimeout = 30000;
            builder.readTimeout = 60000;
            builder.followRedirects = true;
            builder.callback = new PtReportCallback();
            builder.performRequest(AppContext.getApplication());
        } catch (Exception e) {
            // Any exception, including a JSON or request-building failure, is logged and also
            // passed to ReportHelper.reportError, which hands it to LogManager with a null ad
            // config.
            Logger.logErrorWithThrowable("PtHelper::report: ", e);
            ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        }
    }

    /**
     * The response content is ignored; a non-null response is only closed.
     */
    public static class PtReportCallback implements Request.Callback {

        @Override
        public void onRequestSuccess(HttpResponse response) {
            if (response != null) {
                Utils.closeQuietly(response);
            }
        }

        @Override
        public void onRequestFailed(String errMsg) {
            // A failure is only logged; the token is not sent again.
            Logger.logError("PtHelper report failed, " + errMsg);
        }
    }
}
