/*
 * Gathers cached downloads whose readStateCopy is unread and passes them to the callback.
 * DownloadCache.updateState changes readStateCopy but MarkAllReadTask does not, so this set can
 * still hold items that CollectUnreadTask no longer returns.
 */
package app.download.tasks;

import java.util.ArrayList;

import org.melrador.downloader.activity.insta_rewards.download.DLManager;

public class CollectSecondUnreadTask implements Runnable {
    public final DLManager.ItemsListener callback;
    public final DLManager manager;


    public CollectSecondUnreadTask(DLManager m, DLManager.ItemsListener v) {
        this.manager = m;
        this.callback = v;
    }

    @Override
    public void run() {
        ArrayList<DLManager.DownloadTask> gets = new ArrayList<>();
        for (DLManager.DownloadTask i : manager.cache.items) {
            if (i.readStateCopy == DLManager.ReadState.unread) {
                gets.add(i);
            }
        }

        if (callback != null) {
            callback.onItemsLoaded(gets);
        }
    }
}
