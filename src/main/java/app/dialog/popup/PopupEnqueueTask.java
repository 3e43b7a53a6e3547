/*
 * Runnable that queues a dialog request on the DialogManager and then asks the manager to show the
 * next one.
 */
package app.dialog.popup;

import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;

public class PopupEnqueueTask implements Runnable {
    public final DialogManager.DialogRequest popup;
    public final DialogManager manager;

    public PopupEnqueueTask(DialogManager manager, DialogManager.DialogRequest popup) {
        this.manager = manager;
        this.popup = popup;
    }

    @Override
    public void run() {
        // A request already waiting or currently shown, as judged by equals, is dropped, so
        // enqueuing the same request twice shows it once.
        if (!manager.pendingDialogs.contains(popup) && !popup.equals(manager.currentDialog)) {
            manager.pendingDialogs.add(popup);
            manager.tryShowNext();
        }
    }
}
