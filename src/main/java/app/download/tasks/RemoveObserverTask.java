/*
 * Unregisters an item-change listener by removing it from the manager's listeners collection,
 * undoing AddObserverTask; a listener that was never added leaves the collection unchanged.
 */
package app.download.tasks;

import org.melrador.downloader.activity.insta_rewards.download.DLManager;

public class RemoveObserverTask implements Runnable {
    public final DLManager.ItemChangeListener listener;
    public final DLManager manager;

    public RemoveObserverTask(DLManager manager, DLManager.ItemChangeListener callback) {
        this.manager = manager;
        this.listener = callback;
    }

    @Override
    public void run() {
        manager.listeners.remove(listener);
    }
}
