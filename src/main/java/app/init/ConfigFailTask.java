/*
 * Reports a failed config request: logs the error with the time since InitManager.initStartTime,
 * records INIT_FAIL under InitManager.initTag and dispatches a config_failed event. If a caller is
 * pending, it starts tracking with the error and forwards it to that caller's onError. It then
 * clears pendingCallback, so a later task finds no caller.
 */
package app.init;

import ads.talrinix.sdk.InitCallback2;
import app.analytics.AppsFlyerTracker;
import app.report.ReportHelper;
import app.timing.Logger;

/**
 * 配置请求失败后在主线程执行的回调任务
 */
public final class ConfigFailTask implements Runnable {
    public final String errorMessage;
    @Override
    public void run() {
        Logger.logInfoWithTag(InitManager.TAG, String.format("sdk config error: %s, cost: %d", new Object[]{this.errorMessage, Long.valueOf(System.currentTimeMillis() - InitManager.initStartTime)}));
        InitManager.setInitState(InitManager.initTag, InitManager.InitState.INIT_FAIL);
        String message = this.errorMessage;
        ReportHelper.dispatchEvent(null, InitManager.buildEventJson("config_failed", message));
        InitManager.InitListener pending = InitManager.pendingCallback;
        if(pending != null) {
            String error = this.errorMessage;
            // The cast assumes pendingCallback holds an InitContext.
            InitContext initContext = (InitContext)pending;
            AppsFlyerTracker.getInstance().startTracking(initContext.context, error);
            InitCallback2 init2 = initContext.listener;
            if (init2 != null) {
                init2.onError(error);
            }
        }

        InitManager.pendingCallback = null;
    }

    public ConfigFailTask(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
