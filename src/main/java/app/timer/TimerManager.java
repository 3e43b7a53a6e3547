package app.timer;

import app.util.concurrent.SerialExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Sends "HN_Timer" on the EventBus, what = the period in ms, once every period; each period gets
 * one timer, registered through RegisterTask on queue.
 */
public class TimerManager {
    public static TimerManager instance;

    public SerialExecutor queue = new SerialExecutor();
    public Map<Integer, Timer> timers = new HashMap<>();

    public static synchronized TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }
}
