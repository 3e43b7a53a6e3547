/*
 * Binder handed to clients so they can reach the UsedMonitorService instance directly.
 */
package app.usage.monitor;

import android.os.Binder;

import org.melrador.downloader.activity.insta_rewards.monitor.UsedMonitorService;

public class MonitorBinder extends Binder {

    public UsedMonitorService service;


    public MonitorBinder(UsedMonitorService service){
        this.service=service;
    }
}
