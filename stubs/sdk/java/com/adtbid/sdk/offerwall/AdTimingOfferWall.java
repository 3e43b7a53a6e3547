// Stand-in for the AdTiming SDK (com.adtbid.sdk), which no registry serves: ready after init, show opens then closes.
package com.adtbid.sdk.offerwall;

import android.os.Handler;
import android.os.Looper;

import com.adtbid.sdk.AdTimingAds;
import com.adtbid.sdk.utils.error.AdTimingError;

import java.util.HashMap;
import java.util.Map;

public class AdTimingOfferWall {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, OfferWallListener> listeners = new HashMap<>();

    public static void setAdListener(String placementId, OfferWallListener listener) {
        listeners.put(placementId, listener);
    }

    public static boolean isReady(String placementId) {
        return AdTimingAds.isInit();
    }

    /** The offerwall opens and is closed again; no offer is completed, so nothing is rewarded. */
    public static void showAd(String placementId) {
        mainHandler.post(() -> {
            OfferWallListener listener = listeners.get(placementId);
            if (listener == null) {
                return;
            }
            if (!AdTimingAds.isInit()) {
                listener.onOfferWallShowFailed(placementId,
                        new AdTimingError(AdTimingError.CODE_NOT_READY, "offerwall is not ready"));
                return;
            }
            listener.onOfferWallShowed(placementId);
            listener.onOfferWallClosed(placementId);
        });
    }

    /** Called by AdTimingAds once init is done. */
    public static void onSdkInit() {
        for (Map.Entry<String, OfferWallListener> entry : listeners.entrySet()) {
            entry.getValue().onOfferWallAvailable(entry.getKey(), true);
        }
    }
}
