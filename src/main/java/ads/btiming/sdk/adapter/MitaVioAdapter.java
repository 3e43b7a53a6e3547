/*
 * Forwards MitaVio interstitial and rewarded-video events to an AdEventCallback. The constructor
 * checks that three classes load by name and stores the callback. It then creates one
 * InterstitialListener and one VideoListener and adds both to the manager from
 * OmManager.getInstance(). Every handler then builds a JSON event with adType interstitial or
 * video, sends it through sendJson, and afterwards sends a flat event with the same meaning
 * through onEvent. Any exception inside a handler is reported through ReportHelper and ends that
 * handler, so a failed JSON step also drops the flat event.
 */
package ads.btiming.sdk.adapter;

import app.messaging.util.AppUtils;
import app.timing.CallerInfo;
import app.timing.JsMessenger;
import app.timing.Logger;
import app.report.ReportHelper;

import app.mitavio.OmEvent;
import app.mitavio.interstitial.OmInterstitialListener;
import app.mitavio.video.OmRewardedVideoListener;

import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.utils.model.Scene;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * Forwards MitaVio interstitial and rewarded-video events. Unlike the offerwall adapters, it
 * passes the scene name reported by the SDK instead of an empty string.
 */
public class MitaVioAdapter {

    public static final String TAG = "g";

    public boolean initialized = false;

    /**
     * Null when a class lookup fails. Every send path checks for null, so such an adapter forwards
     * nothing.
     */
    public AdEventCallback callback;

    /**
     * Both listeners are created and registered only after all class checks pass; otherwise they
     * stay null.
     */
    public InterstitialListener interstitialListener;
    public VideoListener videoListener;

    public MitaVioAdapter(AdEventCallback callback) {
        // Only wire up the listeners when the MitaVio SDK is on the classpath
        try {
            // A ClassNotFoundException from any of the three lookups returns before the callback
            // is stored or any listener is registered.
            Class.forName("ads.om.sdk.interstitial.InterstitialManager");
            Class.forName("ads.om.sdk.video.VideoManager");

            Class.forName("com.mitavio.sdk.utils.model.Scene");
            // initialized reflects only that the classes loaded, not that MitaVio has
            // finished initializing.
            initialized = true;
        } catch (ClassNotFoundException e) {
            Logger.logInfoWithTag(TAG, "addAdListener, exception: " + e.toString());
            return;
        }

        this.callback = callback;

        interstitialListener = new InterstitialListener();
        videoListener = new VideoListener();

        ConcurrentLinkedQueue<OmEvent> pending = OmManager.initCallbacks;
        // Both listeners are added to the single manager object returned by getInstance, and
        // nothing in this class removes them again.
        OmManager manager = OmManager.getInstance();
        manager.addRewardedVideoListener(videoListener);
        manager.addInterstitialListener(interstitialListener);
    }

    /**
     * Static form used by the inner listeners. It drops the message when callback is null.
     */
    public static void sendJson(MitaVioAdapter adapter, String msg) {
        if (adapter.callback != null) {
            adapter.callback.onJsonEvent(msg);
        }
    }

    /**
     * Instance form of sendJson for a caller that already holds a serialized JSON string. It uses
     * the same null check and sends nothing else.
     */
    public final void forwardJson(String jsonStr) {
        if (callback != null) {
            callback.onJsonEvent(jsonStr);
        }
    }

    /**
     * Interstitial handlers use adType interstitial. For scene-based events, the sceneName field
     * and the second params part both hold scene.getN(), or "" when scene is null.
     */
    public class InterstitialListener implements OmInterstitialListener {

