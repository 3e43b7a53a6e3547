/*
 * Marker implementation that only carries a DownLoadActivity; RefreshItemsTask casts its Marker to
 * this type to reach the activity's row list and adapter.
 */
package app.download.tasks;

import org.melrador.downloader.activity.insta_rewards.download.DLManager;
import org.melrador.downloader.activity.insta_rewards.download.DownLoadActivity;

public class DownloadActivityCallback implements DLManager.Marker {
    public final DownLoadActivity activity;

    public DownloadActivityCallback(DownLoadActivity activity) {
        this.activity = activity;
    }
}
