/*
 * Handler bound to the given Looper that forwards each message to a MessageListener held only
 * through a weak reference, so the handler does not keep the listener reachable. Once the listener
 * is collected, incoming messages are dropped without notice.
 */
package app.timing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handles message plumbing for the TalriNixSDK.
 */
public class WeakMessageHandler extends Handler {
    public WeakReference<MessageListener> listener;

    public WeakMessageHandler(MessageListener listener, Looper looper) {
        super(looper);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        if (listener != null) {
            MessageListener ml = listener.get();
            if (ml != null) {
                ml.handlerMessage(msg);
            }
        }
    }
}
