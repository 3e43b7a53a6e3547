/*
 * Callback contract that WeakMessageHandler forwards each received Message to.
 */
package app.timing;

import android.os.Message;

public interface MessageListener {
    void handlerMessage(Message msg);
}
