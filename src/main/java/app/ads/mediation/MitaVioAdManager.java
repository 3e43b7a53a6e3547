/*
 * Each SDK callback becomes a sendEvent report, with a null scene reported as an empty scene name
 * and a null error as code -1 and an empty message. The constructor creates one
 * InterstitialCallback and one RewardedVideoCallback; because they are inner classes, they read
 * the listener field at each event. Interstitial handlers never touch listener. Rewarded handlers
 * cast it to OWRewardVideoProc and call reportStatus with a per-event code, and the rewarded and
 * closed handlers share its stopRequested flag so that the reward is granted on close.
 */
package app.ads.mediation;

import app.messaging.util.AppUtils;
import app.offerwall.proc.OWRewardVideoProc;
import app.mitavio.interstitial.OmInterstitialListener;
import app.mitavio.video.OmRewardedVideoListener;
import app.report.ReportHelper;
import app.strings.StringRes;
import app.timing.CallerInfo;
import app.timing.JsMessenger;
import app.util2.AndroidUtil;

import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;

import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.bean.RewardVideoState;

/**
 * Reports MitaVio interstitial and rewarded-video events. It also moves the rewarded-video
 * listener through reportStatus codes and the reward handover.
 */
public class MitaVioAdManager {

    public final static String LOG_TAG = MitaVioAdManager.class.getSimpleName();

    /**
     * MitaVioInitCallback writes this. It stays false until init succeeds and goes back to
     * false on an init error.
     */
    public boolean ready = false;

    /**
     * When non-null it must be an OWRewardVideoProc, since the rewarded handlers cast it. With
     * null, the status codes, logs, toast and reward grant are skipped, but every report is still
     * sent.
     */
    public RewardVideoListener listener;

    /**
     * Callbacks are created once here. Replacing listener afterwards redirects both of them, since
     * they read it at each event rather than copying it.
     */
    public MitaVioAdManager(RewardVideoListener listener) {
        this.listener = listener;

        this.interstitialCallback = new InterstitialCallback();
        this.rewardedCallback = new RewardedVideoCallback();
    }

    /**
     * Builds {"event": event, "tid": "sdk", "data": {"remarks": remarks}} and dispatches it; any
     * exception is caught and passed to reportError with the caller's file and method.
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
     * Created once by the constructor.
     */
    public InterstitialCallback interstitialCallback;
    /**
     * Reporting only: no handler reads listener, so interstitial events never alter the
     * reward-video status or the reward flag.
     */
    private class InterstitialCallback implements OmInterstitialListener {
                @Override
                public void onInterstitialAdAvailabilityChanged(boolean isReady) {

                    try {
                        final JSONObject json = JsMessenger.createEvent("ad.availabilityChanged");
                        json.put("adType", "interstitial");
                        json.put("ready", isReady);

                        sendEvent("ad_ready", AppUtils.joinWithBoolean("interstitial", isReady));
                    }
                    catch (Exception exception) {
                        ReportHelper.reportError(null, exception.toString(),
                                CallerInfo.getCallerFileName(),
                                CallerInfo.getCallerMethodName());
                    }
                }

                @Override
                public void onInterstitialAdShowed(Scene scene) {
                    try {
                        final JSONObject json = JsMessenger.createEvent("ad.show");
                        json.put("adType", "interstitial");
                        json.put("sceneName", (scene != null) ? scene.getN() : "");

                        sendEvent("ad_show", AppUtils.joinWithUnderscore("interstitial", (scene != null) ? scene.getN(): ""));
                    } catch (Exception exception) {
                        ReportHelper.reportError(null, exception.toString(),
                                CallerInfo.getCallerFileName(),
                                CallerInfo.getCallerMethodName());
                    }
                }

                @Override
                public void onInterstitialAdShowFailed(Scene scene, Error error) {
                    try {
                        final JSONObject json = JsMessenger.createEvent("ad.showFailed");
                        json.put("adType", "interstitial");
                        json.put("sceneName", (scene != null) ? scene.getN() : "");
                        json.put("code", (error != null) ? error.getErrorCode() : -1);
                        json.put("msg", (error != null) ? error.getErrorMessage() : "");

                        sendEvent("ad_show_fail", AppUtils.joinThreeWithUnderscore("interstitial", (scene != null) ? scene.getN() : "", (error != null) ? error.getErrorMessage() : ""));
                    }
                    catch (Exception exception) {
                        ReportHelper.reportError(null,
                                exception.toString(),
                                CallerInfo.getCallerFileName(),
                                CallerInfo.getCallerMethodName());
                    }
                }

