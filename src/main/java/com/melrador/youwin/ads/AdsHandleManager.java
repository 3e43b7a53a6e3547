/*
 * Routes ad requests from a JSON command to one of three ad networks: MitaVio for interstitial and
 * video ads, IronSource for an offerwall, and Adjoe for a second offerwall. Each init method
 * stores a fresh adapter for its network, probes with Class.forName that the SDK is present, and
 * then starts or joins that SDK's initialization. The adapters carry the readiness flags (ready,
 * initialized) and the listener or context that showAd, the check methods and release read before
 * they call an SDK. An init method must therefore run before its show path can do anything. The
 * activity lifecycle hooks forward to IronSource only after its init has passed validation.
 */
package com.melrador.youwin.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.offerwall.proc.OWOfferWallProc;

import app.ads.mediation.AdEventListener;
import app.ads.mediation.AdjoeAdapter;
import app.ads.mediation.AdjoeInitCallback;
import app.ads.mediation.AdsConfig;
import app.ads.mediation.IronSourceOfferwall;
import app.ads.mediation.MitaVioAdManager;
import app.ads.mediation.MitaVioInitCallback;
import app.ads.mediation.RewardVideoListener;
import app.ads.mediation.SceneParamMap;
import app.timing.CallerInfo;
import app.timing.Logger;
import lib.timing.sdk.util.store.KeyValueStore;
import app.config.model.ConfigData;
import app.report.ReportHelper;
import ads.om.sdk.interstitial.InterstitialManager;
import ads.om.sdk.video.VideoManager;
import app.mitavio.OmEvent;
import app.messaging.util.AppUtils;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.mitavio.sdk.InitConfiguration;
import com.mitavio.sdk.core.InitController;
import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.utils.ActLifecycle;
import com.mitavio.sdk.utils.AdLog;
import com.mitavio.sdk.utils.AdtUtil;
import com.mitavio.sdk.utils.DeveloperLog;
import com.mitavio.sdk.utils.Preconditions;
import com.mitavio.sdk.utils.WorkExecutor;
import com.mitavio.sdk.utils.event.EventUploadManager;

