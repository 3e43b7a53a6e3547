/*
 * Writes logcat messages under a fixed tag, or that tag plus ":" plus a caller tag, and only while
 * the static enabled flag is set. Messages longer than 4000 characters go out as successive debug
 * or error lines, and a throwable is attached only to the final piece. The public log* entry
 * points check the flag, but the *Segmented helpers do not, so calling a helper directly logs even
 * when disabled.
 */
package app.timing;

import android.util.Log;

/**
 * Logs TalriNixSDK messages to logcat with a tag of TalriNixSDK
 */
public class Logger {
    /**
     * False by default, so every gated method returns immediately until something sets it to true.
     */
    public static boolean enabled = false; // 设置为true，打开日志输出

    public static void logDebugWithThrowable(String str, Throwable tr) {
        if (!enabled) {
            return;
        }
        // The cast to long does not change the comparison. 4000 is the chunk size used by every
        // method here.
        if ((long) str.length() <= 4000) {
            Log.d("TalriNixSDK", str, tr);
        } else {
            while (str.length() > 4000) {
                String s1 = str.substring(0, 4000);
                str = str.replace(s1, "");
                Log.d("TalriNixSDK", s1);
            }
            Log.d("TalriNixSDK", str, tr);
        }
    }

    public static void logInfo(String str) {
        if (!enabled) {
            return;
        }
        logDebugSegmented("TalriNixSDK", str);
    }

    public static void logError(String str) {
        if (!enabled) {
            return;
        }
        logErrorSegmented("TalriNixSDK", str);
    }

    public static void logErrorWithThrowable(String str, Throwable tr) {
        if (!enabled) {
            return;
        }
        logErrorSegmentedWithThrowable("TalriNixSDK", str, tr);
    }

    public static void logDebugSegmented(String tag, String str) {
        if ((long) str.length() > 4000) {
            // Example: a 9500-character message logs two pieces of 4000, then the remaining 1500
            // after the loop.
            while (str.length() > 4000) {
                String s1 = str.substring(0, 4000);
                str = str.substring(4000);
                Log.d(tag, s1);
            }
        }
        Log.d(tag, str);
    }

    public static void logInfoWithTag(String tag, String str) {
        if (!enabled) {
            return;
        }
        // Tags become "TalriNixSDK:" plus the given tag; logErrorWithTag passes its tag through
        // unprefixed.
        logDebugSegmented("TalriNixSDK:" + tag, str);
    }

    public static void logErrorSegmented(String tag, String str) {
        if ((long) str.length() > 4000) {
            while (str.length() > 4000) {
                String s1 = str.substring(0, 4000);
                str = str.replace(s1, "");
                Log.e(tag, s1);
            }
        }
        Log.e(tag, str);
    }

    public static void logErrorWithTag(String tag, String str) {
        if (!enabled) {
            return;
        }
        logErrorSegmented(tag, str);
    }

    /**
     * Attaching the throwable only to the last piece prints its stack trace once, after all the
     * text.
     */
    public static void logErrorSegmentedWithThrowable(String tag, String str, Throwable tr) {
        if ((long) str.length() <= 4000) {
            Log.e(tag, str, tr);
        } else {
            while (str.length() > 4000) {
                String s1 = str.substring(0, 4000);
                str = str.replace(s1, "");
                Log.e(tag, s1);
            }
            Log.e(tag, str, tr);
        }
    }

    public static void logErrorWithTagAndThrowable(String tag, String str, Throwable tr) {
        if (!enabled) {
            return;
        }
        // Unlike logErrorWithTag, this method prefixes the caller tag before logging.
        logErrorSegmentedWithThrowable("TalriNixSDK:" + tag, str, tr);
    }

}
