/*
 * Runnable that asks the server for refreshed position configuration. It reads the stored config
 * and stops early when the config's excludedIds collection is empty. Otherwise it posts those ids
 * as JSON to the base URL plus the refresh path, with an os, sdkv and app-key query. The
 * asynchronous response goes to PositionConfigCallback, and any failure while building or sending
 * the request is routed to that callback's onConfigError.
 */
package app.position2;

import app.config.model.ConfigData;
import app.report.ReportHelper;
import app.text.StringUtil;
import app.timing.AppContext;
import app.timing.CallerInfo;
import app.timing.net.JsonBuilder;
import sdk.core.ads.utils.request.http.RequestBody;
import lib.timing.sdk.util.store.KeyValueStore;
import app.util.Utils;

import com.talrinix.sdk.utils.request.network.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;

public class PositionConfigRequest implements Runnable {
    public final PositionManager manager;

    public PositionConfigRequest(PositionManager manager2) {
        this.manager = manager2;
    }

    @Override
    public void run() {
        // reading this static field forces class initialization
        Collection ids = ((ConfigData) KeyValueStore.Holder.INSTANCE.get("Config")).excludedIds;
        // A missing or empty id list means there is nothing to refresh; the downloading flag is
        // cleared here because no callback will run.
        if (ids == null || ids.isEmpty()) {
            this.manager.isDownloading.set(false);
            return;
        }
        PositionManager m = this.manager;
        PositionConfigCallback positionConfigCallback = new PositionConfigCallback(m);
        String[] paramArray = {KeyValueStore.Holder.INSTANCE.get("AppKey", String.class)};
        // reading this static field forces class initialization
        String unusedTag = JsonBuilder.TAG;
        // The path and query are concatenated onto the base URL with no separator added, so the
        // path's leading slash is the only one inserted.
        String baseUrl = AppContext.getConfig().baseUrl;
        StringBuilder path = StringUtil.newBuilder("/v2/position/refresh?");
        ArrayList<JsonBuilder.Param> params = new ArrayList<>();
        Integer os = 1;
        params.add(new JsonBuilder.Param("os", os, null));
        params.add(new JsonBuilder.Param("sdkv", "1.7.1", null));
        String appKey = paramArray[0];
        params.add(new JsonBuilder.Param("k", appKey, null));
        String query;
        try {
            // build the url-encoded query string
            StringBuilder queryBuilder = new StringBuilder();
            for (JsonBuilder.Param param : params) {
                String name = URLEncoder.encode(param.name, "UTF-8");
                // Names and values are encoded as UTF-8 form fields; a null value writes the bare
                // name with no '=', e.g. a trailing "&k" when the app key is missing.
                String value = param.value == null ? null : URLEncoder.encode(param.value, "UTF-8");
                if (queryBuilder.length() > 0) {
                    queryBuilder.append('&');
                }
                queryBuilder.append(name);
                if (value != null) {
                    queryBuilder.append('=');
                    queryBuilder.append(value);
                }
            }
            query = queryBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            throw new RuntimeException(e);
        }
        String url = baseUrl.concat(path.append(query).toString());
        try {
            Request.Builder b = new Request.Builder();
            b.url = url;
            b.headers = Utils.createJsonHeaders();
            // The request body is the excluded-id collection rendered as JSON; the connect and
            // read timeouts are 30 s and 60 s.
            b.body = new RequestBody(JsonBuilder.build(ids));
            b.connectTimeout = 30000;
            b.readTimeout = 60000;
            b.isAsync = true;
            b.callback = new app.report.PositionConfigCallback(positionConfigCallback);
            b.performRequest(AppContext.getApplication());
        } catch (Exception e) {
            positionConfigCallback.onConfigError(StringUtil.newBuilder("rquest position configuration failed, ").append(e.getMessage()).toString());
        }
    }
}
