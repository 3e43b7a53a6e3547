/*
 * Bridges the AdTiming offerwall to an AdEventCallback. The constructor checks that the AdTiming
 * SDK class can be loaded and stores the callback. It then creates the inner listener, sets the
 * SDK user id and registers the listener for the placement, stopping early if the class is missing
 * or the placement id is empty. The SDK then calls the inner listener. The listener turns each
 * offerwall event into a JSON event sent through onJsonEvent, followed by a flat
 * name-and-parameters event sent through onEvent, both tagged with adType offerwall. The
 * initialized flag is set from outside, by AdTimingInitListener.
 */
package ads.btiming.sdk.adapter;

import app.messaging.util.AppUtils;
import android.text.TextUtils;

import app.timing.CallerInfo;
import app.timing.JsMessenger;
import app.timing.Logger;
import app.config.model.ConfigData;
import app.report.ReportHelper;
import lib.timing.sdk.util.store.KeyValueStore;

import com.adtbid.sdk.AdTimingAds;
import com.adtbid.sdk.offerwall.AdTimingOfferWall;
import com.adtbid.sdk.offerwall.OfferWallListener;
import com.adtbid.sdk.offerwall.OfferWallRewardItem;
import com.adtbid.sdk.utils.error.AdTimingError;

import org.json.JSONException;
import org.json.JSONObject;

public class AdTimingOfferwall {

    public static final String TAG = "b";

    public String placementId = "";

    /**
     * This class never assigns it itself; only AdTimingInitListener.onSuccess turns it true.
     */
    public boolean initialized = false;
    public String appKey = "";
    /**
     * Left null when the SDK class is missing, which makes sendJson and sendEvent drop every
     * message.
     */
    public AdEventCallback callback;

    /**
     * True only when the class lookup in the constructor succeeded.
     */
    public boolean sdkLoaded = false;

    /**
     * Created whenever the SDK class loads, but handed to the SDK only when placementId is
     * non-empty.
     */
    public AdTimingOfferWallListener listener;

    public AdTimingOfferwall(String appKey, String placementId, AdEventCallback callback) {
        this.appKey = appKey;
        this.placementId = placementId;
        // Only wire up the listener when the AdTiming SDK is on the classpath
        try {

            // Looking the class up by name first means a missing SDK raises ClassNotFoundException
            // here, which is caught below before any AdTimingAds call is made.
            Class.forName("com.adtbid.sdk.AdTimingAds");
            sdkLoaded = true;


        } catch (ClassNotFoundException e) {
            Logger.logDebugWithThrowable(TAG, e);
            sdkLoaded = false;
            // With no SDK the adapter stays inert: callback and listener remain null and nothing
            // is registered.
            return;
        }

        this.callback = callback;

        listener = new AdTimingOfferWallListener();
        // TextUtils.isEmpty treats both null and "" as empty. In that case the error is reported,
        // and the user id and listener registration are skipped, but callback and listener have
        // already been assigned.
        if (TextUtils.isEmpty(placementId)) {
            String msg =  String.format("AdTimingAds init placementId is null");
            Logger.logInfoWithTag(TAG, "AdTimingAds placementId  Empty");
            ReportHelper.reportError(null, msg, CallerInfo.getCallerFileName(),
                    CallerInfo.getCallerMethodName());
            return;
        }

        // Both values come from the shared KeyValueStore and are cast directly to their expected
        // types.
        String advertisingId = (String) KeyValueStore.Holder.INSTANCE.get("AdvertisingId");
        ConfigData mConfig  = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
        // Falls back to the advertising id when the config or its info is absent; otherwise the
        // config's key (the user's uuid) is used as user id.
        AdTimingAds.setUserId(mConfig==null || mConfig.info==null  ? advertisingId : mConfig.info.key);
        Logger.logInfoWithTag(TAG, "AdTimingAds setAdListener");
        AdTimingOfferWall.setAdListener(placementId, listener);
    }
    

    /**
     * Static helper the inner listener uses to pass a serialized event to the adapter's callback;
     * a null callback silently drops the message.
     */
    public static void sendJson(AdTimingOfferwall adapter, String msg) {
        if (adapter.callback != null) {
            adapter.callback.onJsonEvent(msg);
        }
    }

    /**
     * Flat-event counterpart of sendJson, with the same null-callback rule.
     */
    public static void sendEvent(AdTimingOfferwall adapter, String event, String params) {
        if (adapter.callback != null) {
            adapter.callback.onEvent(event, params);
        }
    }

    /**
     * Every handler logs, builds and sends the JSON event first, then sends the flat event. If
     * either step throws, ReportHelper gets the exception text and the flat event is not sent.
     */
    public class AdTimingOfferWallListener implements OfferWallListener {

