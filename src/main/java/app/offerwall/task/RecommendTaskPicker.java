/*
 * Picks up to count tasks that are not yet complete from the recommend channel, skips excluded
 * offer ids, and passes the picked tasks to the callback. When more candidates remain than count,
 * it draws a random subset without repeats; otherwise it returns them all. A missing recommend
 * channel counts as an empty list.
 */
package app.offerwall.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

import app.util2.AndroidUtil;
import app.text.StringUtil;

public class RecommendTaskPicker implements Runnable {
	private final OfferWallTaskManager manager;
	private final int count;
	private final List excludedIds;
	private final OfferWallTaskManager.TaskCallback listener;

	public RecommendTaskPicker(OfferWallTaskManager manager, int count, List excludedIds, OfferWallTaskManager.TaskCallback listener) {
		this.manager = manager;
		this.count = count;
		this.excludedIds = excludedIds;
		this.listener = listener;
	}

	@Override
	public void run() {
		List tasks = new ArrayList();
		// With a count of 0 or less, the callback still fires, with an empty list.
		if(this.count > 0) {
			List recommends = new ArrayList();
			List<OWTask> originals = this.manager.tasksByChannel.getOrDefault("recommend_Insta Rewards", new ArrayList<OWTask>());

			for(OWTask task : originals) {
				if(task.getState() != OWTask.OWStage.State.complete) {
					if(this.excludedIds != null && this.excludedIds.contains(task.offerId)) {
						continue;
					}
					recommends.add(task);
				}
			}
			if(recommends.size() <= this.count) {
				tasks.addAll(recommends);
			} else {
				// pick a random subset without repeats
				for(int i = 0; i < this.count; ++i) {
					int size = recommends.size();
					int index = 0;
					if(size > 0) {
						index = (new Random()).nextInt(size);
					}
					AndroidUtil.logLong("recommend random index:" + index, false);
					tasks.add((OWTask) recommends.get(index));
					// Removing the drawn item means it cannot be chosen twice. For example, with 5
					// candidates and a count of 2, the first index comes from 0 to 4 and the
					// second from 0 to 3 over the four that are left.
					recommends.remove(index);
				}
			}

			// The log reports the channel's total size, not the filtered count.
			AndroidUtil.logLong(StringUtil.newBuilder("recommend tasks limit:").append(this.count).append(" recommeds:").append(originals.size()).append(" randoms:").append(tasks.size()).toString(), false);
		}

		if(this.listener != null) {
			this.listener.onResult(tasks, (String)null);
		}

	}
}
