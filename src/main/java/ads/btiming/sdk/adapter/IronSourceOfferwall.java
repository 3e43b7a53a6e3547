/*
 * Bridges the IronSource offerwall to an AdEventCallback in the same way as AdTimingOfferwall,
 * with adType offerwall_iron_source. The constructor checks that three IronSource classes load and
 * stores the callback. It then creates the inner listener, turns on client-side callbacks in the
 * Supersonic config, sets the IronSource user id and registers the listener. The SDK then calls
 * the listener, and each handler sends a JSON event through onJsonEvent followed by a flat event
 * through onEvent. Unlike the AdTiming adapter, initialized here means only that the classes were
 * found, and credit events carry the credit counts.
 */
package ads.btiming.sdk.adapter;

import app.messaging.util.AppUtils;
import app.timing.CallerInfo;
import app.timing.JsMessenger;
import app.timing.Logger;
import app.config.model.ConfigData;
import app.report.ReportHelper;
import lib.timing.sdk.util.store.KeyValueStore;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceOfferwall {

    public static final String TAG = "d";

    /**
     * Set true as soon as the three class lookups succeed, before any IronSource call, so it
     * reports that the classes exist, not that the SDK has initialized.
     */
    public boolean initialized = false;
    /**
     * Null when a class lookup fails, which turns sendJson and sendEvent into no-ops.
     */
    public AdEventCallback callback;


    public IronSourceOfferwallListener listener;

    public IronSourceOfferwall(AdEventCallback callback) {
        new HashMap<String, String>() {
            {
                put("sceneName", "");
            }
        };
        // Only wire up the listener when the IronSource SDK is on the classpath
        try {

            // If any one of the three classes is missing, control lands in the catch and leaves
            // callback, listener and initialized at their defaults.
            Class.forName("com.ironsource.mediationsdk.IronSource");
            Class.forName("com.ironsource.mediationsdk.sdk.OfferwallListener");
            Class.forName("com.ironsource.mediationsdk.logger.IronSourceError");
            initialized = true;
        } catch (ClassNotFoundException e) {
            Logger.logInfoWithTag(TAG, "addAdListener, exception: " + e.toString());
            return;
        }
        this.callback = callback;

        listener = new IronSourceOfferwallListener();
        // Client-side callbacks are switched on before the listener is registered, so credit
        // notifications come to onOfferwallAdCredited on the device.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        
        String advertisingId = (String) KeyValueStore.Holder.INSTANCE.get("AdvertisingId");
        ConfigData mConfig  = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
        // Same user id rule as AdTimingOfferwall: the advertising id when the config or its info
        // is missing, otherwise info.key.
        IronSource.setUserId(mConfig==null || mConfig.info==null  ? advertisingId : mConfig.info.key);
        IronSource.setOfferwallListener(listener);

    }

    /**
     * Static helper the inner listener uses for JSON events; a null callback drops the message.
     */
    public static void sendJson(IronSourceOfferwall adapter, String msg) {
        if (adapter.callback != null) {
            adapter.callback.onJsonEvent(msg);
        }
    }

    /**
     * Flat-event counterpart of sendJson, with the same null-callback rule.
     */
    public static void sendEvent(IronSourceOfferwall adapter, String event, String params) {
        if (adapter.callback != null) {
            adapter.callback.onEvent(event, params);
        }
    }

    /**
     * The handlers take no placement or scene argument, so sceneName is always sent empty.
     * Failures are reported through ReportHelper and stop the rest of the handler.
     */
    public class IronSourceOfferwallListener implements OfferwallListener {

        @Override
        public void onOfferwallAvailable(boolean available) {
            Logger.logInfoWithTag(TAG, String.format("onOfferwallAvailable, %b", available));
            // Only JSONException is caught here, so a runtime exception from the callback
            // propagates to the SDK.
            try {
                JSONObject jsonObject = JsMessenger.createEvent("ad.availabilityChanged");
                jsonObject.put("adType", "offerwall_iron_source");
                jsonObject.put("ready", available);
                IronSourceOfferwall.sendJson(IronSourceOfferwall.this, JsMessenger.serialize(jsonObject));
                IronSourceOfferwall.sendEvent(IronSourceOfferwall.this, "ad_ready", AppUtils.joinWithBoolean("offerwall_iron_source", available));

            } catch (JSONException e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public void onOfferwallOpened() {
            try {
                // Opening the offerwall is reported with the same ad.show and ad_show names the
                // AdTiming adapter uses for a shown offerwall.
                JSONObject jsonObject = JsMessenger.createEvent("ad.show");
                jsonObject.put("adType", "offerwall_iron_source");
                jsonObject.put("sceneName", "");
                IronSourceOfferwall.sendJson(IronSourceOfferwall.this, JsMessenger.serialize(jsonObject));
                IronSourceOfferwall.sendEvent(IronSourceOfferwall.this, "ad_show", AppUtils.joinWithUnderscore("offerwall_iron_source", ""));
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public void onOfferwallShowFailed(IronSourceError ironSourceError) {
            try {
                // A null error becomes code -1 and an empty message in both the JSON and the flat
                // parameters.
                int code = ironSourceError != null ? ironSourceError.getErrorCode() : -1;
                String msg = ironSourceError != null ? ironSourceError.getErrorMessage() : "";
                JSONObject jsonObject = JsMessenger.createEvent("ad.showFailed");
                jsonObject.put("adType", "offerwall_iron_source");
                jsonObject.put("sceneName", "");
                jsonObject.put("code", code);
                jsonObject.put("msg", msg);
                IronSourceOfferwall.sendJson(IronSourceOfferwall.this, JsMessenger.serialize(jsonObject));
                IronSourceOfferwall.sendEvent(IronSourceOfferwall.this, "ad_show_fail", AppUtils.joinThreeWithUnderscore("offerwall_iron_source", "", msg));
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            try {
                JSONObject jsonObject = JsMessenger.createEvent("ad.credits");
                jsonObject.put("adType", "offerwall_iron_source");
                jsonObject.put("sceneName", "");
                jsonObject.put("credits", credits);
                jsonObject.put("totalCredits", totalCredits);
                jsonObject.put("totalCreditsFlag", totalCreditsFlag);
                IronSourceOfferwall.sendJson(IronSourceOfferwall.this, JsMessenger.serialize(jsonObject));
                // The parameters are built by plain concatenation. For example, credits 5,
                // totalCredits 20 and flag false give offerwall_iron_source__5_20_false.
                IronSourceOfferwall.sendEvent(IronSourceOfferwall.this, "ad.credits", "offerwall_iron_source" + "_" + "_" + credits + "_" + totalCredits + "_" + totalCreditsFlag);
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
            return false;
        }

        @Override
        public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
            try {
                // A null error becomes code -1 and an empty message, as in onOfferwallShowFailed.
                int code = ironSourceError != null ? ironSourceError.getErrorCode() : -1;
                String msg = ironSourceError != null ? ironSourceError.getErrorMessage() : "";
                JSONObject jsonObject = JsMessenger.createEvent("ad.creditsFailed");
                jsonObject.put("adType", "offerwall_iron_source");
                jsonObject.put("sceneName", "");
                jsonObject.put("code", code);
                jsonObject.put("msg", msg);
                IronSourceOfferwall.sendJson(IronSourceOfferwall.this, JsMessenger.serialize(jsonObject));
                IronSourceOfferwall.sendEvent(IronSourceOfferwall.this, "ad.creditsFailed", AppUtils.joinThreeWithUnderscore("offerwall_iron_source", "", msg));
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public void onOfferwallClosed() {
            try {
                // The flat close event is ad_closed, while the JSON event is ad.close.
                JSONObject jsonObject = JsMessenger.createEvent("ad.close");
                jsonObject.put("adType", "offerwall_iron_source");
                jsonObject.put("sceneName", "");
                IronSourceOfferwall.sendJson(IronSourceOfferwall.this, JsMessenger.serialize(jsonObject));
                IronSourceOfferwall.sendEvent(IronSourceOfferwall.this, "ad_closed", AppUtils.joinWithUnderscore("offerwall_iron_source", ""));
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }
    }
}