        /**
         * onOfferWallAvailable
         * Ad availability callback
         *
         * @param available true-ad available false-ad unavailable
         **/
        @Override
        public void onOfferWallAvailable(String placementId, boolean available) {
            Logger.logInfoWithTag(TAG, String.format("  adt   onOfferWallAvailable, %b", available));
            // Only JSONException is caught here, unlike the other handlers, so a runtime exception
            // thrown by the callback goes back to the SDK.
            try {
                JSONObject jsonObject = JsMessenger.createEvent("ad.availabilityChanged");
                jsonObject.put("adType", "offerwall");
                jsonObject.put("ready", available);
                Logger.logInfoWithTag(TAG, String.format("  adt   jsonObt, %s", jsonObject.toString()));
                AdTimingOfferwall.sendJson(AdTimingOfferwall.this, JsMessenger.serialize(jsonObject));
                AdTimingOfferwall.sendEvent(AdTimingOfferwall.this, "ad_ready", AppUtils.joinWithBoolean("offerwall", available));

            } catch (JSONException e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        /**
         * onOfferWallShowFailed
         * Ad play failed callback
         *
         * @param error com.adtbid.sdk.utils.error.AdTimingError
         **/
        @Override
        public void onOfferWallShowFailed(String placementId, com.adtbid.sdk.utils.error.AdTimingError error) {
            Logger.logInfoWithTag(TAG, "onOfferWallShowFailed " + placementId);
            try {
                // A null error is sent as code -1 with an empty message, giving JSON fields adType
                // offerwall, sceneName "", code -1 and msg "".
                int code = error != null ? error.code : -1;
                String msg = error != null ? error.message : "";
                JSONObject jsonObject = JsMessenger.createEvent("ad.showFailed");
                jsonObject.put("adType", "offerwall");
                jsonObject.put("sceneName", "");
                jsonObject.put("code", code);
                jsonObject.put("msg", msg);
                AdTimingOfferwall.sendJson(AdTimingOfferwall.this, JsMessenger.serialize(jsonObject));
                // The scene slot is always empty because this SDK callback supplies no scene.
                AdTimingOfferwall.sendEvent(AdTimingOfferwall.this, "ad_show_fail", AppUtils.joinThreeWithUnderscore("offerwall", "", msg));
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        /**
         * onOfferWallShowed
         * ad appears
         **/
        @Override
        public void onOfferWallShowed(String placementId) {
            Logger.logInfoWithTag(TAG, "onOfferWallShowed " + placementId);

            try {
                JSONObject jsonObject = JsMessenger.createEvent("ad.show");
                jsonObject.put("adType", "offerwall");
                jsonObject.put("sceneName", "");
                AdTimingOfferwall.sendJson(AdTimingOfferwall.this, JsMessenger.serialize(jsonObject));
                AdTimingOfferwall.sendEvent(AdTimingOfferwall.this, "ad_show", AppUtils.joinWithUnderscore("offerwall", ""));
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        /**
         * onOfferWallRewarded
         * Reward callback; a positive price counts as credited
         **/
        @Override
        public void onOfferWallRewarded(String placementId, OfferWallRewardItem rewardItem) {
            Logger.logInfoWithTag(TAG, "onOfferWallRewarded " + placementId);
            try {
                // Credit depends only on price. A null item, or a price of 0 or below such as 0,
                // sends ad.creditsFailed. A price such as 1 sends ad.credits.
                if (rewardItem != null && rewardItem.price > 0) {
                    JSONObject jsonObject = JsMessenger.createEvent("ad.credits");
                    jsonObject.put("adType", "offerwall");
                    jsonObject.put("sceneName", "");
                    AdTimingOfferwall.sendJson(AdTimingOfferwall.this, JsMessenger.serialize(jsonObject));
                    // The flat event name here is the dotted JSON name, not an underscore name
                    // like ad_show, and no price is forwarded.
                    AdTimingOfferwall.sendEvent(AdTimingOfferwall.this, "ad.credits", AppUtils.joinWithUnderscore("offerwall", ""));
                } else {
                    JSONObject jsonObject = JsMessenger.createEvent("ad.creditsFailed");
                    jsonObject.put("adType", "offerwall");
                    jsonObject.put("sceneName", "");
                    AdTimingOfferwall.sendJson(AdTimingOfferwall.this, JsMessenger.serialize(jsonObject));
                    AdTimingOfferwall.sendEvent(AdTimingOfferwall.this, "ad.creditsFailed", AppUtils.joinWithUnderscore("offerwall", ""));
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        /**
         * onOfferWallClosed
         * Ad closed callback
         **/
        @Override
        public void onOfferWallClosed(String placementId) {
            Logger.logInfoWithTag(TAG, "onOfferWallClosed " + placementId);

            try {
                JSONObject jsonObject = JsMessenger.createEvent("ad.close");
                jsonObject.put("adType", "offerwall");
                jsonObject.put("sceneName", "");
                AdTimingOfferwall.sendJson(AdTimingOfferwall.this, JsMessenger.serialize(jsonObject));
                // The flat close event is ad_closed, while the JSON event is ad.close.
                AdTimingOfferwall.sendEvent(AdTimingOfferwall.this, "ad_closed", AppUtils.joinWithUnderscore("offerwall", ""));
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }
    }
}
