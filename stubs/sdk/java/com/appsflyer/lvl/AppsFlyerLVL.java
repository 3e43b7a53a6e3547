// Stand-in for AppsFlyer's licence-check module (com.appsflyer:lvl), which no registry serves: the
// AppsFlyer SDK links against it; there is no licence service here, so every check fails.
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception error);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("no licence service"));
    }
}
