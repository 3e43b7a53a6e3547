/*
 * Singleton listener for the timing SDK's initialization that keeps results in static flags and
 * reports them to analytics. Each onProgress call reinitializes device parameters. The rest of
 * onProgress runs only while configReady is false: under the class lock it sets the flag, fetches
 * and parses the risk config, stores ChannelRisk and reports config success. onError clears
 * configReady, so a later onProgress runs those steps again. onSuccess sets initSuccess and, when
 * openedFromPush is true, logs the push-open event to AppsFlyer.
 */
package app.rewards.home;

import app.timing.Scheduler;
import app.analytics.AppsFlyerTracker;
import android.util.Log;

import app.util.Utils;

import ads.talrinix.sdk.InitCallback2;
import ads.talrinix.sdk.RiskCallback;

import lib.timing.sdk.util.store.KeyValueStore;
import app.config.model.ConfigData;
import app.compat.SpUtils;
import app.util2.AndroidUtil;
import app.util2.DeviceInfo;
import app.util2.RiskConfigParser;
import app.event.bus.EventBus;
import app.analytics.AnalyticsSdk;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;

/**
 * Receives the timing SDK's init results. Progress, success and error each post "HN_BTSDK" to
 * EventBus, with code 0, 1 and 2 respectively.
 */
public class SdkInitCallback implements InitCallback2 {

    public static final String TAG = "j";
    public static boolean initSuccess = false;
    public static volatile SdkInitCallback instance;
    /**
     * Keeps onProgress's configuration steps to one run; onError resets it to false.
     */
    public static boolean configReady = false;

    /**
     * Logs the flag on every read; onProgress calls this under the class lock.
     */
    public static boolean isConfigReady() {
        AndroidUtil.logLong("SDKListener configReady " + configReady, false);
        return configReady;
    }

    /**
     * Starts false; onSuccess reads it to decide whether to log the push-open event.
     */
    public boolean openedFromPush = false;

    @Override
    public void onProgress(int cause) {
        Log.d(TAG, "sdk configuration init success, cause: " + cause);
        // The country code log is skipped when no Config entry, or no info within it, is stored.
        ConfigData configData = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
        if (configData != null && configData.info != null) {
            AndroidUtil.logLong("country code:" + configData.info.value, true);
        }
        // 初始化设备信息参数
        DeviceInfo.getInstance().initParams();
        // 配置刷新防重
        synchronized (SdkInitCallback.class) {
            if (isConfigReady()) {
                return;
            }
            configReady = true;
            // 拉取风控配置
            Utils.fetchRiskConfig(new RiskCallback() {
                @Override
                public void onSuccess(String riskConfig) {
                    try {
                        Log.d(TAG, "receive risk config: " + riskConfig);
                        RiskConfigParser riskConfigParser = new RiskConfigParser();
                        riskConfigParser.configJson = riskConfig;
                        riskConfigParser.parseConfig();
                    } catch (Exception e) {
                        Log.d(TAG, "Withdraw switch failed.");
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    Log.d(TAG, "<E>call riskConfig failed: " + errorMsg);
                }
            });
            // 设置渠道风控 on: 开启风控 off: 关闭风控
            SpUtils.getDefault()
                    .prefs.edit()
                    .putString("ChannelRisk", cause != 0 ? "on" : "off")
                    .apply();
            // 上报配置成功埋点
            Scheduler.executor.execute(AppsFlyerTracker.getInstance().new ReportTask(AndroidUtil.getApplication(), "dl_sdk_config", new HashMap<String, Object>()));
            AnalyticsSdk.reportEvent("startApp",  "app", null, "config success");
            // 配置刷新成功，发送EventBus
            EventBus.dispatchEvent("HN_BTSDK", 0);
        }
    }

    @Override
    public void onError(String error) {
        Log.e(TAG, "sdk init error: " + error);
        initSuccess = false;
        // 初始化失败，发送EventBus
        EventBus.dispatchEvent("HN_BTSDK", 2);
        // 上报事件失败埋点
        Scheduler.executor.execute(AppsFlyerTracker.getInstance().new ReportTask(AndroidUtil.getApplication(), "dl_sdk_error", new HashMap<String, Object>() {
            {
                put("error", error);
            }
        }));
        AnalyticsSdk.reportEvent("startApp",  "app", null, "sdk init fail");
        configReady = false;
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "sdk init success");
        initSuccess = true;
        // SDK初始化成功，发送EventBus
        EventBus.dispatchEvent("HN_BTSDK", 1);
        // 上报埋点
        Scheduler.executor.execute(AppsFlyerTracker.getInstance().new ReportTask(AndroidUtil.getApplication(), "dl_sdk_success", new HashMap<String, Object>()));
        if (openedFromPush) {
            HashMap<String, Object> eventValues = new HashMap<>();
            AppsFlyerLib.getInstance().logEvent(AndroidUtil.getApplication(), "af_opened_from_push_notification", eventValues);
            // AppsFlyer debug logging is switched on only after the push event has been logged.
            AppsFlyerLib.getInstance().setDebugLog(true);
            AndroidUtil.logLong("opened from notification and event is to be reported.", false);
        }
    }

    /**
     * Double-checked locking; the volatile field stops other threads from seeing a partly built
     * instance.
     */
    public static SdkInitCallback getInstance() {
        if (instance == null) {
            synchronized (SdkInitCallback.class) {
                if (instance == null) {
                    instance = new SdkInitCallback();
                }
            }
        }
        return instance;
    }
}