                @Override
                public void onInterstitialAdClicked(Scene scene) {
                    try {
                        final JSONObject json = JsMessenger.createEvent("ad.click");
                        json.put("adType", "interstitial");
                        json.put("sceneName", (scene != null) ? scene.getN() : "");

                        sendEvent("ad_click", AppUtils.joinWithUnderscore("interstitial", (scene != null) ? scene.getN() : ""));
                    }
                    catch (Exception exception) {
                        ReportHelper.reportError(null, exception.toString(),
                                CallerInfo.getCallerFileName(),
                                CallerInfo.getCallerMethodName());
                    }
                }

                @Override
                public void onInterstitialAdClosed(Scene scene) {
                    try {
                        final JSONObject json = JsMessenger.createEvent("ad.close");
                        json.put("adType", "interstitial");
                        json.put("sceneName", (scene != null) ? scene.getN() : "");

                        sendEvent("ad_closed", AppUtils.joinWithUnderscore("interstitial", (scene != null) ? scene.getN() : ""));
                    }
                    catch (Exception exception) {
                        ReportHelper.reportError(null, exception.toString(),
                                CallerInfo.getCallerFileName(),
                                CallerInfo.getCallerMethodName());
                    }
                }
            }


    /**
     * Created once in the constructor, like interstitialCallback.
     */
    public RewardedVideoCallback rewardedCallback;
    /**
     * Status codes sent to the listener per event: started 1, show failed 2, closed 3, clicked 4,
     * rewarded 5. Availability, shown and ended send no status. Every status call runs before the
     * report is built.
     */
    public class RewardedVideoCallback implements OmRewardedVideoListener {

                @Override
                public void onRewardedVideoAvailabilityChanged(boolean isReady) {

                    try {
                        RewardVideoListener eventListener = listener;

                        if (eventListener != null) {
                            OWRewardVideoProc rewardVideoProc = (OWRewardVideoProc) eventListener;
                            OWRewardVideoProc.log("onADSReady onADSReady onADSReady " + isReady);
                        }

                        final JSONObject json = JsMessenger.createEvent("ad.availabilityChanged");
                        json.put("adType", "video");
                        json.put("ready", isReady);

                        // Remarks come from joinWithBoolean with the ad type "video" and the
                        // readiness flag.
                        sendEvent("ad_ready", AppUtils.joinWithBoolean("video", isReady));
                    }
                    catch (Exception exception) {
                        ReportHelper.reportError(null, exception.toString(),
                                CallerInfo.getCallerFileName(),
                                CallerInfo.getCallerMethodName());
                    }
                }

                @Override
                public void onRewardedVideoAdShowed(Scene scene) {
                    try {
                        final JSONObject json = JsMessenger.createEvent("ad.show");
                        json.put("adType", "video");
                        json.put("sceneName", (scene != null) ? scene.getN() : "");

                        sendEvent("ad_show", AppUtils.joinWithUnderscore("video", (scene != null) ? scene.getN() : ""));
                    } catch (Exception exception) {
                           ReportHelper.reportError(null, exception.toString(),
                                   CallerInfo.getCallerFileName(),
                                   CallerInfo.getCallerMethodName());
                    }
                }

                @Override
                public void onRewardedVideoAdStarted(Scene scene) {
                    try {
                        RewardVideoListener eventListener = listener;

                        if (eventListener != null) {
                            OWRewardVideoProc rewardVideoProc = (OWRewardVideoProc) eventListener;
                            OWRewardVideoProc.log("onADSOpen onADSOpen onADSOpen");
                            rewardVideoProc.reportStatus(1);
                        }

                        final JSONObject json = JsMessenger.createEvent("ad.started");
                        json.put("adType", "video");
                        json.put("sceneName", (scene != null) ? scene.getN() : "");

                        // Reported as "ad_started", an event separate from "ad_show".
                        sendEvent("ad_started", AppUtils.joinWithUnderscore("video", (scene != null) ? scene.getN() : ""));
                    } catch (Exception exception) {
                        ReportHelper.reportError(null, exception.toString(),
                                CallerInfo.getCallerFileName(),
                                CallerInfo.getCallerMethodName());
                    }
                }

                @Override
                public void onRewardedVideoAdEnded(Scene scene) {
                    try {
                        final JSONObject json = JsMessenger.createEvent("ad.ended");
                        json.put("adType", "video");
                        json.put("sceneName", (scene != null) ? scene.getN() : "");

                        sendEvent("ad_ended", AppUtils.joinWithUnderscore("video", (scene != null) ? scene.getN() : ""));
                    }
                    catch (Exception exception) {
                        ReportHelper.reportError(null, exception.toString(),
                                CallerInfo.getCallerFileName(),
                                CallerInfo.getCallerMethodName());
                    }
                }

