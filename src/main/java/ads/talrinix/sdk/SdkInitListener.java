/*
 * Relays SDK init callbacks: each one logs, writes BTSdkManager.initState and forwards to
 * BTSdkManager.listener if one is set. After success it also starts the first ad load for its
 * position id, using the activity held by BTSdkManager.activityRef. It stores the new AdPosition
 * in BTSdkManager.position and attaches a ShowStateListener, so load results update the same
 * shared state. A load either posts LoadSuccessTask to the main thread, or reports an error and
 * calls onLoadFailed.
 */
package ads.talrinix.sdk;

import app.util2.AndroidUtil;
import android.app.Activity;
import android.util.Log;

import app.position.LoadSuccessTask;
import app.position.PositionImpl;
import app.timing.CallerInfo;
import app.timing.Logger;
import app.config.model.AdConfig;
import app.report.ReportHelper;
import app.util.Utils;

public final class SdkInitListener implements InitCallback2 {

    public final int positionId;

    public SdkInitListener(int positionId) {
        this.positionId = positionId;
    }

    @Override
    public void onProgress(int progress) {
        Log.d(BTSdkManager.TAG, "talrinix sdk configuration init success");
        // Every progress callback, whatever its value, marks the configuration as loaded.
        BTSdkManager.initState.set(BTSdkManager.SdkState.CONF_INIT_SUCCESS);
        InitCallback2 listener = BTSdkManager.listener;
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onError(String message) {
        Log.d(BTSdkManager.TAG, String.format("talrinix sdk init failed, %s", message));
        BTSdkManager.initState.set(BTSdkManager.SdkState.INIT_FAILED);
        InitCallback2 listener = BTSdkManager.listener;
        if (listener != null) {
            listener.onError(message);
        }
    }

    @Override
    public void onSuccess() {
        Log.d(BTSdkManager.TAG, "talrinix sdk init success");
        BTSdkManager.initState.set(BTSdkManager.SdkState.INIT_SUCCESS);
        // initialized is set before the listener runs, so the app's onSuccess already sees the SDK
        // as ready.
        BTSdkManager.initialized.set(true);
        InitCallback2 listener = BTSdkManager.listener;
        if (listener != null) {
            listener.onSuccess();
        }
        final int id = this.positionId;
        // The activity is held only weakly; if it has been collected, the load is skipped and the
        // state becomes ACTIVITY_INVALID.
        final Activity activity = BTSdkManager.activityRef.get();
        if (activity != null) {
            AdPosition position = BTSdkManager.position = new AdPosition(activity, id);
            PositionImpl impl = position.config;
            impl.listener = new ShowStateListener(activity);
            Logger.logInfoWithTag("BTPositionImp", String.format("load start, posid:%d", impl.posId));
            String error;
            // With no position config for this id, the error is reported with a null config.
            if (impl.position == null) {
                String message = String.format("position not found, positionId: %d", impl.posId);
                Logger.logInfoWithTag("BTPositionImp", String.format("load failed, %s", message));
                ReportHelper.reportError(null, message, CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                error = "position not found";
            } else {
                // One-slot out parameter; canDisplay fills errors[0] with the reason when it returns
                // false.
                String[] errors = new String[1];
                if (impl.canDisplay(errors)) {
                    AdConfig info = impl.position;
                    ReportHelper.dispatchEvent(info, Utils.buildEvent(info, "sdk_pos_load", null));
                    // The success path returns here, so the failure handling below runs only for a
                    // missing position or a refused display.
                    AndroidUtil.runOnMainThread(new LoadSuccessTask(impl));
                    return;
                }
                String message = String.format("load failed %s, positionId: %d", errors[0], impl.posId);
                Logger.logInfoWithTag("BTPositionImp", message);
                ReportHelper.reportError(impl.position, message, CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                error = errors[0];
            }
            // Both failure paths meet here; the ShowStateListener attached above turns this into
            // LOAD_FAILED, replacing INIT_SUCCESS.
            PositionListener positionListener = impl.listener;
            if (positionListener != null) {
                positionListener.onLoadFailed(impl.posId, error);
            }
        } else {
            BTSdkManager.initState.set(BTSdkManager.SdkState.ACTIVITY_INVALID);
        }
    }
}
