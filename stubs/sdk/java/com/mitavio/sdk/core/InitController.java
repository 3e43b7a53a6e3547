// Stand-in for the MitaVio mediation SDK, which no registry serves: init state; init succeeds on the main looper and the ads are then ready.
package com.mitavio.sdk.core;

import android.os.Handler;
import android.os.Looper;

import app.mitavio.OmEvent;
import app.mitavio.interstitial.OmInterstitialListener;
import app.mitavio.video.OmRewardedVideoListener;

import com.mitavio.sdk.InitConfiguration;
import com.mitavio.sdk.utils.DeveloperLog;
import com.mitavio.sdk.utils.error.Error;

import java.util.concurrent.atomic.AtomicBoolean;

public class InitController {

    public static final AtomicBoolean initDone = new AtomicBoolean(false);
    public static final AtomicBoolean initRunning = new AtomicBoolean(false);
    public static volatile long initStartTime;
    public static volatile OmManager manager;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Ends a failed init: every waiting callback hears the error. */
    public static void onInitFailed(Error error) {
        initRunning.set(false);
        mainHandler.post(() -> {
            OmEvent callback;
            while ((callback = OmManager.initCallbacks.poll()) != null) {
                callback.onError(error);
            }
        });
    }

    /** The init work, run by WorkExecutor once initRunning, initStartTime and manager are set. */
    public static class InitWorker implements Runnable {

        private final InitConfiguration configuration;

        public InitWorker(InitConfiguration configuration) {
            this.configuration = configuration;
        }

        @Override
        public void run() {
            DeveloperLog.LogD("init " + configuration.getAppKey() + " (" + configuration.getHost() + ") done in "
                    + (System.currentTimeMillis() - initStartTime) + " ms");
            mainHandler.post(() -> {
                initDone.set(true);
                initRunning.set(false);
                OmEvent callback;
                while ((callback = OmManager.initCallbacks.poll()) != null) {
                    callback.onSuccess();
                }
                for (OmInterstitialListener listener : manager.interstitialListeners) {
                    listener.onInterstitialAdAvailabilityChanged(true);
                }
                for (OmRewardedVideoListener listener : manager.videoListeners) {
                    listener.onRewardedVideoAvailabilityChanged(true);
                }
            });
        }
    }
}
