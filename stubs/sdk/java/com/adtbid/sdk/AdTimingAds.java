// Stand-in for the AdTiming SDK (com.adtbid.sdk), which no registry serves: init succeeds on the main looper.
package com.adtbid.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adtbid.sdk.offerwall.AdTimingOfferWall;

public class AdTimingAds {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile boolean init;
    private static String userId;

    public static void setUserId(String id) {
        userId = id;
    }

    public static boolean isInit() {
        return init;
    }

    /** Reports success after init, then tells the offerwall listeners that their placements are ready. */
    public static void init(Context context, String appKey, InitCallback callback) {
        mainHandler.post(() -> {
            init = true;
            if (callback != null) {
                callback.onSuccess();
            }
            AdTimingOfferWall.onSdkInit();
        });
    }
}
