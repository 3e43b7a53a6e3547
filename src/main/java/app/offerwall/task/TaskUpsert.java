/*
 * Inserts a task into a bundle's list and its offer index, or merges it into the existing entry
 * with the same offer id. It then reacts to the merged task: an empty or complete task is removed
 * from the manager, an offer wall task triggers a bus event, and a reward video task refreshes the
 * video state.
 */
package app.offerwall.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.bean.RewardVideoState;

import app.event.bus.EventBus;

public class TaskUpsert implements Runnable {
	private final OfferWallTaskManager manager;
	private final Map<String, OWTask> tasksByOffer;

	private final OWTask task;
	private final List<OWTask> bundleTasks;
	private final OfferWallTaskManager.TaskFailCallback listener;

	public TaskUpsert(OfferWallTaskManager manager, Map<String, OWTask> tasksByOffer, OWTask task, List<OWTask> bundleTasks, OfferWallTaskManager.TaskFailCallback listener) {
		this.manager = manager;
		this.tasksByOffer = tasksByOffer;
		this.task = task;
		this.bundleTasks = bundleTasks;
		this.listener = listener;
	}

	@Override
	public void run() {
		// The map lookup decides between insert and update. The list and the map must stay in
		// step, because the list is never searched here.
		OWTask oldTask = this.tasksByOffer.get(this.task.offerId);
		if(oldTask == null) {
			this.bundleTasks.add(this.task);
			this.tasksByOffer.put(this.task.offerId, this.task);
			oldTask = this.task;
		} else {
			oldTask.update(this.task);
		}

		if(oldTask.stages == null || oldTask.stages.size() <= 0 || oldTask.getState() == OWTask.OWStage.State.complete) {
			OfferWallTaskManager.removeTask(this.manager, oldTask.offerId);
		}
		OWTask.Code code = oldTask.getParam().code;
		if(code == OWTask.Code.OfferWall){
			EventBus.dispatchEvent("HN_OWTaskMng", 3);
		}else if(code == OWTask.Code.RewardVideo){
			RewardVideoState.INSTANCE().updateTask(oldTask);
		}

		if(this.listener != null) {
			// The callback gets the incoming task, not the merged entry.
			this.listener.onFailed(Arrays.asList(this.task), (String)null);
		}

	}
}
