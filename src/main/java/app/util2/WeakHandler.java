/*
 * A Handler that forwards messages to a MessageCallback held weakly, so the handler does not keep
 * the callback alive; messages arriving after it is collected are dropped.
 */
package app.util2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    public WeakReference<MessageCallback> target;

    public WeakHandler(MessageCallback callback, Looper targetLooper) {
        super(targetLooper);
        target = new WeakReference<MessageCallback>(callback);
    }

    public void handleMessage(Message msg) {
        if (target != null) {
            MessageCallback callback = target.get();
            if (callback != null) {
                callback.handlerMessage(msg);
            }
        }
    }

}
