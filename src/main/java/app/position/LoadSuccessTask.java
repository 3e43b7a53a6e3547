/*
 * Finishes a position load: it starts the content in the WebView, marks the position loaded and,
 * when there is a listener, sets the SDK state to LOAD_SUCCESS. Once the SDK is initialized, it
 * then checks the current BTSdkManager position with canDisplay. On failure it reports
 * pos_impr_fail; otherwise it posts an icon or dialog show task to the main thread.
 */
package app.position;

import app.util2.AndroidUtil;
import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.Objects;

import org.json.JSONObject;

import ads.talrinix.sdk.BTSdkManager;
import ads.talrinix.sdk.AdPosition;
import ads.talrinix.sdk.PositionListener;
import ads.talrinix.sdk.ShowStateListener;
import app.timing.Logger;
import app.config.model.AdConfig;
import app.report.ReportHelper;
import app.util.Utils;

public class LoadSuccessTask implements Runnable {
    public final PositionImpl position;

    public LoadSuccessTask(PositionImpl position) {
        this.position = position;
    }

    @Override
    public void run() {
        // position.webView and position.position must both be non-null, since loadContent
        // dereferences both.
        PositionImpl.loadContent(position);
        position.webView.clearHistory();
        position.loaded.set(true);
        Logger.logInfoWithTag("BTPositionImp", String.format("load success, positionId:%d", position.posId));
        PositionListener listener = position.listener;
        if(null != listener) {
            // The listener must be a ShowStateListener; any other PositionListener throws
            // ClassCastException here.
            ShowStateListener listenerImpl = (ShowStateListener) listener;
            Log.d(BTSdkManager.TAG, String.format("position %d loaded", position.posId));
            BTSdkManager.initState.set(BTSdkManager.SdkState.LOAD_SUCCESS);
            // Shows the position in BTSdkManager.position, which need not be the one just
            // loaded.
            if(BTSdkManager.initialized.get()) {
                AdPosition holder = BTSdkManager.position;
                Activity activity = listenerImpl.activity;
                PositionImpl target = holder.config;
                Logger.logInfoWithTag("BTPositionImp", String.format("show position start, posid:%d", target.posId));
                // One-slot array that canDisplay fills with the failure reason.
                String[] error = new String[1];
                if(!target.canDisplay(error)) {
                    String message = String.format("show position %d failed, cause: %s", target.posId, error[0]);
                    Logger.logInfoWithTag("BTPositionImp", message);
                    PositionListener targetListener = target.listener;
                    if(null != targetListener) {
                        Objects.requireNonNull((ShowStateListener) targetListener);
                        Log.d(BTSdkManager.TAG, String.format("position %d show failed, %s", target.posId, message));
                        BTSdkManager.initState.set(BTSdkManager.SdkState.SHOW_FAILED);
                    }
                    JSONObject event = Utils.buildEvent(target.position, "pos_impr_fail", new ErrorParams(target, message));
                    // buildEvent can return null, so the event is dispatched only if one was
                    // built.
                    if(null != event) {
                        ReportHelper.dispatchEvent(target.position, event);
                    }
                } else {
                    AdConfig config = target.position;
                    ReportHelper.dispatchEvent(config, Utils.buildEvent(config, "sdk_pos_show", null));
                    // Width 0 shows the position inline through IconShowTask, with layout params
                    // of -1 by -1 (MATCH_PARENT on both sides); any other width uses a dialog.
                    if(target.position.width == 0) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                        AndroidUtil.runOnMainThread(new IconShowTask(target, activity, params));
                    } else {
                        AndroidUtil.runOnMainThread(new DialogShowTask(target, activity));
                    }
                }
            }
        }
    }
}
