package app.rewards.core.home.module.monitor;

import java.util.List;

/**
 * A task app whose play time UsedMonitorService counts, kept in its itemsById under packageName.
 */
public class MonitorItem {
    public String packageName;
    public String offerId;
    public String clickId;
    public String deviceId;
    // Seconds of play the task asks for; the first entry is the target.
    public List<Long> durations;
    // Seconds counted so far, so counting resumes where it stopped when the app comes back.
    public long usedTime;
}
