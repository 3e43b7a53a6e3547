/*
 * Copies the cached downloads into the download activity's row list and key map, then posts
 * RefreshAdapterTask to the main thread to redraw.
 */
package app.download.tasks;

import java.util.ArrayList;
import java.util.Objects;

import app.util2.AndroidUtil;

import org.melrador.downloader.activity.insta_rewards.download.DLAdapter;
import org.melrador.downloader.activity.insta_rewards.download.DLManager;

public class RefreshItemsTask implements Runnable {
    public final DLManager.Marker callback;
    public final DLManager manager;

    public RefreshItemsTask(DLManager manager, DLManager.Marker callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ArrayList<DLManager.DownloadTask> items = new ArrayList<>();
        // Iterating a copy keeps the loop independent of later changes to the cache list.
        items.addAll(manager.cache.items);
        if (callback != null)
        {
            // The Marker must be a DownloadActivityCallback; any other implementation throws
            // ClassCastException here.
            DownloadActivityCallback c = (DownloadActivityCallback)callback;
            Objects.requireNonNull(c);

            for (DLManager.DownloadTask temp : items) {
                // Records with no state get no row.
                if (temp.state == null) {
                    continue;
                }

                DLAdapter.DownloadItem item = new DLAdapter.DownloadItem(temp.key, temp.name, temp.url, temp.bundle);
                item.update(c.activity.listView, temp.getStateText(), temp.getSizeText(), temp.getProgress(), temp.state);
                // Rows are appended without clearing, so a second run adds every row to items
                // again while itemMap keeps the latest per key.
                c.activity.items.add(item);
                c.activity.itemMap.put(item.key, item);
            }


            AndroidUtil.logLong("item count " + c.activity.items.size(), false);
            AndroidUtil.runOnMainThread(new RefreshAdapterTask(c));
        }
    }
}
