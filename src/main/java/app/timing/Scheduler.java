package app.timing;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's background threads, for work now (execute) or after a delay (schedule).
 */
public class Scheduler {
    public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
}
