/*
 * Receiver for messages forwarded by WeakHandler's handleMessage.
 */
package app.util2;

import android.os.Message;

public interface MessageCallback {
    public void handlerMessage(Message message);
}
