/*
 * Runs on each timer tick and does three jobs in order. First it submits a log upload when the
 * uploader is enabled, has an endpoint and uploading is allowed. Then, only after SDK init has
 * succeeded and while the app is not in the background, it sends an sdk_lifetime event on a tick
 * counter and may trigger a position config refresh. Upload and refresh run on Scheduler.executor.
 * The tick counts live in the shared CounterState and PositionManager objects, so their pacing
 * carries across task instances.
 */
package app.timing;

import android.text.TextUtils;

import app.log.upload.LogUploader;
import app.log.upload.UploadTask;
import app.init.SdkInitializer;
import app.position2.PositionConfigRequest;
import app.position2.PositionManager;
import app.config.model.AdConfig;
import app.config.model.ConfigData;
import lib.timing.sdk.util.store.KeyValueStore;
import app.report.ReportHelper;
import app.util.Utils;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Timer task that periodically triggers log upload, app lifetime reporting
 * and position updates.
 */
public class PeriodicTrackTask extends TimerTask {
    public final LifecycleTracker tracker;

    public PeriodicTrackTask(LifecycleTracker tracker) {
        super();
        this.tracker = tracker;
    }

    @Override
    public void run() {
        // 上报日志
        LogUploader logUploader = LogUploader.getInstance();
        // The checks run under the uploader's lock so the enabled flag and endpoint are read
        // together.
        synchronized (logUploader) {
            if (logUploader.isEnabled() && !TextUtils.isEmpty(logUploader.getEndpoint()) && Utils.canUpload()) {
                Scheduler.executor.execute(new UploadTask(logUploader));
            }
        }

        if (SdkInitializer.initSucceeded.get()) {
            // A missing ActivityTracker counts as foreground. In the background the tick ends
            // here, before either counter advances, so background ticks do not count toward the
            // next report or refresh.
            if (ActivityTracker.getInstance() != null && !ActivityTracker.getInstance().foreground) {
                Logger.logInfoWithTag(LifecycleTracker.TAG, "application was into background");
                return;
            }

            // 应用生命周期上报
            CounterState counterState = CounterState.CounterStateHolder.instance;
            long initTime = LifecycleTracker.initTime;
            // report on the first tick, then every 30 ticks
            boolean timeToReport;
            // Example: the first tick reports. The counter then climbs from 1 to 29 without
            // reporting. On the 30th later tick it reaches 30, resets to 0 and reports, so reports
            // are 30 foreground ticks apart.
            if (counterState.skipFirstTime) {
                counterState.skipFirstTime = false;
                timeToReport = true;
            } else if (++counterState.counter < 30L) {
                timeToReport = false;
            } else {
                counterState.counter = 0L;
                timeToReport = true;
            }
            if (timeToReport) {
                // Current time in seconds. The remarks field pairs it with
                // LifecycleTracker.initTime as "init,current", and initTime is 0 if it was never
                // assigned.
                long currentTime = System.currentTimeMillis() / 1000L;
                Logger.logInfoWithTag("LifeCycleTrack", String.format("init time: %d, current time: %d", initTime, currentTime));
                JSONObject event;
                try {
                    event = new JSONObject();
                    event.put("event", "sdk_lifetime");
                    event.put("tid", "sdk");
                    JSONObject data = new JSONObject();
                    data.put("remarks", initTime + "," + currentTime);
                    event.put("data", data);
                } catch (Exception e) {
                    Logger.logErrorWithThrowable("buildAppLifetimeEvent exception", e);
                    event = null;
                }
                // A JSON failure leaves event null, which skips dispatch and loses only this
                // tick's report.
                if (event != null) {
                    ReportHelper.dispatchEvent(null, event);
                }
            }

            // 更新广告位
            PositionManager positionManager = PositionManager.InstanceHolder.INSTANCE;
            String tag;
            String message;
            // While a download is in flight, no new request starts and lastSyncTime does not
            // advance.
            if (positionManager.isDownloading.get()) {
                tag = PositionManager.TAG;
                message = "lazy position is updating";
            } else {
                // Without stored config there is nothing to refresh, and the tick counter stays
                // unchanged.
                if (KeyValueStore.Holder.INSTANCE.get("Config") == null) {
                    return;
                }
                // update on the first tick, then whenever the tick threshold is reached
                boolean timeToUpdate = false;
                // enabled acts as a one-shot trigger for an immediate update. After that, ticks
                // count up to pageLimit. Example: with pageLimit 5, lastSyncTime goes 1 to 5 and
                // the fifth tick updates and resets it. With a pageLimit of 0 or less, every tick
                // updates.
                if (positionManager.enabled) {
                    positionManager.enabled = false;
                    timeToUpdate = true;
                } else if (++positionManager.lastSyncTime >= positionManager.pageLimit) {
                    positionManager.lastSyncTime = 0L;
                    timeToUpdate = true;
                }
                if (timeToUpdate) {
                    // Set before the request is submitted, so the next tick sees a download in
                    // progress and does not start another.
                    positionManager.isDownloading.set(true);
                    // The unit map is built only once, from the stored config's units keyed by
                    // unitId. Null entries are skipped, and a duplicate unitId keeps the last
                    // config. If every entry is null, positions stays null so a later update tries
                    // again.
                    if (positionManager.positions == null) {
                        ConfigData configData = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
                        List<AdConfig> positions = configData.units;
                        if (positions != null && !positions.isEmpty()) {
                            positionManager.positions = new ConcurrentHashMap<>();
                            for (AdConfig adConfig : configData.units) {
                                if (adConfig != null) {
                                    positionManager.positions.put(adConfig.unitId, adConfig);
                                }
                            }
                            if (positionManager.positions.isEmpty()) {
                                positionManager.positions = null;
                            }
                        }
                    }
                    // The request is submitted even when positions is still null.
                    Scheduler.executor.execute(new PositionConfigRequest(positionManager));
                    return;
                }
                tag = PositionManager.TAG;
                message = "lazy position update not ready";
            }
            // Reached when a download is already running or when the update threshold has not been
            // met.
            Logger.logInfoWithTag(tag, message);
        }
    }



}
