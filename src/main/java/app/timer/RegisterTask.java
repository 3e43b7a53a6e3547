package app.timer;

import app.event.bus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Starts the manager's timer for the period unless it runs already.
 */
public class RegisterTask implements Runnable {
    public final TimerManager manager;
    public final int period;

    public RegisterTask(TimerManager manager, int period) {
        this.manager = manager;
        this.period = period;
    }

    @Override
    public void run() {
        if (manager.timers.containsKey(period)) {
            return;
        }
        Timer timer = new Timer("HN_Timer_" + period, true);
        manager.timers.put(period, timer);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.dispatchEvent("HN_Timer", period);
            }
        }, period, period);
    }
}
