/*
 * Process-wide static state for the SDK: the init and ad state, the app's init listener, a weak
 * reference to the current activity, an initialized flag and the current AdPosition.
 * SdkInitListener and ShowStateListener write initState as their callbacks arrive.
 */
package ads.talrinix.sdk;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class BTSdkManager {

    public static final String TAG = "h";

    public static AtomicReference<SdkState> initState = new AtomicReference<>(SdkState.NA);

    public static InitCallback2 listener;

    public static WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static AtomicBoolean initialized = new AtomicBoolean(false);

    public static AdPosition position;

    public enum SdkState {
        NA,
        ACTIVITY_INVALID,
        CONF_INIT_SUCCESS,
        INIT_SUCCESS,
        INIT_FAILED,
        LOAD_SUCCESS,
        LOAD_FAILED,
        SHOW_SUCCESS,
        SHOW_FAILED,
        CLOSED
    }

    /**
     * Returns at once, because each call starts a new thread to run InitRunnable.
     */
    public static void initAsync(Context context) {
        new Thread(new InitRunnable(context)).start();
    }
}
