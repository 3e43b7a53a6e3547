// Stand-in for the MitaVio mediation SDK, which no registry serves: the SDK's log.
package com.mitavio.sdk.utils;

import android.util.Log;

public class DeveloperLog {

    private static final String TAG = "MitaVio";

    /** Logged only while the debug log is on. */
    public static void LogD(String msg) {
        if (AdLog.getSingleton().debug) {
            Log.d(TAG, msg);
        }
    }

    public static void LogE(String msg) {
        Log.e(TAG, msg);
    }
}
