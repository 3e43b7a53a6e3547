/*
 * Runnable that registers an item-change listener by adding it to the manager's listeners
 * collection; NotifyItemTask later calls each listener in that collection.
 */
package app.download.tasks;

import org.melrador.downloader.activity.insta_rewards.download.DLManager;

public class AddObserverTask implements Runnable {
    public final DLManager.ItemChangeListener listener;
    public final DLManager manager;

    public AddObserverTask(DLManager manager, DLManager.ItemChangeListener callback) {
        this.manager = manager;
        this.listener = callback;
    }

    @Override
    public void run() {
        manager.listeners.add(listener);
    }
}
