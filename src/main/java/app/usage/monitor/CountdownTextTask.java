/*
 * Runnable for the main thread that writes a remaining-seconds count, such as 12s, into the
 * monitor service's time label, skipping it while that label is null.
 */
package app.usage.monitor;

import android.widget.TextView;

import org.melrador.downloader.activity.insta_rewards.monitor.UsedMonitorService;

public class CountdownTextTask implements Runnable {
    public final long time;
    public final UsedMonitorService service;

    public CountdownTextTask(UsedMonitorService service, long time) {
        this.time = time;
        this.service = service;
    }

    @Override
    public void run() {
        TextView timeView = service.timeView;
        if (timeView != null) {
            timeView.setText(time + "s");
        }
    }
}
