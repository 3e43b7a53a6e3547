package app.log;

import app.config.model.AdConfig;
import app.log.upload.LogUploader;
import app.report.ReportHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the SDK's events (ReportHelper.dispatchEvent) for LogUploader, which sends them in batches
 * to the log endpoint of the SDK config.
 */
public class LogManager {
    public static LogManager sInstance;

    /**
     * The event wrapped as one log record (ReportHelper.wrapEvent at the time it happened), with the
     * position's id when there is one.
     */
    public void reportLog(AdConfig config, JSONObject event, String tid, int level, long now) throws JSONException {
        JSONObject log = ReportHelper.wrapEvent(event, now);
        if (config != null) {
            log.put("pid", config.unitId);
        }
        LogUploader uploader = LogUploader.getInstance();
        synchronized (uploader) {
            uploader.logs.add(log);
        }
    }
}
