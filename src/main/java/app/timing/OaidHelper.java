/*
 * Requests a device identifier through MdidSdkHelper and hands it to the DeviceIdCallback inside a
 * DeviceIdCallbackAdapter, passing an empty string on any failure. The value comes either from
 * OaidIdListener.onResult or, in the delay case, from a timeout task two seconds later. The shared
 * completed flag lets only the first of the two deliver. Every OaidCallback passed in is cast to
 * DeviceIdCallbackAdapter, so callers must pass that type.
 */
package app.timing;

import android.content.Context;

import app.init.DeviceIdCallback;
import app.init.DeviceIdCallbackAdapter;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Oaid Helper
 */
public class OaidHelper {

    public interface OaidCallback {

    }

    public static class OaidIdListener implements IIdentifierListener {
        public OaidCallback callback;

        public OaidIdListener(OaidCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(boolean supported, String oaid) {
            // After the timeout task has delivered, a late result is dropped.
            if (completed.getAndSet(true)) {
                return;
            }
            DeviceIdCallback cb = ((DeviceIdCallbackAdapter) callback).callback;
            if (cb != null) {
                // An unsupported result or a null id is delivered as an empty string.
                cb.onDeviceId(supported && oaid != null ? oaid : "");
            }
        }
    }

    public static class OaidTimeoutTask implements Runnable {
        public OaidCallback callback;

        public OaidTimeoutTask(OaidCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // getAndSet marks the request finished. If onResult already delivered, the timeout
            // does nothing.
            if (callback == null || completed.getAndSet(true)) {
                return;
            }

            Logger.logInfoWithTag(OaidHelper.class.getSimpleName(), "getOaid timeout");
            DeviceIdCallbackAdapter adapter = (DeviceIdCallbackAdapter) callback;
            DeviceIdCallback cb = adapter.callback;
            if (cb != null) {
                cb.onDeviceId("");
            }
        }
    }

    /**
     * Static, so all requests share one completion flag, and a new request resets it even if an
     * earlier one is still pending.
     */
    public static AtomicBoolean completed = new AtomicBoolean(false);
    public static void requestOaid(Context context, OaidCallback callback) {
        // Clears the flag left by the previous request so that this request's first result can be
        // delivered.
        if (completed.get()) {
            completed.set(false);
        }
        try {
            // Without the library on the classpath, the caller gets an empty id at once and the
            // request is marked done.
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        } catch (ClassNotFoundException e) {
            Logger.logInfoWithTag(OaidHelper.class.getSimpleName(),
                    new StringBuilder("getOaid failed, exception: ").append(e.toString()).toString());

            DeviceIdCallbackAdapter adapter = (DeviceIdCallbackAdapter) callback;
            DeviceIdCallback cb = adapter.callback;
            if (cb != null) {
                cb.onDeviceId("");
            }
            completed.set(true);
            return;
        }

        try {
            JLibrary.InitEntry(context);
            int errCode = MdidSdkHelper.InitSdk(context, true, new OaidIdListener(callback));

            // Only 1008614 schedules the timeout. The four grouped codes deliver an empty id
            // immediately. Any other code does nothing here and leaves delivery to the listener
            // alone.
            switch (errCode) {
                case 1008614:
                    Logger.logInfoWithTag(OaidHelper.class.getSimpleName(), "getOaid delay");
                    // If the listener has not delivered within 2 seconds, this task delivers an
                    // empty id.
                    Scheduler.executor.schedule(new OaidTimeoutTask(callback), 2L, TimeUnit.SECONDS);
                    break;
                case 1008615:
                case 1008611:
                case 1008612:
                case 1008613:
                    Logger.logInfoWithTag(OaidHelper.class.getSimpleName(), "getOaid error : " + errCode);

                    DeviceIdCallbackAdapter adapter = (DeviceIdCallbackAdapter) callback;
                    DeviceIdCallback cb = adapter.callback;
                    if (cb != null) {
                        cb.onDeviceId("");
                    }
                    completed.set(true);
            }
        } catch (Exception e) {
            DeviceIdCallbackAdapter adapter = (DeviceIdCallbackAdapter) callback;
            DeviceIdCallback cb = adapter.callback;
            if (cb != null) {
                cb.onDeviceId("");
            }
            completed.set(true);
        }
    }

}
