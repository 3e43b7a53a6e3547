package app.events;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handlers by event name ("HN_back": the back key, which MainActivity sends to every handler
 * registered for it), and the time of the last back press that armed the exit.
 */
public class HandlerRegistry {
    public static HandlerRegistry instance;

    public Map<String, List<NamedHandler>> handlers = new HashMap<>();

    public interface Listener {
        void handleMessage(String event, Message msg);
    }

    /**
     * Hands each message to its listener on the main thread, with the name it was registered under.
     */
    public static class NamedHandler extends Handler {
        public final String name;
        public final Listener listener;

        public NamedHandler(String name, Listener listener) {
            super(Looper.getMainLooper());
            this.name = name;
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            listener.handleMessage(name, msg);
        }
    }

    public static class Timing {
        // When the "Click again to exit" toast was shown; a back press within 2 s of it exits.
        public static long timestamp;
    }
}
