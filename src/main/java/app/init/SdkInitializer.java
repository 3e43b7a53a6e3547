package app.init;

import android.content.Context;

import ads.talrinix.sdk.InitCallback2;
import app.config.model.AdConfig;
import app.config.model.ConfigData;
import app.config.model.ConfigRule;
import app.position.EndCardDownloader;
import app.position.EndCardManager;
import app.position.ListenerAdapter;
import app.position.PositionCallback;
import app.position.PositionDownloader;
import app.position.PositionManager;
import app.position.ReadyCallback;
import app.timing.AppContext;
import app.timing.Logger;
import app.timing.Scheduler;
import app.util2.AndroidUtil;
import app.web.LoadTask;
import app.web.WebViewManager;
import lib.timing.sdk.util.store.KeyValueStore;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's init once its config has come (ConfigSuccessTask): the config's positions and end cards
 * are downloaded into PositionManager and EndCardManager, each end card's page then loaded into
 * app.web.WebViewManager; when both are done, onInitResult tells initListener (an
 * InitConfigHolder) on the main thread.
 */
public class SdkInitializer {
    public static final String TAG = "SdkInitializer";

    public static long initStartTime;
    public static Context appContext;
    public static InitResultListener initListener;
    public static final AtomicBoolean initSucceeded = new AtomicBoolean(false);
    public static final AtomicBoolean initRunning = new AtomicBoolean(false);

    public interface InitResultListener {
    }

    /**
     * A new application (PsApp) starts with the SDK not initialised.
     */
    public static void init() {
        initSucceeded.set(false);
        initRunning.set(false);
    }

    public static void startInit() {
        ConfigData config = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
        boolean hasEndCards = config.rules != null && !config.rules.isEmpty();
        DownloadResult result = new DownloadResult(hasEndCards ? 2 : 1);
        PositionManager positions = PositionManager.InstanceHolder.instance;
        positions.listener = result;
        positions.successCount = new AtomicInteger(0);
        positions.failureCount = new AtomicInteger(0);
        // all positions are known before the first download counts against their number
        for (AdConfig unit : config.units) {
            positions.positionData.put(unit.unitId, unit);
        }
        for (AdConfig unit : config.units) {
            Scheduler.executor.execute(new PositionDownloader(unit, config.ids,
                    new PositionManager.CountingCallback(new ListenerAdapter(positions, result))));
        }
        if (hasEndCards) {
            EndCardManager endCards = EndCardManager.EndCardManagerHolder.INSTANCE;
            endCards.listener = result;
            endCards.successCount = new AtomicInteger(0);
            endCards.failCount = new AtomicInteger(0);
            endCards.totalCount = config.rules.size();
            for (ConfigRule rule : config.rules) {
                EndCardManager.EndCardCallback counted = new EndCardManager.EndCardCallback(new ReadyCallback(endCards, result));
                Scheduler.executor.execute(new EndCardDownloader(rule, config.ids, success -> {
                    // a downloaded end card's page is loaded where the position refresh
                    // (PositionConfigCallback) looks for the end cards it need not load again
                    if (success) {
                        AndroidUtil.runOnMainThread(new LoadTask(WebViewManager.EcWebViewManagerHolder.INSTANCE,
                                rule.priority, AppContext.getApplication(), null));
                    }
                    counted.onResult(success);
                }));
            }
        }
    }

    /**
     * Null is success. Either way init is no longer running, and the listener hears of it.
     */
    public static void onInitResult(final String error) {
        if (error == null) {
            initSucceeded.set(true);
            Logger.logInfoWithTag(TAG, "init success, cost: " + (System.currentTimeMillis() - initStartTime));
        } else {
            Logger.logErrorWithTag(TAG, "init failed, " + error);
        }
        initRunning.set(false);
        final InitResultListener listener = initListener;
        if (listener == null) {
            return;
        }
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InitCallback2 callback = ((InitConfigHolder) listener).listener;
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * The downloads' outcome: the positions report with code 0 and the end cards with code 1; the
     * last of the parts ends the init, failed if any part failed.
     */
    public static class DownloadResult implements PositionCallback {
        public final AtomicInteger pending;
        public volatile boolean failed;

        public DownloadResult(int parts) {
            pending = new AtomicInteger(parts);
        }

        @Override
        public void onResult(boolean isSuccess, int code) {
            if (!isSuccess) {
                failed = true;
            }
            if (pending.decrementAndGet() == 0) {
                onInitResult(failed ? "download positions or end cards failed" : null);
            }
        }
    }
}
