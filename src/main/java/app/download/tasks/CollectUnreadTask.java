/*
 * Gathers cached downloads whose readState is unread, in cache order, and passes them to the
 * callback; with none the callback gets an empty list, and with a null callback the scan runs but
 * the result is dropped.
 */
package app.download.tasks;

import java.util.ArrayList;

import org.melrador.downloader.activity.insta_rewards.download.DLManager;

public class CollectUnreadTask implements Runnable {
    public final DLManager manager;
    public final DLManager.ItemsListener callback;


    public CollectUnreadTask(DLManager m, DLManager.ItemsListener v) {
        this.manager = m;
        this.callback = v;
    }

    @Override
    public void run() {
        ArrayList<DLManager.DownloadTask> gets = new ArrayList<>();
        for (DLManager.DownloadTask i : manager.cache.items) {
            if (i.readState == DLManager.ReadState.unread) {
                gets.add(i);
            }
        }

        if (callback != null) {
            callback.onItemsLoaded(gets);
        }
    }
}
