/*
 * Calls onItemChanged with one download on each listener in manager.listeners, in the collection's
 * iteration order; with no listeners it does nothing.
 */
package app.download.tasks;

import org.melrador.downloader.activity.insta_rewards.download.DLManager;

public class NotifyItemTask implements Runnable {
    public final DLManager.DownloadTask item;
    public final DLManager manager;

    public NotifyItemTask(DLManager m, DLManager.DownloadTask instance) {
        this.manager = m;
        this.item = instance;
    }

    @Override
    public void run() {
        for (DLManager.ItemChangeListener listener : manager.listeners) {
            listener.onItemChanged(item);
        }
    }
}