                @Override
                public void onRewardedVideoAdShowFailed(Scene scene, Error error) {
                    try {
                        RewardVideoListener eventListener = listener;
                        if (eventListener != null) {
                            OWRewardVideoProc rewardVideoProc = (OWRewardVideoProc) eventListener;
                            OWRewardVideoProc.log("onADSOpenFail onADSOpenFail onADSOpenFail");
                            rewardVideoProc.reportStatus(2);

                            String msg = StringRes.translate("Load failed,please try again later!");
                            OWRewardVideoProc.log(msg);
                            AndroidUtil.showToast(msg);
                        }

                        final JSONObject json = JsMessenger.createEvent("ad.showFailed");
                        json.put("adType", "video");
                        json.put("sceneName", (scene != null) ? scene.getN() : "");
                        // When error is null the defaults are -1 and "", as in the interstitial
                        // handler.
                        json.put("code", (error != null) ? error.getErrorCode() : -1);
                        json.put("msg", (error != null ) ? error.getErrorMessage() : "");

                        sendEvent("ad_show_fail", AppUtils.joinThreeWithUnderscore("video", (scene != null) ? scene.getN() : "", (error != null) ? error.getErrorMessage() : ""));
                    }
                    catch (Exception exception) {
                        ReportHelper.reportError(null, exception.toString(),
                                CallerInfo.getCallerFileName(),
                                CallerInfo.getCallerMethodName());
                    }
                }

                @Override
                public void onRewardedVideoAdClicked(Scene scene) {
                    try {
                        RewardVideoListener eventListener = listener;
                        if (eventListener != null) {
                            ((OWRewardVideoProc) eventListener).reportStatus(4);
                        }

                        final JSONObject json = JsMessenger.createEvent("ad.click");
                        json.put("adType", "video");
                        json.put("sceneName", (scene != null) ? scene.getN() : "");

                        sendEvent("ad_click", AppUtils.joinWithUnderscore("video", (scene != null) ? scene.getN() : ""));
                    }
                    catch (Exception exception) {
                        ReportHelper.reportError(null, exception.toString(),
                                CallerInfo.getCallerFileName(),
                                CallerInfo.getCallerMethodName());
                    }
                }

                @Override
                public void onRewardedVideoAdRewarded(Scene scene) {
                    RewardVideoListener eventListener = listener;
                    if(eventListener != null) {
                        // Read only for the log line with its clickId and trackingURL.
                        OWTask currentTask = RewardVideoState.INSTANCE().getTask();

                        OWRewardVideoProc owRewardVideoProc = ((OWRewardVideoProc)eventListener);
                        // If this call throws, stopRequested stays unset and the following close
                        // grants nothing.
                        owRewardVideoProc.reportStatus(5);

                        OWRewardVideoProc.log("onADSReaward onADSReaward onADSReaward");
                        OWRewardVideoProc.log("rvtest reward clickId:" + currentTask.clickId + " trackUrl:" + currentTask.trackingURL);

                        // the reward is handed out when the ad is closed
                        owRewardVideoProc.stopRequested = true;                    }

                    try {
                        final JSONObject json = JsMessenger.createEvent("ad.rewarded");
                        json.put("adType", "video");
                        json.put("sceneName", (scene != null) ? scene.getN() : "");

                        // Reported even when no listener is set, since this try does not depend on
                        // the block above.
                        sendEvent("ad_rewarded", AppUtils.joinWithUnderscore("video", (scene != null) ? scene.getN(): ""));
                    }
                    catch (Exception exception) {
                        ReportHelper.reportError(null, exception.toString(),
                                CallerInfo.getCallerFileName(),
                                CallerInfo.getCallerMethodName());
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(Scene scene) {
                    try {
                        RewardVideoListener eventListener = listener;
                        if (eventListener != null) {
                            OWRewardVideoProc rewardVideoProc = (OWRewardVideoProc) eventListener;
                            OWRewardVideoProc.log("onADSClosed onADSClosed onADSClosed");
                            rewardVideoProc.reportStatus(3);
                            // grant a reward earned while the ad was showing
                            if (rewardVideoProc.stopRequested) {
                                // Cleared before the grant steps, so if one of them throws, a
                                // later close does not repeat the grant.
                                rewardVideoProc.stopRequested = false;
                                // The task state and the reward timestamp are updated before
                                // startTimer runs.
                                RewardVideoState.INSTANCE().setState(OWTask.OWStage.State.get, true);
                                RewardVideoState.INSTANCE().updateTsRVReward();
                                rewardVideoProc.startTimer();
                            }
                        }

                        // The close report is sent whether or not a reward was granted.
                        final JSONObject json = JsMessenger.createEvent("ad.close");
                        json.put("adType", "video");
                        json.put("sceneName", (scene != null) ? scene.getN() : "");

                        sendEvent("ad_closed", AppUtils.joinWithUnderscore("video", (scene != null) ? scene.getN() : ""));
                    } catch (Exception exception) {
                        ReportHelper.reportError(null, exception.toString(),
                                CallerInfo.getCallerFileName(),
                                CallerInfo.getCallerMethodName());
                    }
                }
}
}
