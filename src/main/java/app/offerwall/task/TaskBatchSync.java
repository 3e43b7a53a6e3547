/*
 * Merges a batch of tasks into the manager's per-bundle lists, running one TaskUpsert per task. It
 * then passes the whole input batch to the callback's onFailed.
 */
package app.offerwall.task;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

public class TaskBatchSync implements Runnable {
	private final OfferWallTaskManager manager;
	private final List tasks;
	private final OfferWallTaskManager.TaskFailCallback listener;

	public TaskBatchSync(OfferWallTaskManager manager, List tasks, OfferWallTaskManager.TaskFailCallback failCallback) {
		this.manager = manager;
		this.tasks = tasks;
		this.listener = failCallback;
	}

	@Override
	public void run() {
		// merge each task into the lists of its bundle, skipping unknown bundles
		for(OWTask task : (List<OWTask>) this.tasks) {
			// Null tasks, and tasks with an empty offer id, are dropped before any lookup.
			if(task != null && !TextUtils.isEmpty(task.offerId)) {
				List<OWTask> bundleTasks = this.manager.tasksByChannel.get(task.bundleId);
				Map<String, OWTask> tasksByOffer = this.manager.tasksByChannelOffer.get(task.bundleId);
				if(bundleTasks == null) {
					continue;
				}
				// The upsert gets no listener, so the single callback below is the only one that
				// fires for the whole batch.
				new TaskUpsert(this.manager, tasksByOffer, task, bundleTasks, null).run();
			}
		}

		if(this.listener != null) {
			this.listener.onFailed(this.tasks, (String)null);
		}

	}
}
