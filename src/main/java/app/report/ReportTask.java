/*
 * Waits for an advertising ID lookup before sending one event. run asks Utils.fetchAdvertisingId
 * for the ID, then passes it to ReportHelper.sendEvent together with the stored url, appId,
 * appKey, event and listener.
 */
package app.report;

import app.util.Utils;
import app.init.DeviceIdCallback;
import app.timing.AppContext;

import org.json.JSONObject;

public final class ReportTask implements Runnable {
    public final String url;
    public final String appId;
    public final String appKey;
    public final JSONObject event;
    public final ReportHelper.ReportListener listener;

    public ReportTask(String url, String appId, String appKey, JSONObject event, ReportHelper.ReportListener listener) {
        this.url = url;
        this.appId = appId;
        this.appKey = appKey;
        this.event = event;
        this.listener = listener;
    }

    @Override
    public void run() {
        Utils.fetchAdvertisingId(AppContext.getApplication(), new DeviceIdCallback() {
            @Override
            public void onDeviceId(String deviceId) {
                // The ID is used as the did only when buildLogParams produced none.
                ReportHelper.sendEvent(url, appId, appKey, event, deviceId, listener);
            }
        });
    }
}
