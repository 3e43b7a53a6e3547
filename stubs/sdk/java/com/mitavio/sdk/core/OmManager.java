// Stand-in for the MitaVio mediation SDK, which no registry serves: the SDK's core: init callbacks and ad listeners.
package com.mitavio.sdk.core;

import ads.om.sdk.ad.OmAd;
import app.mitavio.OmEvent;
import app.mitavio.interstitial.OmInterstitialListener;
import app.mitavio.video.OmRewardedVideoListener;

import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;

public class OmManager {

    /** Callbacks waiting for the end of init; each hears the result once. */
    public static final ConcurrentLinkedQueue<OmEvent> initCallbacks = new ConcurrentLinkedQueue<>();

    private static final OmManager instance = new OmManager();

    public final Set<OmInterstitialListener> interstitialListeners = new CopyOnWriteArraySet<>();
    public final Set<OmRewardedVideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private final OmAd interstitialAd = new OmAd();

    public static OmManager getInstance() {
        return instance;
    }

    public void addInterstitialListener(OmInterstitialListener listener) {
        interstitialListeners.add(listener);
    }

    public void addRewardedVideoListener(OmRewardedVideoListener listener) {
        videoListeners.add(listener);
    }

    public OmAd getInterstitialAd() {
        return interstitialAd;
    }

    public boolean isInitialized() {
        return InitController.initDone.get();
    }
}
