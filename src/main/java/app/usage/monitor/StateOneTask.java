/*
 * Runnable for the main thread that sets the monitor service's overlay to display state 1 and
 * shows it again.
 */
package app.usage.monitor;

import org.melrador.downloader.activity.insta_rewards.monitor.UsedMonitorService;

public class StateOneTask implements Runnable {
    public final UsedMonitorService service;

    public StateOneTask(UsedMonitorService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.displayState = 1;
        UsedMonitorService.showOverlay(service);
    }
}
