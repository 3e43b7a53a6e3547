/*
 * Drives the countdown shown while a rewarded-video task runs, and the server polling that detects
 * the credit. startTimer creates one Timer, guarded by the instance lock, that asks
 * RewardVideoState for the remaining seconds every 300 ms. While time remains it refreshes the
 * TimerListener; at zero it cancels itself, clears the requester's requesting flag and resets the
 * task state. startTimer also starts the poll loop in RewardRequester, which sends the current
 * task's bundle id and offer id to the offer-list API. MonitorCallback handles each reply and
 * calls requestTask again until the video count changes.
 */
package app.offerwall.proc;

import app.analytics.AnalyticsSdk;
import android.text.TextUtils;

import app.ads.mediation.RewardVideoListener;
import app.api.request.ApiRequests;
import app.config.model.ConfigData;
import lib.timing.sdk.util.store.KeyValueStore;
import app.util2.AndroidUtil;


import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.bean.RewardVideoState;

public class OWRewardVideoProc implements RewardVideoListener {

    public static OWRewardVideoProc instance;

    public static void log(String msg) {
        // A message made only of digits is logged as empty text after the prefix.
        msg = TextUtils.isDigitsOnly(msg) ? "" : msg;
        AndroidUtil.logLong("OWRewardVideoProc " + msg, false);
    }

    public boolean timerStarted = false;
    public boolean stopRequested = false;
    public Timer timer;

    public synchronized void startTimer() {
        log("startTimer");
        OWTask currentTask = RewardVideoState.INSTANCE().getTask();
        // A second call while a timer exists only refreshes the listener, so at most one countdown
        // and one poll loop run at a time.
        if (timer != null) {
            if (timerListener != null) {
                timerListener.refresh();
            }
            log("startTimer but timer is already exist");
            return;
        } else {
            timer = new Timer();
        }

        final long periodMillis = 300;
        final OWRewardVideoProc.RewardRequester rewardRequester2 = rewardRequester;
        final RewardRequester.RequestCallback rewardCallback = new RewardRequester.RequestCallback() {

        };

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                RewardVideoState state = RewardVideoState.INSTANCE();
                long bgCountDown = state.getRemainingSeconds();
                if (bgCountDown > 0) {
                    if (timerListener != null) {
                        timerListener.refresh();
                    }
                } else {
                    log("stopTimer");
                    // The tick runs on the Timer thread, so stopping takes the same lock as
                    // startTimer; the null check keeps a second tick that already passed the zero
                    // test from cancelling again.
                    synchronized (OWRewardVideoProc.this) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                            // Clearing requesting makes the next requestTask call return at once,
                            // which ends the MonitorCallback retry loop.
                            rewardRequester.requesting = false;
                            log("do stopTimer");
                            if (timerListener != null) {
                                timerListener.refresh();
                            }
                        }
                    }
                    state.setState(OWTask.OWStage.State.get, false);
                }
            }
        };

        try {
            timer.schedule(timerTask, 0, periodMillis);
        } catch (Exception e) {
            e.printStackTrace();
            log(e.toString());
        }
        log("do startTimer");
        if (timerListener != null) {
            timerListener.refresh();
        }
        // requesting must be true before requestTask runs, because requestTask does nothing while
        // it is false.
        if (!rewardRequester2.requesting) {
            rewardRequester2.requesting = true;
            rewardRequester2.requestTask(rewardCallback);
        }
    }

    public interface TimerListener {
        void refresh();
    }

    public TimerListener timerListener;
    public OWRewardVideoProc.RewardRequester rewardRequester = new OWRewardVideoProc.RewardRequester();

    public static class RewardRequester {
        /**
         * Gate for the poll loop: set by startTimer, cleared when the countdown ends or when there
         * is no task; volatile because it is written on the Timer thread and read on the main
         * thread.
         */
        public volatile boolean requesting;

        public final void requestTask(final RequestCallback callback) {
            if (!requesting) {
                return;
            }
            OWTask task = RewardVideoState.INSTANCE().getTask();
            if (task == null) {
                requesting = false;
                AndroidUtil.logLong("OWRewardsVideoProc task is null", false);
                return;
            }
            final String bundleId = task.bundleId;
            String offerId = task.offerId;
            // Captured for each request so MonitorCallback can compare the server's count against
            // it.
            int originalVideos = RewardVideoState.INSTANCE().getVideos();
            ConfigData configData = (ConfigData) KeyValueStore.Holder.INSTANCE.get("Config");
            // Without stored config no request is sent and no retry is scheduled.
            if (configData != null) {
                String appId = configData.info.key;
                ApiRequests api = ApiRequests.getInstance();
                List<String> list2 = Arrays.asList(new String[]{bundleId});
                MonitorCallback monitorCallback = new MonitorCallback(this, bundleId, originalVideos, callback, offerId);
                api.requestOwList(appId, list2, offerId, monitorCallback);
            }
        }

        public interface RequestCallback {

        }
    }

    public static OWRewardVideoProc getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (OWRewardVideoProc.class) {
            if (instance == null) {
                instance = new OWRewardVideoProc();
            }
        }
        return instance;
    }

    public final void reportStatus(final int status) {
        AnalyticsSdk.reportEvent("rewardVideoCallback", "app", null, String.format("status:%d", status));
    }
}
