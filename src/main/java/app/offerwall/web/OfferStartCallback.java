/*
 * Shows the task detail dialog for the first task of an offer-wall lookup, posting the display to
 * the main thread through a dialog-show task.
 */
package app.offerwall.web;

import java.util.List;

import app.rewards.dialog.DialogShowTask;
import app.rewards.dialog.TaskDetailDialog;
import app.offerwall.task.OfferWallTaskManager;
import app.util2.AndroidUtil;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;

public class OfferStartCallback implements OfferWallTaskManager.TaskCallback{
	public final OWWebActivity activity;
	
	@Override
	public void onResult(List<OWTask> result, String alert) {
		// Null or empty results show nothing; the alert text is not checked.
		if(result!=null && result.size() > 0) {
			final OWTask task = result.get(0);
			// read only; the values are not used
			OWWebActivity.OnFinishedListener listener = OWWebActivity.pendingFinishListener;
			int flag = TaskDetailDialog.initialIndex;
			// The dialog gets both the activity and the chosen task.
			AndroidUtil.runOnMainThread(new DialogShowTask(activity, task));
		}
	}
	
	public OfferStartCallback(OWWebActivity activity) {
		this.activity = activity;
	}
}
