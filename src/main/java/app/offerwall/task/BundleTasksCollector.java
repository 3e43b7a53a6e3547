/*
 * Gathers the current task lists of the named bundles into one map and hands that map to the
 * marker callback, on whichever thread runs this.
 */
package app.offerwall.task;

import java.util.HashMap;
import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

public class BundleTasksCollector implements Runnable {
	private final OfferWallTaskManager manager;
	private final List<String> bundleNames;
	private final OfferWallTaskManager.TaskMarker listener;

	public BundleTasksCollector(OfferWallTaskManager manager, List<String> bundleNames, OfferWallTaskManager.TaskMarker taskMarker) {
		this.manager = manager;
		this.bundleNames = bundleNames;
		this.listener = taskMarker;
	}

	@Override
	public void run() {
		HashMap<String, List<OWTask>> taskMap = new HashMap<>();

		for(String bundleName : this.bundleNames) {
			List<OWTask> subTasks = this.manager.tasksByChannel.get(bundleName);
			// Names with no entry in the manager are left out, so the map may hold fewer keys than
			// were asked for, or none at all.
			if(subTasks != null) {
				taskMap.put(bundleName, subTasks);
			}
		}

		// The map holds the manager's own lists, not copies.
		if(this.listener != null) {
		    this.listener.onResult(taskMap, (String)null);
		}

	}
}
