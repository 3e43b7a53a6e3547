package app.download.tasks;

import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.event.bus.EventBus;
import app.util2.AndroidUtil;

import org.melrador.downloader.activity.insta_rewards.download.DLManager;

/**
 * Fetches a download task's url into the app's Download folder: the task goes Begin, Load (once
 * per percent received), Downloaded. A failed transfer leaves it Paused.
 */
public class DownloadFileTask implements Runnable {
    public final DLManager manager;
    public final DLManager.DownloadTask item;

    public DownloadFileTask(DLManager manager, DLManager.DownloadTask item) {
        this.manager = manager;
        this.item = item;
    }

    @Override
    public void run() {
        File dir = AndroidUtil.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        item.path = new File(dir, URLUtil.guessFileName(item.url, null, null)).getPath();
        updateState(DLManager.State.Begin);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(item.url).openConnection();
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(item.path)) {
                item.totalSize = connection.getContentLengthLong();
                byte[] buffer = new byte[8192];
                int progress = -1;
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    item.loadedSize += n;
                    if (item.getProgress() != progress) {
                        progress = item.getProgress();
                        updateState(DLManager.State.Load);
                    }
                }
            } finally {
                connection.disconnect();
            }
            updateState(DLManager.State.Downloaded);
            // The unread badges count finished downloads.
            EventBus.dispatchEvent("HN_DLManager", 1);
        } catch (Exception e) {
            AndroidUtil.logLong("DLManager download failed " + item.url + " " + e, false);
            updateState(DLManager.State.Pause);
        }
    }

    public void updateState(DLManager.State state) {
        manager.cache.updateState(item.url, state);
        manager.taskQueue.execute(new NotifyItemTask(manager, item));
    }
}
