/*
 * Marks every unread cached download as read, saves each changed record to RewardPrefs under its
 * "DLCache_" key, then dispatches the "HN_DLManager" event with 1. readStateCopy is left as it
 * was, and the event is sent even when nothing changed.
 */
package app.download.tasks;

import java.util.Objects;

import app.event.bus.EventBus;
import app.rewards.prefs.RewardPrefs;

import org.melrador.downloader.activity.insta_rewards.download.DLManager;

public class MarkAllReadTask implements Runnable {
    public final DLManager manager;

    public MarkAllReadTask(DLManager m) {
        this.manager = m;
    }

    @Override
    public void run() {
        for (DLManager.DownloadTask i : manager.cache.items) {
            if (i.readState == DLManager.ReadState.unread) {
                i.readState = DLManager.ReadState.read;
                RewardPrefs.getInstance().saveString("DLCache_" + i.url, i.toJson());
            }
        }

        Objects.requireNonNull(manager);
        EventBus.dispatchEvent("HN_DLManager", 1);
    }
}
