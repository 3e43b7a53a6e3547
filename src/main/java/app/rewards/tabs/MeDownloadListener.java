/*
 * Reports the number of loaded download tasks to a MeView. The count is read when the items arrive
 * and passed to reportDownloadInfo on the main thread.
 */
package app.rewards.tabs;

import app.util2.AndroidUtil;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.download.DLManager;
import org.melrador.downloader.activity.insta_rewards.root.pages.MeView;

public class MeDownloadListener implements DLManager.ItemsListener {

    public final MeView meView;

    public MeDownloadListener(MeView view) {
        meView = view;
    }

    @Override
    public void onItemsLoaded(List<DLManager.DownloadTask> tasks) {
        // Read here so the view gets the size at load time, even if the list changes before the
        // posted runnable runs.
        final int count = tasks.size();
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                meView.reportDownloadInfo(count);
            }
        });
    }

}
