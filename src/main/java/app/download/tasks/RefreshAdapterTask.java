/*
 * Tells the download activity's adapter its data changed; RefreshItemsTask posts it to the main
 * thread after filling the activity's rows.
 */
package app.download.tasks;

public class RefreshAdapterTask implements Runnable {
    public final DownloadActivityCallback owner;

    public RefreshAdapterTask(DownloadActivityCallback instance) {
        this.owner = instance;
    }

    @Override
    public void run() {
        owner.activity.adapter.notifyDataSetChanged();
    }
}
