/*
 * Runnable for the main thread that sets the monitor service's overlay to display state 2 and
 * shows it again.
 */
package app.usage.monitor;

import org.melrador.downloader.activity.insta_rewards.monitor.UsedMonitorService;

public class StateTwoTask implements Runnable {
    public final UsedMonitorService service;

    public StateTwoTask(UsedMonitorService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.displayState = 2;
        UsedMonitorService.showOverlay(service);
    }
}
