package app.analytics;

import android.content.Context;

import app.report.ReportHelper;
import app.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics: each event (name, page, url, extra) goes out with the app version through
 * the SDK's event log (ReportHelper).
 */
public class AnalyticsSdk {
    public static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void reportEvent(String event, String page, String url, String extra) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("url", url);
        params.put("extra", extra);
        if (context != null) {
            params.put("appv", Utils.getVersionName(context));
        }
        ReportHelper.dispatchEvent(null, Utils.buildEvent(null, event, params));
    }
}
