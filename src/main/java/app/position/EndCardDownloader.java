/*
 * Downloads and unpacks an end card's archives, retrying on a schedule until it succeeds or the
 * delays run out, then stores it with the end card manager and reports the outcome through
 * ResultCallback. run calls downloadEndCard; a result of 3 (unzip failed) clears the cached
 * archives and tries once more straight away. On success the end card is put in the manager's map
 * under its priority, and the whole map is serialized to the key-value store, both under the
 * manager's lock. On failure the same instance is rescheduled with the next delay from
 * retryDelays, and retryIndex carries the position across runs.
 */
package app.position;

import android.app.Application;

import app.config.model.ConfigRule;
import app.report.ReportHelper;
import app.storage.FileCache;
import lib.timing.sdk.util.store.KeyValueStore;
import app.timing.AppContext;
import app.timing.CallerInfo;
import app.timing.Downloader;
import app.timing.Logger;
import app.timing.Scheduler;
import app.util.Utils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class EndCardDownloader implements Runnable {
    /**
     * The end card to fetch: tags holds its archive URLs, and priority serves as its id for
     * directories and for the manager's map.
     */
    public ConfigRule endCard;
    /**
     * Delays in seconds between attempts, one entry per retry; null or empty means no retries.
     */
    public List<Integer> retryDelays;
    public ResultCallback callback;
    /**
     * Fixed at construction: true only when retryDelays has at least one entry.
     */
    public AtomicBoolean hasRetries;
    /**
     * Index of the next delay to use; it advances once per scheduled retry, and a value equal to
     * the list size means the retries are spent.
     */
    public AtomicInteger retryIndex;

    public EndCardDownloader(ConfigRule endCard, List<Integer> retryDelays, ResultCallback callback) {
        this.endCard = endCard;
        this.retryDelays = retryDelays;
        this.callback = callback;
        hasRetries = new AtomicBoolean(this.retryDelays != null && !this.retryDelays.isEmpty());
        retryIndex = new AtomicInteger(0);
    }

    // Returns 1 when the end card is ready, 2 on failure, 3 when unzipping a downloaded archive failed
    public final int downloadEndCard(ConfigRule endCard) {
        if (endCard == null) {
            ReportHelper.reportError(null, String.format("download endcard failed, endcard is null"), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            return 2;
        }
        if (endCard.tags == null || endCard.tags.isEmpty()) {
            String url = EndCardManager.EndCardManagerHolder.INSTANCE.getEndCardUrl(endCard.priority);
            String path = url.substring("file://".length());
            if (!FileCache.exists(path)) {
                return 2;
            }
            endCard.group = url;
            Logger.logInfoWithTag("EcResRunnable", String.format("get endcard: %d success from local by ecid, urls is empty", endCard.priority));
            return 1;
        }
        List<String> urls = endCard.tags;
        try {
            String root = EndCardManager.EndCardManagerHolder.INSTANCE.getEndCardDir(endCard.priority);
            // Each URL is fetched and unzipped into the same root in turn; the first failure ends
            // the loop, so success needs every archive.
            for (String url : urls) {
                long downloadStart = System.currentTimeMillis();
                Logger.logInfoWithTag("EcResRunnable", String.format("download endcard: %d start", endCard.priority));
                File zip;
                // An archive already in the file cache is used without a network request; an unzip
                // failure from either source returns 3, so run can clear the cache and try again.
                if (FileCache.isCached(AppContext.getApplication(), url)) {
                    Logger.logInfoWithTag("EcResRunnable", String.format("download endcard: %d start, from local", endCard.priority));
                    zip = FileCache.getFile(AppContext.getApplication(), url, null);
                } else {
                    Logger.logInfoWithTag("EcResRunnable", String.format("download endcard: %d start, from network", endCard.priority));
                    zip = Downloader.download(url);
                }
                if (zip != null && zip.exists()) {
                    Logger.logInfoWithTag("EcResRunnable", String.format("download endcard: %d success, cost: %d", endCard.priority, (System.currentTimeMillis() - downloadStart)));
                    long start = System.currentTimeMillis();
                    if (Utils.unzip(zip, root)) {
                        Logger.logInfoWithTag("EcResRunnable", String.format("unzip endcard: %d success, cost: %d", endCard.priority, (System.currentTimeMillis() - start)));
                        continue;
                    }
                    Logger.logInfoWithTag("EcResRunnable", String.format("unzip endcard: %d failed, cost: %d", endCard.priority, (System.currentTimeMillis() - start)));
                    ReportHelper.reportError(null, String.format("endcard unzip to %s failed", root), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                    return 3;
                }
                Logger.logInfoWithTag("EcResRunnable", String.format("download endcard: %d failed, cost: %d", endCard.priority, (System.currentTimeMillis() - downloadStart)));
                ReportHelper.reportError(null, String.format("download %s failed", url), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                return 2;
            }
            // group is set to the end card's URL only after all archives have unpacked.
            endCard.group = EndCardManager.EndCardManagerHolder.INSTANCE.getEndCardUrl(endCard.priority);
            return 1;
        } catch (Throwable t) {
            Logger.logInfoWithTag("EcResRunnable", String.format("download endcard: %d failed, error: %s", endCard.priority, t.getLocalizedMessage()));
            ReportHelper.reportError(null, String.format("download endcard error, %s", t.toString()), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            return 2;
        }
    }

    @Override
    public void run() {
        ConfigRule endCard = this.endCard;
        int ret = downloadEndCard(endCard);
        // Only one cleanup-and-retry happens per run; if the second attempt also returns 3, it
        // goes on to the scheduled retry logic as a failure.
        if (ret == 3) {
            // The cached archive could not be unzipped: drop it and its headers, then download again
            Application app = AppContext.getApplication();
            // Without an application the cache is left as it is, and the second attempt may unzip
            // the same archive again.
            if (app != null) {
                for (String url: endCard.tags) {
                    FileCache.delete(app, url, null);
                    FileCache.delete(app, url, "-header");
                }
            }
            ret = downloadEndCard(endCard);
        }
        boolean flag = false;
        if (ret == 1) {
            flag = true;
        }
        if (flag) {
            EndCardManager manager = EndCardManager.EndCardManagerHolder.INSTANCE;
            // Locking the manager keeps the map update and its serialization together, so the
            // stored string matches the map.
            synchronized (manager) {
                try {
                    manager.endCards.put(endCard.priority, endCard);
                    String serialized = manager.serializeEndCards();
                    KeyValueStore.Holder.INSTANCE.put("EndCard", serialized);
                } catch (Throwable e) {
                    Logger.logError("Save EndCard Error : " + e.getLocalizedMessage());
                    ReportHelper.reportError(null, String.format("save %s error, %s", endCard.group, e.getMessage()), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                }
            }
            callback.onResult(true);
            return;
        }
        // Example with retryDelays [5, 30]: the first failure schedules a rerun after 5 s using
        // index 0, the second after 30 s, and the third, with retryIndex at 2, reports failure.
        if (hasRetries.get() && retryIndex.get() != retryDelays.size()) {
            int index = retryIndex.getAndIncrement();
            Integer delay = retryDelays.get(index);
            // The logged position is the already incremented index, so it counts retries from 1.
            Logger.logInfo(new StringBuilder().append("retry download ec at ").append(retryIndex.get()).append(" delay : ").append(delay).toString());
            Scheduler.executor.schedule(this, delay, TimeUnit.SECONDS);
        } else {
            ReportHelper.reportError(null, "download endcard failed, maximum retries reached", CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            callback.onResult(false);
        }
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
