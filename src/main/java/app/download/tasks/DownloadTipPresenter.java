/*
 * Turns each loaded download into a download_tip dialog request wrapping a DownloadTaskState, in
 * list order; an empty list adds no dialogs.
 */
package app.download.tasks;

import java.util.List;

import app.rewards.dialog.DownloadDialog.DownloadTaskState;

import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.melrador.downloader.activity.insta_rewards.download.DLManager;

public class DownloadTipPresenter implements DLManager.ItemsListener {
    public DownloadTipPresenter(DLManager m) {

    }

    @Override
    public void onItemsLoaded(List<DLManager.DownloadTask> items) {
        for (DLManager.DownloadTask item: items) {
            DownloadTaskState state = new DownloadTaskState(item);
            // One request per item, so three loaded items queue three tips.
            DialogManager.addDialog(DialogManager.Dlg.download_tip, state, null);
        }
    }
}
