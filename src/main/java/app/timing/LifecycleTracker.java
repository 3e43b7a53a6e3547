/*
 * Built once through LifecycleHolder. The constructor registers a listener with ActivityTracker
 * that reports app state 1 on foreground and 0 on background through ReportHelper. It also copies
 * the configured limit from the stored ConfigData into PositionManager's retry and page limits.
 */
package app.timing;

import app.position2.PositionManager;
import app.config.model.ConfigData;
import lib.timing.sdk.util.store.KeyValueStore;
import app.report.ReportHelper;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LifecycleTracker tracks whether the application is in the foreground and reports its state.
 */
public class LifecycleTracker {
    public static final String TAG = "d";

    public Timer timer = null;
    public AtomicBoolean started = new AtomicBoolean(false);
    public static long initTime;

    public LifecycleTracker() {
        // With no ActivityTracker instance at construction time, this tracker registers no
        // listener and sends no state reports.
        if (ActivityTracker.getInstance() != null) {
            ActivityTracker.getInstance().foregroundListeners.add(new ForegroundCallback());
        }

        // 配置广告位拉取逻辑
        ConfigData configData = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
        // Without stored config, PositionManager keeps whatever limits it already had.
        if (configData != null) {
            int limit = configData.option.limit;
            PositionManager positionManager = PositionManager.InstanceHolder.INSTANCE;
            positionManager.maxRetry = limit;
            // limit / 1.0 is already a whole number, so the ceiling equals limit. A limit of 5
            // sets both maxRetry and pageLimit to 5.
            positionManager.pageLimit = (int) Math.ceil(limit / 1.0);
        }
    }

    public static final class LifecycleHolder {
        public static final LifecycleTracker instance = new LifecycleTracker();
    }

    public class ForegroundCallback implements ActivityTracker.ForegroundListener {
        @Override
        public void onForeground() {
            ReportHelper.reportAppState(1);
        }

        @Override
        public void onBackground() {
            ReportHelper.reportAppState(0);
        }
    }
}
