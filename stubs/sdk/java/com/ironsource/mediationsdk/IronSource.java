// Stand-in for IronSource's offerwall API (com.ironsource.*), which no registry serves: init, ready after init, show opens then closes.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import java.util.Arrays;

public class IronSource {

    public enum AD_UNIT { OFFERWALL }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static OfferwallListener offerwallListener;
    private static boolean offerwallInitialized;
    private static String userId;

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static void removeOfferwallListener() {
        offerwallListener = null;
    }

    /** Initializes the given units; the offerwall reports itself available once init is done. */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        if (!Arrays.asList(adUnits).contains(AD_UNIT.OFFERWALL)) {
            return;
        }
        mainHandler.post(() -> {
            offerwallInitialized = true;
            OfferwallListener listener = offerwallListener;
            if (listener != null) {
                listener.onOfferwallAvailable(true);
            }
        });
    }

    public static boolean isOfferwallAvailable() {
        return offerwallInitialized;
    }

    public static void showOfferwall() {
        showOfferwall(null);
    }

    /** The offerwall opens and is closed again; no offer is completed, so nothing is credited. */
    public static void showOfferwall(String placementName) {
        mainHandler.post(() -> {
            OfferwallListener listener = offerwallListener;
            if (listener == null) {
                return;
            }
            if (!offerwallInitialized) {
                listener.onOfferwallShowFailed(new IronSourceError(IronSourceError.ERROR_NOT_AVAILABLE,
                        "offerwall is not available"));
                return;
            }
            listener.onOfferwallOpened();
            listener.onOfferwallClosed();
        });
    }

    /** Nothing is shown over the activity, so there is no ad view to resume or pause. */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
