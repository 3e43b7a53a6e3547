/*
 * Drives the app-usage countdown. On each CountDownTimer tick it starts a background thread that
 * locks the service, reads the last two seconds of usage events and detects which tracked app came
 * to the foreground. Detection loads startTime, targetTime and currentTask from the item keyed by
 * that package and posts the first overlay state. Later ticks advance the count, hide the overlay
 * at 3, show state 1 at 4, and post 64 minus the count to the label. Once the count passes the
 * target by 5, they call requestMonitoring. Overlay and label updates are posted to the main
 * thread.
 */
package app.usage.monitor;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;

import app.rewards.core.home.module.monitor.MonitorItem;
import app.util2.AndroidUtil;

import org.melrador.downloader.activity.insta_rewards.monitor.UsedMonitorService;

public class UsageTimer extends CountDownTimer {
    public final UsedMonitorService service;

    public UsageTimer(UsedMonitorService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Each tick spawns a new thread; locking on the service stops overlapping ticks from
        // updating the counters at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UsedMonitorService monitor = service;
                synchronized (monitor) {
                    // Usage events need API 21; on older devices a tick does nothing.
                    if (Build.VERSION.SDK_INT >= 21) {
                        long currentTimeMillis = System.currentTimeMillis();
                        UsageStatsManager usageStatsManager = (UsageStatsManager) monitor.getSystemService(Context.USAGE_STATS_SERVICE);
                        UsageEvents.Event event = new UsageEvents.Event();
                        // The window covers the last 2 seconds; only the first foreground event
                        // found is acted on, because of the break below.
                        UsageEvents events = usageStatsManager.queryEvents(currentTimeMillis - 2000L, currentTimeMillis);
                        while (events.hasNextEvent()) {
                            events.getNextEvent(event);
                            AndroidUtil.logLong(monitor.tag + ":eventType:" + event.getEventType() + "   pageName:" + event.getPackageName(),
                                    false);
                            // only app-to-foreground events are handled
                            if (event.getEventType() != 1) {
                                continue;
                            }
                            // Acts only when nothing is being monitored or a different package
                            // came forward; the same package reappearing changes nothing.
                            if (!monitor.monitoring || !monitor.currentPackage.equals(event.getPackageName())) {
                                if (monitor.itemsById.containsKey(event.getPackageName())) {
                                    String eventPackage = monitor.currentPackage = event.getPackageName();
                                    // The count resumes from the usage saved for this package, so
                                    // switching away and back continues rather than restarts.
                                    monitor.startTime = monitor.itemsById.get(eventPackage).usedTime;
                                    MonitorItem task = monitor.itemsById.get(monitor.currentPackage);
                                    // Target is the first durations entry, or else the saved
                                    // usedTime.
                                    monitor.targetTime = task.durations.size() > 0 ? task.durations.get(0).longValue() : task.usedTime;
                                    monitor.currentTask = monitor.itemsById.get(monitor.currentPackage);
                                    monitor.monitoring = true;
                                    monitor.hideOverlay(monitor.floatingView);
                                    AndroidUtil.runOnMainThread(new ProgressStateTask(monitor));
                                } else {
                                    // An untracked app in front stops counting and hides the
                                    // overlay.
                                    monitor.hideOverlay(monitor.floatingView);
                                    monitor.monitoring = false;
                                }
                                String packageName = event.getPackageName();
                                AndroidUtil.logLong(monitor.tag + ":" + packageName, false);
                            }
                            break;
                        }
                        // The count goes up by one per tick, so it is measured in ticks; it
                        // advances only while no request is pending.
                        if (monitor.pendingTask == null && (monitor.monitoring && monitor.itemsById.containsKey(monitor.currentPackage))) {
                            long time = monitor.startTime + 1L;
                            monitor.startTime = time;
                            // From a fresh start: the tick reaching 3 hides the overlay, 4 shows
                            // state 1, and from 4 on the label gets 64 minus the count, so a count
                            // of 4 shows 60s.
                            if (time >= 3L) {
                                if (time == 3L) {
                                    monitor.hideOverlay(monitor.floatingView);
                                } else {
                                    if (time == 4L) {
                                        AndroidUtil.runOnMainThread(new StateOneTask(monitor));
                                    }
                                    MonitorItem finished = monitor.pendingTask;
                                    if (finished == null || !finished.offerId.equals(monitor.currentTask.offerId)) {
                                        long remaining = 64L - monitor.startTime;
                                        // Saves progress back into the item, so a later detection
                                        // resumes from this count.
                                        monitor.itemsById.get(monitor.currentPackage).usedTime = monitor.startTime;
                                        // Clamped so the label never shows a negative number; the
                                        // count itself keeps rising past 64.
                                        if (remaining <= 0L) {
                                            remaining = 0L;
                                        }
                                        AndroidUtil.runOnMainThread(new CountdownTextTask(monitor, remaining));
                                        AndroidUtil.logLong(monitor.tag + "   time\uff1a" + remaining + "    package:" + monitor.currentPackage, false);
                                        // Finishes once the count is 5 past the target, for
                                        // example at 35 for a target of 30. Counting pauses while
                                        // the request is in flight; its success drops the item.
                                        if (monitor.startTime - 5L >= monitor.targetTime && monitor.pendingTask == null) {
                                            monitor.requestMonitoring();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }).start();

    }

    @Override
    public void onFinish() {
    }
}
