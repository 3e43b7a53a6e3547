/*
 * Creates one EventDispatcher and gives it to the MitaVio, IronSource and AdTiming adapters, so
 * adapter JSON events fan out to the listeners in eventListenerMap and named events become
 * tracking reports. showAd routes a page message by its adType to the matching SDK. checkAdsReady
 * polls each initialized source and pushes availability, and release detaches SDK listeners. Each
 * path first checks the adapter's initialized flag, so a source that never finished setup is
 * skipped without notice. setADTAppkey must run before init, because init reads the stored
 * AdTiming key and placement when it builds that adapter.
 */
package com.talrinix.sdk.ads;

import app.messaging.util.AppUtils;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import ads.btiming.sdk.adapter.AdEventCallback;
import ads.btiming.sdk.adapter.AdTimingInitListener;
import ads.btiming.sdk.adapter.AdTimingOfferwall;
import ads.btiming.sdk.adapter.AdConstants;
import ads.btiming.sdk.adapter.IronSourceOfferwall;
import ads.btiming.sdk.adapter.MitaVioAdapter;
import ads.btiming.sdk.adapter.SceneParams;
import app.timing.CallerInfo;
import app.timing.JsMessenger;
import app.timing.Logger;
import app.report.ReportHelper;
import ads.om.sdk.ad.OmAd;
import ads.om.sdk.interstitial.InterstitialManager;
import ads.om.sdk.video.VideoManager;

import com.adtbid.sdk.AdTimingAds;
import com.adtbid.sdk.offerwall.AdTimingOfferWall;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.utils.AdsUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enum singleton that sets up the MitaVio, IronSource and AdTiming ad sources and fans their
 * events out to registered listeners. init must run before any other method, because the adapters
 * and the listener map are null until then.
 */
public enum AdsHandleManager {

    INSTANCE;

    private IronSourceOfferwall ironSourceAds;
    /**
     * Set only through setADTAppkey and read only by init.
     */
    private String adtAppKey;
    private String placementId;

    /**
     * Used as a concurrent set: the keys are the listeners, and the stored value 0 is never read.
     */
    private Map<AdEventCallback, Integer> eventListenerMap;
    private MitaVioAdapter openMeditionAds;
    private AdTimingOfferwall aDtimingUtils;

    /**
     * The single callback shared by all three adapters.
     */
    private EventDispatcher consumer;

    public void init(Context context, String iAppKey) {

        // The dispatcher is created first because each adapter constructor below receives it.
        consumer = new EventDispatcher();

        openMeditionAds = new MitaVioAdapter(consumer);

        ironSourceAds = new IronSourceOfferwall(consumer);

        // Reads adtAppKey and placementId as they are now; a later setADTAppkey reaches the
        // adapter only when init runs again.
        aDtimingUtils = new AdTimingOfferwall(adtAppKey, placementId, consumer);

        // A new map is made on every init, so listeners added before a repeated init are dropped.
        eventListenerMap = new ConcurrentHashMap<>();

        // AdTiming setup runs only when the adapter reports its SDK as loaded, and it needs an
        // Activity and a non-empty app key. Each failure is logged and reported but does not stop
        // the IronSource step.
        if (aDtimingUtils.sdkLoaded) {
            String errorMessage;
            if (!(context instanceof Activity)) {
                errorMessage = "AdTimingAds init failed, context is not activity";
                Logger.logInfoWithTag(AdTimingOfferwall.TAG, errorMessage);
                ReportHelper.reportError(null, errorMessage, CallerInfo.getCallerFileName(),
                        CallerInfo.getCallerMethodName());
            } else if (!TextUtils.isEmpty(aDtimingUtils.appKey)) {
                // The assignment inside the condition records whether AdTiming is already
                // initialized; only when it is not does init start, with a listener bound to this
                // adapter.
                if (aDtimingUtils.initialized = AdTimingAds.isInit()) {
                    Logger.logInfoWithTag(AdTimingOfferwall.TAG, "AdTimingAds isInit onSuccess");
                } else {
                    AdTimingAds.init(context, aDtimingUtils.appKey, new AdTimingInitListener(aDtimingUtils));
                }
            } else {
                errorMessage = "AdTimingAds init failed, adtAppKey is null";
                Logger.logInfoWithTag(AdTimingOfferwall.TAG, errorMessage);
                ReportHelper.reportError(null, errorMessage, CallerInfo.getCallerFileName(),
                        CallerInfo.getCallerMethodName());
            }
        }

        // IronSource is initialized only for a non-empty key and an Activity context; an empty key
        // skips it without any report.
        if (!TextUtils.isEmpty(iAppKey)) {
            if (!(context instanceof Activity)) {
                ReportHelper.reportError(null, "init failed, context is not activity", CallerInfo.getCallerFileName(),
                        CallerInfo.getCallerMethodName());
            } else {
                // the IronSource SDK may be absent at runtime
                try {
                    // Probing the class first turns an absent IronSource SDK into a reported error
                    // and an early return, instead of a NoClassDefFoundError at the call below.
                    Class.forName("com.ironsource.mediationsdk.IronSource");
                } catch (ClassNotFoundException e) {
                    String errorMessage = "init failed, exception: " + e.toString();
                    Logger.logErrorWithTag(AdConstants.TAG, errorMessage);
                    ReportHelper.reportError(null, errorMessage, CallerInfo.getCallerFileName(),
                            CallerInfo.getCallerMethodName());
                    return;
                }
                IronSource.init((Activity) context, iAppKey, IronSource.AD_UNIT.OFFERWALL);
            }
        }
    }

