/*
 * Finishes initialization once a config request completes, using the cause string to decide the
 * outcome. A null or empty cause, or "sdk_inited", records INIT_SUCCESS, and any other cause
 * records INIT_FAIL. With a pending InitContext, a null cause starts SdkInitializer through its
 * shared static fields when stored units exist, and a non-null cause goes to the caller's onError.
 * Either way it then initialises AdsHandleManager and sends any queued token. pendingCallback is
 * cleared at the end.
 */
package app.init;

import app.util2.AndroidUtil;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import ads.talrinix.sdk.InitCallback2;
import app.analytics.AppsFlyerTracker;
import app.config.model.ConfigData;
import app.position.SdkInitHelper;
import app.report.PtReporter;
import app.report.ReportHelper;
import app.timing.AppContext;
import app.timing.CallerInfo;
import app.timing.Logger;
import lib.timing.sdk.util.store.KeyValueStore;

import com.talrinix.sdk.ads.AdsHandleManager;

/**
 * 配置请求成功后在主线程执行的回调任务
 */
public final class ConfigSuccessTask implements Runnable {
    public final String cause;

    @Override
    public void run() {
        Logger.logInfoWithTag(InitManager.TAG,
                String.format("sdk config success, cause: %s, cost: %d", new Object[]{this.cause, Long.valueOf(System.currentTimeMillis() - InitManager.initStartTime)}));
        // Example: a cause of "timeout" records INIT_FAIL, while null, "" or "sdk_inited" record
        // INIT_SUCCESS.
        if(!TextUtils.isEmpty(this.cause) && !"sdk_inited".equals(this.cause)) {
            InitManager.setInitState(InitManager.initTag, InitManager.InitState.INIT_FAIL);
        } else {
            InitManager.setInitState(InitManager.initTag, InitManager.InitState.INIT_SUCCESS);
        }
        ReportHelper.dispatchEvent(null, InitManager.buildEventJson("config_success", this.cause));
        InitManager.InitListener tmp1 = InitManager.pendingCallback;
        if(tmp1 != null) {
            String result = this.cause;
            InitContext initContext = (InitContext)tmp1;
            AppsFlyerTracker.getInstance().startTracking(initContext.context, result == null?"sdk config success":result);
            if (initContext.listener != null) {
                // The progress value is 0 when the cause is null and 1 when any cause string is
                // present.
                int progress = 0;
                if (result != null) {
                    progress = 1;
                }

                initContext.listener.onProgress(progress);
            }

            // Only a null cause goes on to start the SDK; any non-null cause is handed to the
            // listener's onError below.
            if(result == null) {
                // Reads the ConfigData saved under "Config"; a missing entry, null units or an
                // empty units list ends in the "Position Config empty" error instead.
                ConfigData config = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
                if(config  != null && config.units != null && !config.units.isEmpty()) {
                    Context context = initContext.context;
                    InitCallback2 listener = initContext.listener;
                    long initTime = InitTimer.initTime;

                    InitConfigHolder callback = new InitConfigHolder(listener);
                    SdkInitializer.initStartTime = initTime;
                    Log.d(SdkInitializer.TAG, "start init TalriNix sdk");
                    SdkInitializer.appContext = context;
                    SdkInitializer.initListener = callback;
                    // There are three cases: an earlier success reports a result at once, an idle
                    // initializer starts a fresh init, and an init already running is left alone.
                    if( SdkInitializer.initSucceeded.get()) {
                        SdkInitializer.onInitResult((String)null);
                    } else if (!SdkInitializer.initRunning.get()) {
                        // appContext was just copied from initContext.context, so this branch
                        // catches a null context from the caller and reports "Context error".
                        if (SdkInitializer.appContext == null) {
                            String str = "Context error";
                            SdkInitializer.onInitResult(str);
                            ReportHelper.reportError(null, String.format("sdk init error, %s", str), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                        }else{
                            // The running flag is set before startInit, so a second success task
                            // arriving meanwhile skips starting again.
                            SdkInitializer.initRunning.set(true);
                            if (AppContext.getConfig().debug && Build.VERSION.SDK_INT > 19) {
                                AndroidUtil.runOnMainThread(new WebViewManager());
                            }
                            SdkInitializer.startInit();
                        }
                    }
                } else if(initContext.listener != null){
                    initContext.listener.onError("Position Config empty");
                }
            }else if(initContext.listener != null) {
                initContext.listener.onError(result);
            }

            AdsHandleManager.INSTANCE.setADTAppkey("YOUR_ADTIMING_APP_KEY", "YOUR_ADTIMING_PLACEMENT_ID");
            AdsHandleManager.INSTANCE.init(initContext.context, initContext.appKey);
            // A token queued in SdkInitHelper.pendingInit is reported once and then cleared, so it
            // is not sent twice.
            if(!TextUtils.isEmpty(SdkInitHelper.pendingInit)) {
                PtReporter.reportToken(SdkInitHelper.pendingInit);
                SdkInitHelper.pendingInit = null;
            }
        }

        InitManager.pendingCallback = null;
    }

    public ConfigSuccessTask(String cause) {
        this.cause = cause;
    }

}