        @Override
        public void onInterstitialAdShowed(Scene scene) {
            try {
                JSONObject jsonObject = JsMessenger.createEvent("ad.show");
                jsonObject.put("adType", "interstitial");
                // With a null scene the JSON carries sceneName "", and the params come from
                // joinWithUnderscore("interstitial", "").
                jsonObject.put("sceneName", scene != null ? scene.getN() : "");
                MitaVioAdapter.sendJson(MitaVioAdapter.this, JsMessenger.serialize(jsonObject));
                String params = AppUtils.joinWithUnderscore("interstitial", scene != null ? scene.getN() : "");
                // The callback field is read once into a local, so the null check and the call use
                // the same reference even if the field is reassigned in between.
                AdEventCallback callback = MitaVioAdapter.this.callback;
                if (callback != null) {
                    callback.onEvent("ad_show", params);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public void onInterstitialAdAvailabilityChanged(boolean b) {
            // Unlike the offerwall adapters, this catches every Exception, so a callback failure
            // is reported instead of reaching the SDK.
            try {
                JSONObject jsonObject = JsMessenger.createEvent("ad.availabilityChanged");
                jsonObject.put("adType", "interstitial");
                // No scene is involved. The flag b goes into ready in the JSON and is joined with
                // the ad type for the ad_ready params.
                jsonObject.put("ready", b);
                MitaVioAdapter.sendJson(MitaVioAdapter.this, JsMessenger.serialize(jsonObject));
                String params = AppUtils.joinWithBoolean("interstitial", b);
                AdEventCallback callback = MitaVioAdapter.this.callback;
                if (callback != null) {
                    callback.onEvent("ad_ready", params);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public void onInterstitialAdShowFailed(Scene scene, com.mitavio.sdk.utils.error.Error error) {
            try {
                JSONObject jsonObject = JsMessenger.createEvent("ad.showFailed");
                jsonObject.put("adType", "interstitial");
                jsonObject.put("sceneName", scene != null ? scene.getN() : "");
                // A missing error gives code -1 and msg "", the same defaults the offerwall
                // adapters use.
                jsonObject.put("code", error != null ? error.getErrorCode() : -1);
                jsonObject.put("msg", error != null ? error.getErrorMessage() : "");
                MitaVioAdapter.sendJson(MitaVioAdapter.this, JsMessenger.serialize(jsonObject));
                // The three params parts are ad type, scene value and error message. For example,
                // null scene and null error give the parts interstitial, "" and "".
                String params = AppUtils.joinThreeWithUnderscore("interstitial", scene != null ? scene.getN() : "", error != null ? error.getErrorMessage() : "");
                AdEventCallback callback = MitaVioAdapter.this.callback;
                if (callback != null) {
                    callback.onEvent("ad_show_fail", params);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public void onInterstitialAdClicked(Scene scene) {
            try {
                // A click is forwarded as ad.click in JSON and ad_click as the flat event.
                JSONObject jsonObject = JsMessenger.createEvent("ad.click");
                jsonObject.put("adType", "interstitial");
                jsonObject.put("sceneName", scene != null ? scene.getN() : "");
                MitaVioAdapter.sendJson(MitaVioAdapter.this, JsMessenger.serialize(jsonObject));
                String params = AppUtils.joinWithUnderscore("interstitial", scene != null ? scene.getN() : "");
                AdEventCallback callback = MitaVioAdapter.this.callback;
                if (callback != null) {
                    callback.onEvent("ad_click", params);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public void onInterstitialAdClosed(Scene scene) {
            try {
                // Closing is forwarded as ad.close in JSON and ad_closed as the flat event.
                JSONObject jsonObject = JsMessenger.createEvent("ad.close");
                jsonObject.put("adType", "interstitial");
                jsonObject.put("sceneName", scene != null ? scene.getN() : "");
                MitaVioAdapter.sendJson(MitaVioAdapter.this, JsMessenger.serialize(jsonObject));
                String params = AppUtils.joinWithUnderscore("interstitial", scene != null ? scene.getN() : "");
                AdEventCallback callback = MitaVioAdapter.this.callback;
                if (callback != null) {
                    callback.onEvent("ad_closed", params);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }


    }

    /**
     * Uses the same pattern with adType video. Besides show, click, close, availability and show
     * failure, it also forwards started, ended and rewarded, which the interstitial listener does
     * not have.
     */
    public class VideoListener implements OmRewardedVideoListener {

        @Override
        public void onRewardedVideoAdEnded(Scene scene) {
            try {
                // ad.ended and ad_ended are only produced for rewarded video.
                JSONObject jsonObject = JsMessenger.createEvent("ad.ended");
                jsonObject.put("adType", "video");
                jsonObject.put("sceneName", scene != null ? scene.getN() : "");
                MitaVioAdapter.sendJson(MitaVioAdapter.this, JsMessenger.serialize(jsonObject));
                String params = AppUtils.joinWithUnderscore("video", scene != null ? scene.getN() : "");
                AdEventCallback callback = MitaVioAdapter.this.callback;
                if (callback != null) {
                    callback.onEvent("ad_ended", params);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public void onRewardedVideoAdShowed(Scene scene) {
            try {
                // Sends the same ad.show and ad_show names as the interstitial listener; only
                // adType and the first params part tell them apart.
                JSONObject jsonObject = JsMessenger.createEvent("ad.show");
                jsonObject.put("adType", "video");
                jsonObject.put("sceneName", scene != null ? scene.getN() : "");
                MitaVioAdapter.sendJson(MitaVioAdapter.this, JsMessenger.serialize(jsonObject));
                String params = AppUtils.joinWithUnderscore("video", scene != null ? scene.getN() : "");
                AdEventCallback callback = MitaVioAdapter.this.callback;
                if (callback != null) {
                    callback.onEvent("ad_show", params);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public void onRewardedVideoAdClosed(Scene scene) {
            try {
                JSONObject jsonObject = JsMessenger.createEvent("ad.close");
                jsonObject.put("adType", "video");
                jsonObject.put("sceneName", scene != null ? scene.getN() : "");
                MitaVioAdapter.sendJson(MitaVioAdapter.this, JsMessenger.serialize(jsonObject));
                String params = AppUtils.joinWithUnderscore("video", scene != null ? scene.getN() : "");
                AdEventCallback callback = MitaVioAdapter.this.callback;
                if (callback != null) {
                    callback.onEvent("ad_closed", params);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public void onRewardedVideoAdStarted(Scene scene) {
            try {
                // ad.started and ad_started are only produced for rewarded video.
                JSONObject jsonObject = JsMessenger.createEvent("ad.started");
                jsonObject.put("adType", "video");
                jsonObject.put("sceneName", scene != null ? scene.getN() : "");
                MitaVioAdapter.sendJson(MitaVioAdapter.this, JsMessenger.serialize(jsonObject));
                String params = AppUtils.joinWithUnderscore("video", scene != null ? scene.getN() : "");
                AdEventCallback callback = MitaVioAdapter.this.callback;
                if (callback != null) {
                    callback.onEvent("ad_started", params);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public void onRewardedVideoAdClicked(Scene scene) {
            try {
                // A click is forwarded with adType video, so the receiver tells it apart from an
                // interstitial click only by that field.
                JSONObject jsonObject = JsMessenger.createEvent("ad.click");
                jsonObject.put("adType", "video");
                jsonObject.put("sceneName", scene != null ? scene.getN() : "");
                MitaVioAdapter.sendJson(MitaVioAdapter.this, JsMessenger.serialize(jsonObject));
                String params = AppUtils.joinWithUnderscore("video", scene != null ? scene.getN() : "");
                AdEventCallback callback = MitaVioAdapter.this.callback;
                if (callback != null) {
                    callback.onEvent("ad_click", params);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public void onRewardedVideoAdRewarded(Scene scene) {
            try {
                // Only the scene value is forwarded; the event carries no reward amount or item.
                JSONObject jsonObject = JsMessenger.createEvent("ad.rewarded");
                jsonObject.put("adType", "video");
                jsonObject.put("sceneName", scene != null ? scene.getN() : "");
                MitaVioAdapter.sendJson(MitaVioAdapter.this, JsMessenger.serialize(jsonObject));
                String params = AppUtils.joinWithUnderscore("video", scene != null ? scene.getN() : "");
                AdEventCallback callback = MitaVioAdapter.this.callback;
                if (callback != null) {
                    callback.onEvent("ad_rewarded", params);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean b) {
            try {
                // The flag b goes into ready and into the ad_ready params, the same shape the
                // interstitial availability handler sends.
                JSONObject jsonObject = JsMessenger.createEvent("ad.availabilityChanged");
                jsonObject.put("adType", "video");
                jsonObject.put("ready", b);
                MitaVioAdapter.sendJson(MitaVioAdapter.this, JsMessenger.serialize(jsonObject));
                String params = AppUtils.joinWithBoolean("video", b);
                AdEventCallback callback = MitaVioAdapter.this.callback;
                if (callback != null) {
                    callback.onEvent("ad_ready", params);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(Scene scene, com.mitavio.sdk.utils.error.Error error) {
            try {
                // A null error gives code -1 and msg "". The message is fetched again for the
                // params, so the JSON and the flat event both carry it.
                JSONObject jsonObject = JsMessenger.createEvent("ad.showFailed");
                jsonObject.put("adType", "video");
                jsonObject.put("sceneName", scene != null ? scene.getN() : "");
                jsonObject.put("code", error != null ? error.getErrorCode() : -1);
                jsonObject.put("msg", error != null ? error.getErrorMessage() : "");
                MitaVioAdapter.sendJson(MitaVioAdapter.this, JsMessenger.serialize(jsonObject));
                String params = AppUtils.joinThreeWithUnderscore("video", scene != null ? scene.getN() : "", error != null ? error.getErrorMessage() : "");
                AdEventCallback callback = MitaVioAdapter.this.callback;
                if (callback != null) {
                    callback.onEvent("ad_show_fail", params);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }


    }

}
