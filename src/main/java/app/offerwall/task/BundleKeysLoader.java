/*
 * Clears the contents of every known channel, then asks the manager to fetch tasks for all of
 * those channels again, passing along the fail callback. The set of channels itself is kept.
 */
package app.offerwall.task;

import java.util.ArrayList;

public class BundleKeysLoader implements Runnable {
	private final OfferWallTaskManager manager;
	private final OfferWallTaskManager.TaskFailCallback listener;

	public BundleKeysLoader(OfferWallTaskManager manager, OfferWallTaskManager.TaskFailCallback failCallback) {
		this.manager = manager;
		this.listener = failCallback;
	}

	@Override
	public void run() {
		for(String key : this.manager.tasksByChannel.keySet()) {
			OfferWallTaskManager.clearChannelTasks(this.manager, key);
		}

		// The keys are copied into a new list first, so the request gets a fixed snapshot instead
		// of the map's live key set.
		ArrayList<String> bundleKeys = new ArrayList<>();
		bundleKeys.addAll(this.manager.tasksByChannel.keySet());
		this.manager.requestTasks(bundleKeys, this.listener);
	}
}