import io.adjoe.sdk.Adjoe;
import io.adjoe.sdk.AdjoeException;
import io.adjoe.sdk.AdjoeNotInitializedException;
import io.adjoe.sdk.AdjoeParams;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public enum AdsHandleManager {

    /**
     * The single INSTANCE holds all adapter state shared by the methods below.
     */
    INSTANCE;

    private Map<Integer, BTAdsParam> adsParams = new ConcurrentHashMap<>();
    /**
     * IronSource adapter, stored by initIronSourceAds; its initialized flag and listener decide
     * what showAd, checkIronSourceReady and release do.
     */
    private IronSourceOfferwall ironSourceAds;
    /**
     * MitaVio adapter; initOm replaces it on every call, after removing the callbacks that the
     * previous adapter registered.
     */
    private MitaVioAdManager openMeditionAds;
    /**
     * Adjoe adapter; its weak context reference is the context used to check for and launch the
     * offerwall.
     */
    private AdjoeAdapter adjoeAds;
    /**
     * True between the listener registration in initOm and removeOmCallbacks, so that callbacks
     * are removed at most once per registration.
     */
    private boolean omCallbacksAdded;

    public void setup(BTAdsParam param) {
        throw null;
    }

    /**
     * Dispatches on "adType". "interstitial" and "video" go to MitaVio,
     * "offerwall_iron_source" to IronSource, and "offerwall_adjoe" to Adjoe. Any other value,
     * including a missing key (optString gives ""), does nothing.
     */
    public void showAd(JSONObject data) {
        String type = data.optString("adType");
        if ("interstitial".equals(type)
                || "video".equals(type)
        ) {
            // MitaVio
            if (openMeditionAds == null
                || openMeditionAds.ready == false
            ) {
                // Returns silently, so callers get no callback when MitaVio was never
                // initialized or is not ready yet.
                return;
            }

            // Exceptions from the MitaVio show calls are reported instead of being thrown to the
            // caller.
            try {
                type = data.optString("adType");
                String sceneName = data.optString("sceneName");
                String adName = null;
                if ("video".equals(type)
                ) {
                    String extId = data.optString("extID");
                    // A video that is not ready returns with no event and no callback.
                    if (!VideoManager.isReady()) {
                        return;
                    }
                    // An empty or absent extID skips setExtId and shows the scene without it.
                    if (!TextUtils.isEmpty(extId)) {
                        VideoManager.setExtId(sceneName, extId);
                    }
                    VideoManager.show(sceneName);
                    adName = AppUtils.joinWithUnderscore("video", sceneName);
                } else if ("interstitial".equals(type)) {
                    InterstitialManager.show(sceneName);
                    adName = AppUtils.joinWithUnderscore("interstitial", sceneName);
                } else {
                    String strError = String.format("adtype %s dose not support", type);
                    ReportHelper.reportError(null, strError, CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                    return;
                }
                // The show event is sent only after the show call returned without throwing; its
                // name joins the ad type and the scene name.
                openMeditionAds.sendEvent("sdk_show_ad", adName);

            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        } else if ("offerwall_iron_source".equals(type)) {
            // IS
            if (ironSourceAds == null) {
                return;
            }

            try {
                // Unlike the MitaVio path, the listener is told the offerwall is unavailable
                // instead of getting no answer.
                if (!ironSourceAds.initialized) {
                    // Tell the listener that the offerwall is not available
                    if (ironSourceAds.listener != null) {
                        ((OWOfferWallProc) ironSourceAds.listener).onADSReady(false);
                    }
                    return;
                }
                type = data.optString("adType");
                String sceneName = data.optString("sceneName");
                String placementName = data.optString("placementName");

                // When the SDK has no offerwall available, the listener gets onADSReady(false), as
                // in the uninitialized case above.
                if (IronSource.isOfferwallAvailable()) {
                    if ("offerwall_iron_source".equals(type)) {
                        String adName = sceneName;
                        if (!TextUtils.isEmpty(sceneName)) {
                            // The scene name is set as custom offerwall parameters before
                            // showOfferwall is called.
                            SupersonicConfig.getConfigObj().setOfferwallCustomParams(new SceneParamMap(ironSourceAds, sceneName));
                        }
                        // Name traced: scene "home" and placement "main" give "home_main", an
                        // empty scene gives "main", and an empty placement leaves "home".
                        if (TextUtils.isEmpty(placementName)) {
                            IronSource.showOfferwall();
                        } else {
                            IronSource.showOfferwall(placementName);
                            if (!TextUtils.isEmpty(adName)) {
                                adName = String.format("%s_%s", adName, placementName);
                            } else {
                                adName = placementName;
                            }
                        }
                        // Sent after either show variant, with the offerwall type prefixed to the
                        // name built above.
                        ironSourceAds.sendEvent("sdk_show_ad", AppUtils.joinWithUnderscore("offerwall_iron_source", adName));
                    } else {
                        String strError = String.format("adtype %s dose not support", type);
                        ReportHelper.reportError(null, strError, CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                    }
                } else {
                    if (ironSourceAds.listener != null) {
                        ((OWOfferWallProc) ironSourceAds.listener).onADSReady(false);
                    }
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        } else if ("offerwall_adjoe".equals(type)) {
            // Adjoe
            if (adjoeAds == null) {
                return;
            }
            // The context counts only when the adapter is initialized and the weak reference still
            // holds it; otherwise the show stops with a log line.
            WeakReference<Context> contextRef = adjoeAds.initialized ? adjoeAds.contextRef : null;
            Context context = contextRef != null ? contextRef.get() : null;
            if (context == null) {
                String strError = "adshow failed, sdk or context is invalid";
                Log.e(AdjoeAdapter.LOG_TAG, strError);
                return;
            }

            type = data.optString("adType");
            if (!"offerwall_adjoe".equals(type)) {
                String strError = String.format("adtype %s dose not support", type);
                Log.e(AdjoeAdapter.LOG_TAG, strError);
                return;
            }

            // When canShowOfferwall is false, nothing is shown and the only trace is the log line.
            if (Adjoe.canShowOfferwall(context)) {
                String sceneName = data.optString("sceneName");
                String placementName = data.optString("placementName");
                try {
                    // The user event is sent before the intent is fetched; if the SDK reports that
                    // it is not initialized, no intent is fetched and nothing is shown.
                    Adjoe.sendUserEvent(context, 14, null,
                        new AdjoeParams.Builder().setUaChannel(sceneName).setPlacement(placementName).build());
                } catch (AdjoeNotInitializedException e) {
                    Log.e(AdjoeAdapter.LOG_TAG, "adjoe not initialized");
                    return;
                }
                Intent intent;
                try {
                    // The same scene and placement values are used for the user event and the
                    // offerwall intent.
                    intent = Adjoe.getOfferwallIntent(context,
                        new AdjoeParams.Builder().setUaChannel(sceneName).setPlacement(placementName).build());
                } catch (AdjoeException ex) {
                    Log.e(AdjoeAdapter.LOG_TAG, "get offerwall intent exception", ex);
                    return;
                }

                // Launches the offerwall from the context that initAdjoe stored.
                context.startActivity(intent);
            } else {
                Log.e(AdjoeAdapter.LOG_TAG, "offerwall can not show");
            }
        }
    }

    public void initAdjoe(Context context, AdEventListener listener, String appId) {
        // The adapter is stored before the class probe, so even a failed probe replaces any
        // earlier Adjoe adapter.
        AdjoeAdapter adapter = new AdjoeAdapter(listener);
        adjoeAds = adapter;
        try {
            // Checks that the Adjoe SDK classes exist before any of them is called.
            Class.forName("io.adjoe.sdk.Adjoe");
            Class.forName("io.adjoe.sdk.AdjoeInitialisationListener");
            Class.forName("io.adjoe.sdk.AdjoeOfferwallListener");
        } catch (ClassNotFoundException e) {
            Log.d(AdjoeAdapter.LOG_TAG, "init exception: " + e.toString());
            return;
        }
        // A weak reference does not keep the context alive; showAd and checkAdjoeReady treat a
        // cleared reference as not ready.
        adapter.contextRef = new WeakReference<>(context);
        Adjoe.setOfferwallListener(adapter.new AdjoeOfferwallCallback());
        // An SDK that is already initialized is marked initialized directly; otherwise
        // AdjoeInitCallback receives the result of Adjoe.init.
        if (Adjoe.isInitialized()) {
            adapter.initialized = true;
        } else {
            // Both values come from the shared KeyValueStore and are cast to the expected types.
            String advertisingId = (String) KeyValueStore.Holder.INSTANCE.get("AdvertisingId");
            ConfigData config = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
            // Prefer the configured user id, fall back to the advertising id
            String userId = config != null && config.info != null ? config.info.key : advertisingId;
            Adjoe.init(context, appId, new Adjoe.Options().setUserId(userId).setApplicationProcessName("demoapp-process"),
                    new AdjoeInitCallback(adapter));
        }
    }

    public void initOm(Context context, RewardVideoListener listener, String appKey) {
        MitaVioAdManager manager = new MitaVioAdManager(listener);
        // Must run before the field is overwritten: afterwards the previous adapter's callbacks
        // could no longer be reached for removal.
        removeOmCallbacks();
        openMeditionAds = manager;
        // The new adapter is already stored at this point, so the previous one is replaced even
        // when init stops here.
        if (!(context instanceof Activity)) {
            ReportHelper.reportError(null, "init failed, context is not activity", CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            return;
        }
        try {
            // Probes that the MitaVio classes exist before any of them is touched.
            Class.forName("ads.om.sdk.interstitial.InterstitialManager");
            Class.forName("ads.om.sdk.video.VideoManager");
            Class.forName("com.mitavio.sdk.utils.model.Scene");
        } catch (ClassNotFoundException e) {
            Logger.logInfoWithTag(MitaVioAdManager.LOG_TAG, "init exception: " + e.toString());
            return;
        }
        MitaVioAdManager.RewardedVideoCallback rewardedCallback = manager.rewardedCallback;
        ConcurrentLinkedQueue<OmEvent> initCallbacks = OmManager.initCallbacks;
        OmManager omManager = OmManager.getInstance();
        // The registration is recorded in omCallbacksAdded so that removeOmCallbacks and release
        // can undo it.
        omManager.addRewardedVideoListener(rewardedCallback);
        omManager.addInterstitialListener(manager.interstitialCallback);
        omCallbacksAdded = true;
        // When the SDK is already initialized, the manager is marked ready without initializing it again.
        if (!AppUtils.isOmReady()) {
            InitConfiguration.Builder builder = new InitConfiguration.Builder();
            builder.appKey(appKey);
            builder.host("https://om.demoapp.example/init");
            builder.debug(true);
            InitConfiguration initConfig = builder.build();
            Activity activity = (Activity) context;
            MitaVioInitCallback initCallback = new MitaVioInitCallback(manager);
            AdLog.getSingleton().isDebug(initConfig.isDebug());
            Preconditions.checkNotNull(initConfig, true);
            // Three cases are taken from InitController's flags: if init is done, the callback
            // runs at once; if init is running, the callback is queued; if neither, the callback
            // is queued and init is started.
            if (InitController.initDone.get()) {
                // Already initialized
                initCallback.onSuccess();
                DeveloperLog.LogD("anotherInitCalledAfterInitSuccess");
            } else if (InitController.initRunning.get()) {
                // Initialization is running, wait for its result
                ConcurrentLinkedQueue<OmEvent> pending = OmManager.initCallbacks;
                if (pending != null) {
                    // The callback waits in the shared queue; if the queue is null, the callback
                    // is dropped without notice.
                    pending.add(initCallback);
                }
            } else {
                ConcurrentLinkedQueue<OmEvent> pending = OmManager.initCallbacks;
                if (pending != null) {
                    pending.add(initCallback);
                }
                // The flags are checked again after queueing, which narrows the window in which
                // another caller could start init in between.
                if (!InitController.initDone.get() && !InitController.initRunning.get()) {
                    if (activity == null) {
                        com.mitavio.sdk.utils.error.Error error = new com.mitavio.sdk.utils.error.Error(111,
                                "Init Invalid Request", 5);
                        DeveloperLog.LogE(error.toString() + ", init failed because activity is null");
                        InitController.onInitFailed(error);
                    } else {
                        // initRunning is set before the worker is submitted, so later initOm calls
                        // take the queueing branch instead of starting init again.
                        InitController.initRunning.set(true);
                        InitController.initStartTime = System.currentTimeMillis();
                        InitController.manager = omManager;
                        AdtUtil.init(activity);
                        ActLifecycle.getInstance().init(activity);
                        EventUploadManager.getInstance().init(activity.getApplicationContext());
                        EventUploadManager.getInstance().uploadEvent(100);
                        // The remaining init work runs through WorkExecutor with the configuration
                        // built above.
                        WorkExecutor.execute(new InitController.InitWorker(initConfig));
                    }
                }
            }
        } else {
            manager.ready = true;
        }
    }

    /**
     * The offerwall object is stored before validation. A failed init leaves it uninitialized, and
     * showAd then reports onADSReady(false).
     */
    public void initIronSourceAds(Context context, AdEventListener listener, String appKey, String userId) {
        ironSourceAds = new IronSourceOfferwall(listener, userId);
        String tag = AdsConfig.LOG_TAG;
        if (!(context instanceof Activity)) {
            ReportHelper.reportError(null, "init failed, context is not activity", CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            return;
        }
        try {
            Class.forName("com.ironsource.mediationsdk.IronSource");
        } catch (ClassNotFoundException e) {
            String strError = "init failed, exception: " + e.toString();
            Logger.logErrorWithTag(AdsConfig.LOG_TAG, strError);
            ReportHelper.reportError(null, strError, CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            return;
        }
        // Setting enabled only after both checks keeps onResume and onPause from calling
        // IronSource when init stopped early here.
        AdsConfig.enabled = true;
        // Only the offerwall ad unit is initialized; ironSourceAds.initialized is not set by this
        // method.
        IronSource.init((Activity) context, appKey, IronSource.AD_UNIT.OFFERWALL);
    }

    /**
     * True only when the adapter is initialized, its context is still held, and the SDK reports
     * that the offerwall can be shown; any missing link gives false.
     */
    public boolean checkAdjoeReady() {
        boolean ready = false;
        if (adjoeAds != null && adjoeAds.initialized) {
            WeakReference<Context> contextRef = adjoeAds.contextRef;
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    ready = Adjoe.canShowOfferwall(context);
                }
            }
        }
        return ready;
    }

    /**
     * A false initialized flag or an exception from the SDK yields false, and the exception is
     * reported.
     */
    public boolean checkIronSourceReady() {
        boolean ready = false;
        if (ironSourceAds != null && ironSourceAds.initialized) {
            try {
                ready = IronSource.isOfferwallAvailable();
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }
        return ready;
    }

    /**
     * Readiness here means the video manager is ready; interstitial readiness is not consulted.
     */
    public boolean checkOMReady() {
        boolean ready = false;
        if (openMeditionAds != null && openMeditionAds.ready) {
            try {
                ready = VideoManager.isReady();
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }
        return ready;
    }

    public void onCreate(Activity activity) {
    }

    /**
     * Calls IronSource only after initIronSourceAds passed its checks and set AdsConfig.enabled;
     * onPause below follows the same rule.
     */
    public void onResume(Activity activity) {
        if (AdsConfig.enabled) {
            IronSource.onResume(activity);
        }
    }

    public void onNewIntent(Activity activity) {
    }

    public void onPause(Activity activity) {
        if (AdsConfig.enabled) {
            IronSource.onPause(activity);
        }
    }

    /**
     * Detaches MitaVio callbacks once registered, and other listeners only for networks that
     * reached initialized. The adapter fields
     * are kept, so showAd can still reach them afterwards.
     */
    public void release() {
        removeOmCallbacks();
        if (ironSourceAds != null && ironSourceAds.initialized) {
            IronSource.removeOfferwallListener();
        }
        if (adjoeAds != null && adjoeAds.initialized) {
            Adjoe.removeOfferwallListener();
        }
    }

    /**
     * Uses the current openMeditionAds, which is the adapter whose callbacks initOm registered,
     * and clears the flag so that a second call does nothing.
     */
    private void removeOmCallbacks() {
        if (omCallbacksAdded && openMeditionAds != null) {
            VideoManager.removeListener(openMeditionAds.rewardedCallback);
            InterstitialManager.removeListener(openMeditionAds.interstitialCallback);
            omCallbacksAdded = false;
        }
    }

}