    /**
     * Each branch does nothing while its adapter is not initialized, and messages with any other
     * adType are ignored without a report.
     */
    public void showAd(JSONObject msg) {

        String adType = msg.optString("adType");
        if ("interstitial".equals(adType) || "video".equals(adType)) {
            MitaVioAdapter openMeditionAds = this.openMeditionAds;
            if (openMeditionAds.initialized) {
                try {
                    String type = msg.optString("adType");
                    String sceneName = msg.optString("sceneName");
                    String remarks;
                    AdEventCallback callback;
                    if ("video".equals(type)) {
                        // The extID is registered for the scene before show, and only when it is
                        // non-empty.
                        String extId = msg.optString("extID");
                        if (!TextUtils.isEmpty(extId)) {
                            VideoManager.setExtId(sceneName, extId);
                        }
                        VideoManager.show(sceneName);
                        remarks = AppUtils.joinWithUnderscore("video", sceneName);
                        callback = openMeditionAds.callback;
                        // With no callback the ad is still shown, but the sdk_show_ad track is
                        // skipped.
                        if (callback == null) {
                            return;
                        }
                    } else {
                        if (!"interstitial".equals(type)) {
                            ReportHelper.reportError(null, String.format("adtype %s dose not support", type),
                                    CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                            return;
                        }
                        InterstitialManager.show(sceneName);
                        remarks = AppUtils.joinWithUnderscore("interstitial", sceneName);
                        callback = openMeditionAds.callback;
                        if (callback == null) {
                            return;
                        }
                    }
                    // Tracks the show through the adapter's callback, with remarks built from the
                    // ad type and scene name.
                    callback.onEvent("sdk_show_ad", remarks);
                } catch (Exception e) {
                    ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(),
                            CallerInfo.getCallerMethodName());
                }
            }
        } else if ("offerwall_iron_source".equals(adType)) {
            IronSourceOfferwall ironSourceAds = this.ironSourceAds;
            if (ironSourceAds.initialized) {
                try {
                    String type = msg.optString("adType");
                    String sceneName = msg.optString("sceneName");
                    String placementName = msg.optString("placementName");
                    if ("offerwall_iron_source".equals(type)) {
                        if (TextUtils.isEmpty(sceneName)) {
                            // An empty scene clears the offerwall custom params and becomes an
                            // empty string in the remarks.
                            SupersonicConfig.getConfigObj().setOfferwallCustomParams(null);
                            sceneName = "";
                        } else {
                            SupersonicConfig.getConfigObj().setOfferwallCustomParams(new SceneParams(ironSourceAds, sceneName));
                        }
                        if (TextUtils.isEmpty(placementName)) {
                            IronSource.showOfferwall();
                        } else {
                            IronSource.showOfferwall(placementName);
                            // With a placement, scene home and placement p1 give home_p1, or just
                            // p1 when the scene is empty.
                            sceneName = !TextUtils.isEmpty(sceneName) ? String.format("%s_%s", sceneName, placementName) : placementName;
                        }
                        String remarks = AppUtils.joinWithUnderscore("offerwall_iron_source", sceneName);
                        AdEventCallback callback = ironSourceAds.callback;
                        if (callback != null) {
                            callback.onEvent("sdk_show_ad", remarks);
                        }
                    } else {
                        ReportHelper.reportError(null, String.format("adtype %s dose not support", type),
                                CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
                    }
                } catch (Exception e) {
                    ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(),
                            CallerInfo.getCallerMethodName());
                }
            }
        } else if ("offerwall".equals(adType)) {
            AdTimingOfferwall aDtimingUtils = this.aDtimingUtils;
            if (aDtimingUtils != null && aDtimingUtils.initialized) {
                String type = msg.optString("adType");
                String errorMessage;
                if (!"offerwall".equals(type)) {
                    errorMessage = String.format("AdTimingAds adtype %s dose not support", type);
                } else {
                    // Showing needs a non-empty placementId that AdTiming reports ready. The
                    // optional uuid is set as the user id first, and success returns before the
                    // error logging below.
                    if (!TextUtils.isEmpty(aDtimingUtils.placementId) && AdTimingOfferWall.isReady(aDtimingUtils.placementId)) {
                        String uuid = msg.optString("uuid");
                        if (!TextUtils.isEmpty(uuid)) {
                            AdTimingAds.setUserId(uuid);
                        }
                        AdTimingOfferWall.showAd(aDtimingUtils.placementId);
                        String remarks = AppUtils.joinWithUnderscore("offerwall", aDtimingUtils.placementId);
                        AdEventCallback callback = aDtimingUtils.callback;
                        if (callback != null) {
                            callback.onEvent("sdk_show_ad", remarks);
                        }
                        return;
                    }
                    // Reached when the placement is empty or not ready; this message is logged and
                    // reported the same way as the unsupported-type case.
                    errorMessage = String.format("AdTimingAds adtype %s advertising not available", type);
                }
                Logger.logInfoWithTag(AdTimingOfferwall.TAG, errorMessage);
                ReportHelper.reportError(null, errorMessage, CallerInfo.getCallerFileName(),
                        CallerInfo.getCallerMethodName());
            }
        }
    }

