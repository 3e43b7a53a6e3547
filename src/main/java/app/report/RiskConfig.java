/*
 * Keeps the most recently fetched risk configuration in process-wide atomic fields.
 * RiskConfigCallback handles the HTTP result: a 200 reply with a non-empty UTF-8 body updates
 * riskConfig and startTime, then goes to the RiskCallback. Every other outcome goes through
 * reportFailure, which logs it, records an sdk_error event and notifies the callback.
 */
package app.report;

import android.text.TextUtils;

import app.util.Utils;
import ads.talrinix.sdk.RiskCallback;
import app.timing.CallerInfo;
import app.timing.Logger;
import app.util.charset.Charsets;
import sdk.core.ads.utils.request.http.HttpResponse;

import com.talrinix.sdk.utils.request.network.Request;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class RiskConfig {

    /**
     * startTime is in Unix seconds. It is set at class load and reset on each successful fetch, so
     * nowSeconds() minus startTime is the number of seconds since then; e.g. 1000 and later 1300
     * give 300.
     */
    public static AtomicLong startTime = new AtomicLong(nowSeconds());
    /**
     * This holds an empty string until the first successful fetch, and a failed fetch leaves the
     * previous body in place.
     */
    public static AtomicReference<String> riskConfig = new AtomicReference<>("");

    public static long nowSeconds() {
        // Integer division truncates, e.g. 12999 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    public static class RiskConfigCallback implements Request.Callback {

        public RiskCallback listener;

        public RiskConfigCallback(RiskCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onRequestSuccess(HttpResponse response) {
            try {
                Logger.logInfoWithTag("RiskConfigHelper", "get risk config response");
                if (response == null) {
                    reportFailure("rquest risk config failed, response empty");
                    return;
                }
                if (response.code != 200) {
                    reportFailure("request risk config failed, response code " + response.code);
                    return;
                }
                byte[] bytes;
                // A failure to read the body is caught here so its own message reaches
                // reportFailure.
                try {
                    bytes = response.body.byteArray();
                } catch (Exception e) {
                    reportFailure("request risk config failed, " + e.getMessage());
                    return;
                }
                String body = new String(bytes, Charsets.UTF8);
                if (TextUtils.isEmpty(body)) {
                    reportFailure("request risk config faield, response data empty");
                    return;
                }
                // Both fields change only after every check has passed, so a rejected reply never
                // touches them.
                startTime.set(nowSeconds());
                riskConfig.set(body);
                if (listener != null) {
                    listener.onSuccess(body);
                }
            } catch (Exception e) {
                reportFailure("request risk config exception:" + e.getMessage());
            } finally {
                // The response is closed on every path, including the early returns after
                // reportFailure.
                Utils.closeQuietly(response);
            }
        }

        @Override
        public void onRequestFailed(String errMsg) {
            reportFailure("request config error: " + errMsg);
        }

        /**
         * All failures go through here, and the listener, when present, receives the same message
         * that was logged and recorded.
         */
        public final void reportFailure(String errMsg) {
            Logger.logError(errMsg);
            ReportHelper.reportError(null, errMsg, CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            if (listener != null) {
                listener.onError(errMsg);
            }
        }
    }
}
