// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: init succeeds, the offerwall is AdjoeActivity.
package io.adjoe.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Adjoe {

    static final String TAG = "Adjoe";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;
    static AdjoeOfferwallListener offerwallListener;
    /** Asks the server not to cut the campaign list off. */
    public static boolean b;

    /** The kinds of campaign the app shows. */
    public enum CampaignType { OFFERWALL }

    public static class Options {

        public String userId;
        public String applicationProcessName;
        public CampaignType b;
        public AdjoeUserProfile d;
        public AdjoeParams e;

        public Options setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Options setApplicationProcessName(String applicationProcessName) {
            this.applicationProcessName = applicationProcessName;
            return this;
        }

        public Options setParams(AdjoeParams params) {
            this.e = params;
            return this;
        }
    }

    public static int getVersion() {
        return 1;
    }

    public static String getVersionName() {
        return "1.0.0";
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Reports the end of init on the main looper; from then on the offerwall can be shown. */
    public static void init(Context context, String sdkHash, Options options, AdjoeInitialisationListener listener) {
        mainHandler.post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onInitialisationFinished();
            }
        });
    }

    public static void setOfferwallListener(AdjoeOfferwallListener listener) {
        offerwallListener = listener;
    }

    public static void removeOfferwallListener() {
        offerwallListener = null;
    }

    public static boolean canShowOfferwall(Context context) {
        return initialized;
    }

    /** Records a user event (such as 14 before the offerwall opens). */
    public static void sendUserEvent(Context context, int event, String value, AdjoeParams params)
            throws AdjoeNotInitializedException {
        if (!initialized) {
            throw new AdjoeNotInitializedException("adjoe is not initialized");
        }
        Log.d(TAG, "user event " + event);
    }

    /** The intent that opens the offerwall screen. */
    public static Intent getOfferwallIntent(Context context, AdjoeParams params) throws AdjoeException {
        if (!initialized) {
            throw new AdjoeNotInitializedException("adjoe is not initialized");
        }
        Intent intent = new Intent(context, AdjoeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
