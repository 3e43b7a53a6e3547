/*
 * Turns the result of an HTTP request into ConfigListener events. A 200 response with a non-empty
 * UTF-8 body is logged, parsed with Utils.parseConfig and delivered to onConfigReceived. A null
 * response, any other status, an empty body, an exception or a transport failure becomes
 * onConfigError with a message.
 */
package app.report;

import android.text.TextUtils;

import app.util.Utils;
import app.timing.Logger;
import app.util.charset.Charsets;
import app.config.model.ConfigData;
import sdk.core.ads.utils.request.http.HttpResponse;

import com.talrinix.sdk.utils.request.network.Request;

/**
 * Every path casts listener to app.position2.PositionConfigCallback, so the
 * listener passed in must be of that type.
 */
public class PositionConfigCallback implements Request.Callback {
    public ConfigListener listener;

    public PositionConfigCallback(ConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRequestSuccess(HttpResponse response) {
        try {
            // The null check comes first, so response.code is never read on a null response; e.g.
            // a 404 yields "request position configuration failed, response code: 404".
            if (response == null || response.code != 200) {
                ((app.position2.PositionConfigCallback)listener).onConfigError("request position configuration failed, " + (response == null ? "response is empty" : "response code: " + response.code));
                return;
            }
            byte[] bytes = response.body.byteArray();
            String data = new String(bytes, Charsets.UTF8);
            if (TextUtils.isEmpty(data)) {
                ((app.position2.PositionConfigCallback)listener).onConfigError("request position config failed, response data is empty");
                return;
            }
            Logger.logInfo("lazy config response: " + data);
            // Any parse exception drops to the catch below and is reported with its message.
            ConfigData config = Utils.parseConfig(data);
            ((app.position2.PositionConfigCallback)listener).onConfigReceived(config);
        } catch (Exception e) {
            ((app.position2.PositionConfigCallback)listener).onConfigError("request position configuration failed, " + e.getMessage());
        } finally {
            // This runs on every path, including the early returns, so the response is closed
            // whether its body was used or rejected.
            Utils.closeQuietly(response);
        }
    }

    @Override
    public void onRequestFailed(String errMsg) {
        ((app.position2.PositionConfigCallback)listener).onConfigError(errMsg);
    }
}
