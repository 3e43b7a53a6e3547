package app.position;

import app.config.model.AdConfig;
import app.report.ReportHelper;
import app.storage.FileCache;
import app.timing.AppContext;
import app.timing.CallerInfo;
import app.timing.Downloader;
import app.timing.Logger;
import app.timing.Scheduler;
import app.util.Utils;
import app.util.charset.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PositionDownloader implements Runnable {
    public static final String TAG = PositionDownloader.class.getSimpleName();

    public AdConfig positionData;

    public List<Integer> retryDelays;
    public ResultCallback callback;
    public AtomicBoolean hasRetries;
    public AtomicInteger retryIndex;

    public PositionDownloader(AdConfig positionData, List<Integer> retryDelays, ResultCallback callback) {
        this.positionData = positionData;
        this.retryDelays = retryDelays;
        this.callback = callback;
        hasRetries = new AtomicBoolean(this.retryDelays != null && !this.retryDelays.isEmpty());
        retryIndex = new AtomicInteger(0);
    }

    @Override
    public void run() {
        AdConfig positionData = this.positionData;
        // 1: ready, 2: download failed, 3: unzip failed
        int ret = 3;
        try {
            long start = System.currentTimeMillis();
            Logger.logInfoWithTag(TAG, String.format("download position: %d start", positionData.unitId));
            File file = Downloader.download(positionData.name);
            if (file == null) {
                Logger.logInfoWithTag(TAG, String.format("download position: %d failed, cost: %d", positionData.unitId, System.currentTimeMillis() - start));
                ReportHelper.reportError(positionData, String.format("download failed from %s", positionData.name), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                ret = 2;
            } else {
                String headerFile = positionData.name;
                // The Content-Type is read from the file cached under the URL with the "-header"
                // suffix.
                File file2 = FileCache.getFile(AppContext.getApplication(), headerFile, "-header");
                String mimeType = FileCache.readHeader(file2, "Content-Type");
                // Parameters after ';' are dropped, so "text/html; charset=utf-8" becomes
                // "text/html".
                String[] arrMimeInfo = mimeType.split(";");
                mimeType = arrMimeInfo[0].trim();
                positionData.subtitle = mimeType;
                Logger.logInfoWithTag(TAG, String.format("download position: %d url: %s mime-type:%s", positionData.unitId, positionData.name, mimeType));
                if ("text/html".equalsIgnoreCase(mimeType)) {
                    Logger.logInfoWithTag(TAG, String.format("download position: %d success, cost: %d", positionData.unitId, System.currentTimeMillis() - start));
                    FileInputStream fis = Utils.openFileStream(file);
                    byte[] html = Utils.readStreamBytes(fis);

                    // The bytes are decoded as UTF-8 whatever charset the header named, and the
                    // HTML itself is stored in title.
                    positionData.title = new String(html, Charsets.UTF8);
                    ret = 1;
                } else if ("application/zip".equalsIgnoreCase(mimeType)) {
                    start = System.currentTimeMillis();
                    PositionManager manager = PositionManager.InstanceHolder.instance;
                    if (!Utils.unzip(file, manager.getPositionDir(positionData.unitId))) {
                        Logger.logInfoWithTag(TAG, String.format("unzip positioin: %d failed, cost: %d", positionData.unitId, System.currentTimeMillis() - start));
                        ReportHelper.reportError(positionData, String.format("position unzip to %s failed", manager.getPositionDir(positionData.unitId)), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                    } else {
                        positionData.title = "file://" + manager.getPositionDir(positionData.unitId) + File.separator + "index.html";
                        Logger.logInfoWithTag(TAG, String.format("unzip position: %d success, cost: %d", positionData.unitId, System.currentTimeMillis() - start));
                        ret = 1;
                    }
                } else {
                    // Any other MIME type counts as ready, with title left unchanged.
                    ret = 1;
                }
            }
        } catch (Exception e) {
            // Any exception in the steps above is reported with the position and counted as a
            // download failure.
            ReportHelper.reportError(positionData, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            ret = 2;
        }
        if (ret == 1) {
            callback.onResult(true);
        } else {
            // A retryIndex equal to the list size means every delay has been used; with one delay
            // [10], the second failure reports failure.
            if (hasRetries.get() && retryIndex.get() != retryDelays.size()) {
                int index = retryIndex.getAndIncrement();
                Integer delay = retryDelays.get(index);
                Scheduler.executor.schedule(this, delay, TimeUnit.SECONDS);
            } else {
                ReportHelper.reportError(null, "download position failed, maximum retries reached", CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                callback.onResult(false);
            }
        }
    }

    public interface ResultCallback {
        public void onResult(boolean success);
    }
}
