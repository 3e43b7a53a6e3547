/*
 * Hooks the IronSource offerwall into the app. The constructor probes for the SDK classes, and
 * only if all of them load does it store the listener, register one IronSourceOfferwallCallback
 * and set the user id. The callback then turns each SDK event into an OWOfferWallProc log line and
 * a sendEvent report, and it also passes availability changes on as onADSReady. When the SDK is
 * missing, the object keeps a null listener, a null callback and initialized false.
 */
package app.ads.mediation;

import app.messaging.util.AppUtils;
import app.offerwall.proc.OWOfferWallProc;
import app.report.ReportHelper;
import app.timing.CallerInfo;
import app.timing.JsMessenger;
import app.timing.Logger;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceOfferwall {

    public final static String LOG_TAG = IronSourceOfferwall.class.getSimpleName();

    /**
     * Null when the constructor returned early; otherwise the single instance handed to
     * IronSource.setOfferwallListener.
     */
    public IronSourceOfferwallCallback offerwallCallback;

    /**
     * When non-null it must be an OWOfferWallProc, because every handler casts it.
     */
    public AdEventListener listener;

    /**
     * Set true only after all three class probes succeed, just before the SDK is configured.
     */
    public boolean initialized = false;


    public IronSourceOfferwall(AdEventListener listener, String userId) {
        new HashMap<String, String>() {
            {
                put("sceneName", "");
            }
        };

        // The probes run before any IronSource call, so no IronSource method is reached when one
        // of these classes is absent.
        try {
            // make sure the IronSource SDK classes are present
            Class.forName("com.ironsource.mediationsdk.IronSource");
            Class.forName("com.ironsource.mediationsdk.sdk.OfferwallListener");
            Class.forName("com.ironsource.mediationsdk.logger.IronSourceError");
        }
        catch (ClassNotFoundException ex) {
            Logger.logInfoWithTag(LOG_TAG, "addAdListener, exception: " + ex.toString());

            // Early exit: listener, offerwallCallback and initialized keep their defaults (null,
            // null, false), and neither a listener nor a user id is set on IronSource.
            return;
        }

        // Assigned before setOfferwallListener, so an event delivered right after registration
        // already finds the listener.
        this.listener = listener;
        this.initialized = true;

        this.offerwallCallback = new IronSourceOfferwallCallback();

        IronSource.setUserId(userId);
        IronSource.setOfferwallListener(this.offerwallCallback);
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
    }

    /**
     * Same report shape as the other adapters, {"event", "tid": "sdk", "data": {"remarks"}};
     * exceptions are caught and sent to reportError.
     */
    public void sendEvent(String event, String remarks) {
        try {
            JSONObject json = new org.json.JSONObject();
            json.put("event", event);
            json.put("tid", "sdk");

            JSONObject data = new org.json.JSONObject();
            data.put("remarks", remarks);
            json.put("data", data);

            ReportHelper.dispatchEvent(null, json);
        } catch (Exception exception) {
            ReportHelper.reportError(null, exception.toString(),
                    CallerInfo.getCallerFileName(),
                    CallerInfo.getCallerMethodName());
        }
    }

    /**
     * Handlers read the outer listener at call time, so a listener replaced after construction is
     * used by later events. Apart from onOfferwallAvailable, each handler does its work inside one
     * try that reports any exception.
     */
    private class IronSourceOfferwallCallback implements OfferwallListener {
        public void onGetOfferwallCreditsFailed(IronSourceError error) {
            try {
                AdEventListener eventListener = listener;
                if (eventListener != null) {
                    OWOfferWallProc offerWallProc = (OWOfferWallProc) eventListener;
                    OWOfferWallProc.log("onADSCreditsFailed onADSCreditsFailed onADSCreditsFailed");
                }

                // Defaults used when the SDK passes a null error: code -1 and an empty message, so
                // the JSON and the remarks still get both values.
                Integer errorCode = -1;
                String errorMessage = "";

                if (error != null) {
                    errorCode = error.getErrorCode();
                    errorMessage = error.getErrorMessage();
                }

                final JSONObject json = JsMessenger.createEvent("ad.creditsFailed");
                json.put("adType", "offerwall_iron_source");
                json.put("sceneName", "");
                json.put("code", errorCode);
                json.put("msg", errorMessage);

                // Unlike the other handlers, this report keeps the dotted event name
                // "ad.creditsFailed".
                sendEvent("ad.creditsFailed", AppUtils.joinThreeWithUnderscore("offerwall_iron_source", "", errorMessage));
            } catch (Exception exception) {
                ReportHelper.reportError(null, exception.toString(),
                        CallerInfo.getCallerFileName(),
                        CallerInfo.getCallerMethodName());
            }
        }

        /**
         * Builds the remarks by hand: credits 5, totalCredits 120 and totalCreditsFlag true give
         * "offerwall_iron_source__5_120_true", with an empty slot between the two underscores.
         * Returns false on every path, including after a caught exception.
         */
        public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            try {
                AdEventListener eventListener = listener;
                if (eventListener != null) {
                    OWOfferWallProc offerWallProc = (OWOfferWallProc) eventListener;
                    OWOfferWallProc.log("onADSAdCredited onADSAdCredited onADSAdCredited");
                }

                final JSONObject json = JsMessenger.createEvent("ad.credits");
                json.put("adType", "offerwall_iron_source");
                json.put("sceneName", "");
                json.put("credits", credits);
                json.put("totalCredits", totalCredits);
                json.put("totalCreditsFlag", totalCreditsFlag);

                sendEvent("ad.credits", "offerwall_iron_source__" + credits + "_" + totalCredits + "_" + totalCreditsFlag);
            }
            catch (Exception exception) {
                ReportHelper.reportError(null, exception.toString(),
                        CallerInfo.getCallerFileName(),
                        CallerInfo.getCallerMethodName());
            }
            return false;
        }

        /**
         * The only handler that drives the listener beyond logging. onADSReady(isAvailable) runs
         * before the try and outside it, and only JSONException is caught around the report, so an
         * exception from onADSReady leaves this method before anything is reported.
         */
        public void onOfferwallAvailable(boolean isAvailable) {
            // %b prints the flag, e.g. "onOfferwallAvailable, true".
            Logger.logInfoWithTag(LOG_TAG, String.format("onOfferwallAvailable, %b", isAvailable));

            AdEventListener eventListener = listener;
            if(eventListener != null) {
                ((OWOfferWallProc)eventListener).onADSReady(isAvailable);
            }

            try {
                final JSONObject json = JsMessenger.createEvent("ad.availabilityChanged");
                json.put("adType", "offerwall_iron_source");
                json.put("ready", isAvailable);

                sendEvent("ad_ready", AppUtils.joinWithBoolean("offerwall_iron_source", isAvailable));
            } catch (JSONException e) {
                ReportHelper.reportError(null, e.toString(),
                        CallerInfo.getCallerFileName(),
                        CallerInfo.getCallerMethodName());
            }
        }

        /**
         * Sends "ad_closed"; apart from the static log line, nothing else is changed.
         */
        public void onOfferwallClosed() {
            try {
                AdEventListener eventListener = listener;
                if (eventListener != null) {
                    OWOfferWallProc offerWallProc = (OWOfferWallProc) eventListener;
                    OWOfferWallProc.log("onADSClosed onADSClosed onADSClosed");
                }

                final JSONObject json = JsMessenger.createEvent("ad.close");
                json.put("adType", "offerwall_iron_source");
                json.put("sceneName", "");

                sendEvent("ad_closed", AppUtils.joinWithUnderscore("offerwall_iron_source", ""));
            }
            catch (Exception exception) {
                ReportHelper.reportError(null, exception.toString(),
                        CallerInfo.getCallerFileName(),
                        CallerInfo.getCallerMethodName());
            }
        }

        /**
         * Sends "ad_show" with remarks from joinWithUnderscore of the ad type and an empty scene
         * name.
         */
        public void onOfferwallOpened() {
            try {
                AdEventListener eventListener = listener;
                if (eventListener != null) {
                    OWOfferWallProc offerWallProc = (OWOfferWallProc) eventListener;
                    OWOfferWallProc.log("onADSOpen onADSOpen onADSOpen ");
                }

                final JSONObject json = JsMessenger.createEvent("ad.show");
                json.put("adType", "offerwall_iron_source");
                json.put("sceneName", "");

                sendEvent("ad_show", AppUtils.joinWithUnderscore("offerwall_iron_source", ""));
            }
            catch (Exception exception) {
                ReportHelper.reportError(null, exception.toString(),
                        CallerInfo.getCallerFileName(),
                        CallerInfo.getCallerMethodName());
            }
        }

        /**
         * Works like onGetOfferwallCreditsFailed but is reported as "ad_show_fail"; a null error
         * again becomes code -1 and an empty message.
         */
        public void onOfferwallShowFailed(IronSourceError error) {
            try {
                    AdEventListener eventListener = listener;
                    if(eventListener != null) {
                        OWOfferWallProc offerWallProc = (OWOfferWallProc) eventListener;
                        OWOfferWallProc.log("onADSOpenFailed onADSOpenFailed onADSOpenFailed");
                    }

                    Integer errorCode = -1;
                    String errorMessage = "";

                    if (error != null) {
                        errorCode = error.getErrorCode();
                        errorMessage = error.getErrorMessage();
                    }

                    final JSONObject json = JsMessenger.createEvent("ad.showFailed");
                    json.put("adType", "offerwall_iron_source");
                    json.put("sceneName", "");
                    json.put("code", errorCode);
                    json.put("msg", errorMessage);

                    sendEvent("ad_show_fail", AppUtils.joinThreeWithUnderscore("offerwall_iron_source", "", errorMessage));
            } catch (Exception exception) {
                ReportHelper.reportError(null, exception.toString(),
                        CallerInfo.getCallerFileName(),
                        CallerInfo.getCallerMethodName());
            }
        }
    }
}
