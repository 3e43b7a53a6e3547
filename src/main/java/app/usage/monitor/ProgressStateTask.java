/*
 * Picks the overlay state for a newly detected app on the main thread: state 0 for counts below 4,
 * otherwise state 1 while the count is under 64.
 */
package app.usage.monitor;

import org.melrador.downloader.activity.insta_rewards.monitor.UsedMonitorService;

public class ProgressStateTask implements Runnable {
    public final UsedMonitorService service;

    public ProgressStateTask(UsedMonitorService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.startTime < 4) {
            service.displayState = 0;
            UsedMonitorService.showOverlay(service);
        } else {
            long time = 64 - service.startTime;
            // At a count of 64 or more nothing is shown and displayState is left as it was.
            if (time <= 0) {
                return;
            }
            service.displayState = 1;
            UsedMonitorService.showOverlay(service);
        }


    }
}
