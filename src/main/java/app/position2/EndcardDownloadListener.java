/*
 * Handles the outcome of one end-card download for the position manager. It first reports a
 * success or failure event tagged with the rule's group and priority. On success it asks the
 * shared end-card web-view manager to load that priority on the main thread; on failure it marks
 * the priority failed at once. Either way the priority ends up in the manager's readyMap as
 * SUCCESS or FAIL, and onDownloaded is called with a null position, the priority and the result.
 */
package app.position2;

import app.util2.AndroidUtil;
import android.app.Application;

import app.config.model.ConfigRule;
import app.position.PositionCallback;
import app.report.ReportHelper;
import app.timing.AppContext;
import app.timing.Logger;
import app.util.Utils;
import app.web.WebViewManager;
import app.web.LoadTask;

import org.json.JSONObject;

public class EndcardDownloadListener implements PositionCallback {
    public final PositionManager manager;
    public final ConfigRule endcard;

    public EndcardDownloadListener(PositionManager manager2, ConfigRule endcard2) {
        this.manager = manager2;
        this.endcard = endcard2;
    }

    @Override
    public void onResult(boolean success, int i) {
        PositionManager manager1 = this.manager;
        ConfigRule endcard1 = this.endcard;
        int endcardId = endcard1.priority;
        String group = endcard1.group;
        // The rule's group travels as the report's url and its priority as remarks; for example,
        // group "g" with priority 3 gives {url=g, remarks=3}.
        JSONObject event = Utils.buildEvent(null, success ? "sdk_ec_download_success" : "sdk_ec_download_fail", new ReportParams(manager1, group, endcardId));
        if (event != null) {
            ReportHelper.dispatchEvent(null, event);
        }
        if (success) {
            // reading this static field forces class initialization
            String unusedTag = WebViewManager.TAG;
            // The end card counts as ready only once the web view for this priority has loaded, so
            // the ready state is set inside the listener below rather than here.
            WebViewManager webViewManager = WebViewManager.EcWebViewManagerHolder.INSTANCE;
            Application application = AppContext.getApplication();
            int priority = this.endcard.priority;
            WebViewManager.LoadListener listener = new WebViewManager.LoadListener() {
                @Override
                public void onLoad() {
                    EndcardDownloadListener.this.manager.readyMap.put(Integer.valueOf(EndcardDownloadListener.this.endcard.priority), PositionManager.DownloadState.SUCCESS);
                    EndcardDownloadListener.this.manager.onDownloaded(null, EndcardDownloadListener.this.endcard.priority, true);
                }

                @Override
                public void onError(String error) {
                    Logger.logInfo(EndcardDownloadListener.this.manager.getClass().getSimpleName() + " ecError:" + error);
                    EndcardDownloadListener.this.manager.readyMap.put(Integer.valueOf(EndcardDownloadListener.this.endcard.priority), PositionManager.DownloadState.FAIL);
                    EndcardDownloadListener.this.manager.onDownloaded(null, EndcardDownloadListener.this.endcard.priority, false);
                }
            };
            AndroidUtil.runOnMainThread(new LoadTask(webViewManager, priority, application, listener));
        } else {
            // No web-view load is attempted after a failed download; the priority is marked FAIL
            // directly, so the manager hears back for this priority on both paths.
            this.manager.readyMap.put(Integer.valueOf(this.endcard.priority), PositionManager.DownloadState.FAIL);
            this.manager.onDownloaded(null, this.endcard.priority, false);
        }
        Logger.logInfoWithTag(PositionManager.TAG, String.format("download endcard[%d] end", Integer.valueOf(this.endcard.priority)));
    }
}
