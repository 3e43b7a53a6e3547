/*
 * Starts the AppsFlyer SDK with the dev key from AppContext config, saves the conversion result in
 * KeyValueStore and logs an af_start_trial event. startTracking registers ConversionListener and
 * then hands a ReportTask to Scheduler.executor. That task sends the event and, through its own
 * listener callbacks, reports success, a retry or a final failure as internal events via
 * reportEvent. Retries share the tracker's retryCount, so the instance returned by getInstance
 * holds that state.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import app.util.Utils;

import app.timing.AppContext;
import app.timing.Logger;
import app.timing.Scheduler;
import app.report.ReportHelper;
import lib.timing.sdk.util.store.KeyValueStore;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class AppsFlyerTracker
{

    public static final String TAG = "a";

    /**
     * Maps the SDK's af_status values to the lowercase labels written into the stored AfStatus
     * string.
     */
    public static Map<String, String> organicLabels;

    /**
     * Created lazily by getInstance, which reads and writes it under the class lock.
     */
    public static AppsFlyerTracker instance;

    /**
     * Counts failed send attempts across every ReportTask of this tracker and is not reset in the
     * code here; the third failure ends retrying.
     */
    public AtomicInteger retryCount = new AtomicInteger(0);

    static {
        organicLabels = new HashMap<String, String>() {
            {
                put("Non-organic", "non-organic");
                put("Organic", "organic");
            }
        };
    }

    /**
     * Receives conversion data from the SDK after init and saves it as one comma-joined string.
     */
    public class ConversionListener implements AppsFlyerConversionListener {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            Object afStatus = conversionData.get("af_status");
            Object campaign = conversionData.get("campaign");
            Object campaignId = conversionData.get("af_siteid");

            // Builds "label,campaign,siteId". For example, af_status "Organic", campaign "c1" and
            // af_siteid "s9" give "organic,c1,s9". A field that is not a String leaves its slot
            // empty, as in "organic,,".
            StringBuffer organic = new StringBuffer();
            if(afStatus instanceof String) {
                organic.append(organicLabels.get(afStatus));
            }
            organic.append(",");
            if(campaign instanceof String) {
                organic.append(campaign);
            }
            organic.append(",");
            if(campaignId instanceof String) {
                organic.append(campaignId);
            }
            if(!TextUtils.isEmpty(organic.toString())) {
                KeyValueStore.Holder.INSTANCE.put("AfStatus", organic.toString());
            }
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            Logger.logErrorWithTag(TAG, "onConversionDataFail, " + errorMessage);
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Logger.logErrorWithTag(TAG, "onAttributionFailure, " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {

        }
    }

    /**
     * Needs the SDK classes at runtime and a non-empty afDevKey; if either is missing it logs and
     * returns before anything is stored or sent. A null customParam leaves af_param_2 out.
     */
    public void startTracking(Context context, String customParam) {
        // skip when the AppsFlyer SDK is not on the classpath
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (ClassNotFoundException e) {
            Logger.logInfoWithTag(TAG, e.getMessage());
            return;
        }
        if(TextUtils.isEmpty(AppContext.getConfig().afDevKey)) {
            Logger.logInfoWithTag(TAG, "init failed, please set afDveKey correctly");
            return;
        }

        // Marks AppsFlyer as the media source, but only after both checks have passed.
        KeyValueStore.Holder.INSTANCE.put("MediaSourceSdk", "AppsFlyer");
        // init must come before start, and the listener is attached here so that conversion
        // callbacks reach ConversionListener.
        AppsFlyerLib.getInstance().init(AppContext.getConfig().afDevKey, new ConversionListener(), context);
        AppsFlyerLib.getInstance().start(context);

        //report event for af
        Map<String, Object> params = new HashMap<>();
        // af_channel is always sent, as an empty string when no channel is configured.
        String channel = AppContext.getConfig().channel;
        if(channel == null) {
            channel = "";
        }
        params.put("af_channel", channel);

        String advertisingId = KeyValueStore.Holder.INSTANCE.get("AdvertisingId", String.class);
        if(!TextUtils.isEmpty(advertisingId)) {
            params.put("af_customer_user_id", advertisingId);
        }
        // af_param_1 is added only when an organic value has already been stored.
        Integer organic = KeyValueStore.Holder.INSTANCE.get("organic", int.class);
        if(organic != null) {
            params.put("af_param_1", organic);
        }

        if(customParam != null) {
            params.put("af_param_2", customParam);
        }
        // The send runs on Scheduler.executor, not on the caller's thread.
        ReportTask reportTask = new ReportTask(context, "af_start_trial",params);
        Scheduler.executor.execute(reportTask);
    }

    public static synchronized AppsFlyerTracker getInstance() {
        if(instance == null) {
            instance = new AppsFlyerTracker();
        }
        return instance;
    }

    /**
     * Sends one event and acts as its own result listener, so the outcome comes back to this task
     * with eventName and params still at hand for a resend.
     */
    public class ReportTask implements Runnable, AppsFlyerRequestListener {

        public Context context;

        public String eventName;

        public Map<String, Object> params;

        public ReportTask(Context context, String eventName, Map<String, Object> params) {
            this.context = context;
            this.eventName = eventName;
            this.params = params;
        }

        @Override
        public void run() {
            AppsFlyerLib.getInstance().logEvent(context, eventName, params, this);
        }

        @Override
        public void onSuccess() {
            reportEvent(AppsFlyerTracker.this,"af_inapp_success", null);
            Logger.logInfoWithTag(TAG, String.format("report %s success", eventName));
        }

        @Override
        public void onError(int errCode, String errDesc) {
            // Trace, starting from a counter of 0: the first failure gives 1 and the second gives
            // 2, and both lead to a resend. The third gives 3 and reports af_inapp_fail, so one
            // event is sent at most three times.
            int attempt = retryCount.incrementAndGet();
            if(attempt < 3) {
                Logger.logInfoWithTag(TAG, String.format("report %s fail, error: %s, retry: %d", eventName, errDesc, attempt));
                reportEvent(AppsFlyerTracker.this,"af_inapp_retry", "" + attempt);
                try {
                    // Blocks the thread that delivers this callback for 11 seconds before
                    // resending. An interrupt only ends the wait early, and the resend still
                    // happens.
                    Thread.sleep(11000L);
                } catch (InterruptedException e) {
                    Logger.logDebugWithThrowable(TAG, e);
                }
                // reschedule
                ReportTask reportTask = new ReportTask(context, eventName,params);
                Scheduler.executor.execute(reportTask);
            } else {
                reportEvent(AppsFlyerTracker.this,"af_inapp_fail", errDesc);
                Logger.logInfoWithTag(TAG, String.format("report %s fail, error:%s", eventName, errDesc));
            }
        }
    }

    /**
     * Wraps an internal event id and an optional remark into an event with no ad config and
     * dispatches it; a null or empty remark leaves params empty. requireNonNull throws if the
     * tracker is null.
     */
    public static void reportEvent(AppsFlyerTracker appsFlyerTracker,String eventId, String remark) {
        Objects.requireNonNull(appsFlyerTracker);
        HashMap<String, Object> params = new HashMap<>();
        if(!TextUtils.isEmpty(remark)) {
            params.put("remarks", remark);
        }
        ReportHelper.dispatchEvent(null, Utils.buildEvent(null,  eventId, params));
    }
}