    /**
     * Builds {event, tid: sdk, data: {remarks}} and dispatches it with no AdConfig; any JSON or
     * dispatch exception is reported instead of thrown.
     */
    private void sendAdTrack(String event, String adType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event", event);
            jsonObject.put("tid", "sdk");

            JSONObject data = new JSONObject();
            data.put("remarks", adType);
            jsonObject.put("data", data);

            ReportHelper.dispatchEvent(null, jsonObject);
        } catch (Exception e) {
            ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(),
                    CallerInfo.getCallerMethodName());
        }
    }

    /**
     * Removes only the MitaVio and IronSource listeners; AdTiming is left untouched.
     */
    public void release() {

        // open meditation
        MitaVioAdapter openMeditionAds = this.openMeditionAds;
        // Listeners are removed only for an initialized adapter, using the same listener objects
        // that adapter holds.
        if (openMeditionAds.initialized) {
            VideoManager.removeListener(openMeditionAds.videoListener);
            InterstitialManager.removeListener(openMeditionAds.interstitialListener);
        }

        // iron source
        if (ironSourceAds.initialized) {
            IronSource.removeOfferwallListener();
        }

    }

    public void checkAdsReady() {

        // check open meditation ready
        MitaVioAdapter openMeditionAds = this.openMeditionAds;
        // A source gets an ad.availabilityChanged message only when ready, but always gets an
        // ad_ready track carrying the boolean, so not-ready states show up only in the tracks.
        if (openMeditionAds.initialized) {
            try {
                boolean videoReady;
                if (VideoManager.isReady()) {
                    JSONObject event = JsMessenger.createEvent("ad.availabilityChanged");
                    event.put("adType", "video");
                    event.put("ready", Boolean.TRUE);
                    // MitaVio availability goes through the adapter's forwardJson, while
                    // IronSource and AdTiming below call their callback's onJsonEvent directly.
                    openMeditionAds.forwardJson(JsMessenger.serialize(event));
                    videoReady = true;
                } else {
                    videoReady = false;
                }
                String videoRemarks = AppUtils.joinWithBoolean("video", videoReady);
                AdEventCallback callback = openMeditionAds.callback;
                if (callback != null) {
                    callback.onEvent("ad_ready", videoRemarks);
                }
                OmAd interstitialAd = OmManager.getInstance().getInterstitialAd();
                boolean interstitialReady;
                if (interstitialAd != null) {
                    interstitialReady = interstitialAd.isReady();
                    // Reports 502 when the interstitial is ready, and 503 when it is not ready or
                    // no interstitial object exists.
                    AdsUtil.callActionReport(interstitialReady ? 502 : 503, "", null, 3);
                } else {
                    AdsUtil.callActionReport(503, "", null, 3);
                    interstitialReady = false;
                }
                boolean interstitialAvailable;
                if (interstitialReady) {
                    JSONObject event = JsMessenger.createEvent("ad.availabilityChanged");
                    event.put("adType", "interstitial");
                    event.put("ready", Boolean.TRUE);
                    openMeditionAds.forwardJson(JsMessenger.serialize(event));
                    interstitialAvailable = true;
                } else {
                    interstitialAvailable = false;
                }
                String interstitialRemarks = AppUtils.joinWithBoolean("interstitial", interstitialAvailable);
                AdEventCallback interstitialCallback = openMeditionAds.callback;
                if (interstitialCallback != null) {
                    interstitialCallback.onEvent("ad_ready", interstitialRemarks);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(),
                        CallerInfo.getCallerMethodName());
            }
        }

        // check iron source ready
        IronSourceOfferwall ironSourceAds = this.ironSourceAds;
        if (ironSourceAds.initialized) {
            try {
                boolean offerwallReady;
                if (IronSource.isOfferwallAvailable()) {
                    JSONObject event = JsMessenger.createEvent("ad.availabilityChanged");
                    event.put("adType", "offerwall_iron_source");
                    event.put("ready", Boolean.TRUE);
                    String message = JsMessenger.serialize(event);
                    AdEventCallback callback = ironSourceAds.callback;
                    if (callback != null) {
                        callback.onJsonEvent(message);
                    }
                    offerwallReady = true;
                } else {
                    offerwallReady = false;
                }
                String remarks = AppUtils.joinWithBoolean("offerwall_iron_source", offerwallReady);
                AdEventCallback callback = ironSourceAds.callback;
                if (callback != null) {
                    callback.onEvent("ad_ready", remarks);
                }
            } catch (JSONException e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(),
                        CallerInfo.getCallerMethodName());
            }
        }

        AdTimingOfferwall aDtimingUtils = this.aDtimingUtils;
        if (aDtimingUtils != null && aDtimingUtils.initialized) {
            try {
                // Starts true and is cleared only when AdTiming reports the placement not ready.
                boolean offerwallReady = true;
                if (AdTimingOfferWall.isReady(aDtimingUtils.placementId)) {
                    JSONObject event = JsMessenger.createEvent("ad.availabilityChanged");
                    event.put("adType", "offerwall");
                    event.put("ready", Boolean.TRUE);
                    String message = JsMessenger.serialize(event);
                    AdEventCallback callback = aDtimingUtils.callback;
                    if (callback != null) {
                        callback.onJsonEvent(message);
                    }
                } else {
                    offerwallReady = false;
                }
                String remarks = AppUtils.joinWithBoolean("offerwall", offerwallReady);
                AdEventCallback callback = aDtimingUtils.callback;
                if (callback != null) {
                    callback.onEvent("ad_ready", remarks);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(),
                        CallerInfo.getCallerMethodName());
            }
        }
    }

    public void addListener(AdEventCallback pListener) {
        // Adding the same listener twice keeps a single entry, and a null listener throws, because
        // ConcurrentHashMap rejects null keys.
        eventListenerMap.put(pListener, 0);
    }

    public void removeListener(AdEventCallback pListener) {
        eventListenerMap.remove(pListener);
    }

    /**
     * An inner class bound to INSTANCE: JSON events go to every registered listener, while named
     * events go only to sendAdTrack and never to listeners.
     */
    public class EventDispatcher implements AdEventCallback {

        @Override
        public void onJsonEvent(String message) {
            // The map's weakly consistent iteration lets listeners be added or removed during a
            // dispatch without a ConcurrentModificationException.
            for (AdEventCallback key : eventListenerMap.keySet()) {
                key.onJsonEvent(message);
            }
        }

        @Override
        public void onEvent(String event, String adType) {
            sendAdTrack(event, adType);
        }
    }

    /**
     * Only stores the values; they take effect at the next init.
     */
    public void setADTAppkey(String iAdtAppKey, String iPlacementId) {

        adtAppKey = iAdtAppKey;
        placementId = iPlacementId;
    }
}
