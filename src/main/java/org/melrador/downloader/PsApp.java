/*
 * Application class that counts started and resumed activities, forces activities into portrait
 * and initializes settings, logging, analytics and SDKs at startup. The lifecycle callbacks change
 * the counters only through setStartedCount and setResumedCount, which dispatch an HN_App event on
 * the EventBus each time a count crosses between zero and positive. isForeground reads the same
 * counters. onCreate registers those callbacks first and publishes the instance before settings
 * and configuration are loaded.
 */
package org.melrador.downloader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import app.event.bus.EventBus;
import app.settings.AppSettings;
import app.util2.AndroidUtil;
import ads.talrinix.sdk.BTSdkManager;
import app.timing.Logger;
import app.push.toast.PushToastManager;
import app.analytics.AnalyticsSdk;
import app.init.SdkInitializer;
import androidx.multidex.MultiDex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.conf.Config;
import org.melrador.downloader.ui.BaseActivity;

public class PsApp extends Application {

    /**
     * Set in onCreate, so it is null before the Application has been created.
     */
    public static PsApp instance;

    public int startedCount = 0;
    public int resumedCount = 0;

    /**
     * True only while at least one activity is both started and resumed.
     */
    public boolean isForeground() {
        return startedCount > 0 && resumedCount > 0;
    }

    public ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        public void onActivityStarted(Activity activity) {
            setStartedCount(startedCount + 1);
            AndroidUtil.log("ActivityCycle onActivityStarted " + activity.getClass().getSimpleName());
            // Requests portrait on each start unless portrait is already requested, so every
            // activity runs in portrait.
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        public void onActivityResumed(Activity activity) {
            setResumedCount(resumedCount + 1);
            AndroidUtil.log("ActivityCycle onActivityResumed " + activity.getClass().getSimpleName());
            if(activity instanceof BaseActivity) {
                ((BaseActivity) activity).refreshStatusBar();
            }
        }
        public void onActivityPaused(Activity activity) {
            setResumedCount(resumedCount - 1);
            AndroidUtil.log("ActivityCycle onActivityPaused " + activity.getClass().getSimpleName());
        }
        public void onActivityStopped(Activity activity) {
            setStartedCount(startedCount - 1);
            AndroidUtil.log("ActivityCycle onActivityStopped " + activity.getClass().getSimpleName());
        }
        public void onActivityDestroyed(Activity activity) {
            AndroidUtil.log("ActivityCycle onActivityDestroyed " + activity.getClass().getSimpleName());
        }
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
        public void onActivityCreated(Activity activity, Bundle bundle) {
            AndroidUtil.log("ActivityCycle onActivityCreated " + activity.getClass().getSimpleName());
        }
    };

    /**
     * MultiDex must be installed here, before onCreate, so classes in secondary dex files can load
     * during startup.
     */
    @Override public void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        //分包
        MultiDex.install(this);
    }

    /**
     * Builds {"bgColor": [two colors]} and passes it as a JSON string to the toast manager's style
     * parser. If building fails, no style is applied.
     */
    public final void applyDefaultTheme() {

        JSONObject configJsonObj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put(0xFFFFFF00);
            array.put(0xFF0000FF);
            configJsonObj.put("bgColor", array);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        PushToastManager.getInstance().parseToastStyle(configJsonObj.toString());
    }

    /**
     * Dispatches HN_App with 3 when the count drops from positive to zero or below, and with 4
     * when it rises from zero or below to positive. For example, 1→0 sends 3 and 1→2 sends
     * nothing, so switching activities, where one pauses before the next resumes, sends 3 then 4.
     */
    public void setResumedCount(int count) {
        AndroidUtil.log("setResumCount precount:" + resumedCount + " count:" + count);
        int preCount = this.resumedCount;
        this.resumedCount = count;
        if (preCount > 0 && count <= 0) {
            EventBus.dispatchEvent("HN_App", 3);
        } else if (preCount <= 0 && count > 0){
            EventBus.dispatchEvent("HN_App", 4);
        }
    }


    /**
     * Same transition rule for started activities: 2 on reaching a positive count and 1 on
     * dropping to zero or below.
     */
    public void setStartedCount(int count) {
        AndroidUtil.log("setStartCount precount:" + startedCount + " count:" + count);
        int preCount = this.startedCount;
        this.startedCount = count;
        if (preCount > 0 && count <= 0) {
            EventBus.dispatchEvent("HN_App", 1);
        } else if (preCount <= 0 && count > 0){
            EventBus.dispatchEvent("HN_App", 2);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        AnalyticsSdk.init(this);

        instance = this;

        AndroidUtil.log(String.format("App start version : %s, %d", "1.10.15", 39));

        // Settings must be loaded before AppSettings.source is read for the log below.
        AppSettings.loadSettings();

        applyDefaultTheme();

        Logger.logInfo("*********************************************************************************");

        AnalyticsSdk.reportEvent("initApp", "app", null, null);

        AndroidUtil.logLong("set source: " + AppSettings.source, true);

        Config.INSTANCE.defaultConfig();

        BTSdkManager.initAsync(this);

        //集成sdk初始化
        SdkInitializer.init();
    }
}
