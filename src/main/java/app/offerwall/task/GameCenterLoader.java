/*
 * Replaces the manager's whole channel set with a single GameCenter channel, then clears that
 * channel and requests its tasks, in the same way the bundle reload does for all channels.
 */
package app.offerwall.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.util2.AndroidUtil;

public class GameCenterLoader implements Runnable {
	private final OfferWallTaskManager manager;
	private final OfferWallTaskManager.TaskFailCallback listener;

	public GameCenterLoader(OfferWallTaskManager manager, OfferWallTaskManager.TaskFailCallback failCallback) {
		this.manager = manager;
		this.listener = failCallback;
	}

	@Override
	public void run() {
		// All three maps are emptied together, so no channel keeps an old list, offer index or
		// state.
		this.manager.tasksByChannel.clear();
		this.manager.tasksByChannelOffer.clear();
		this.manager.channelStates.clear();

		for(String key : Arrays.asList(new String[]{"GameCenter"})) {
			this.manager.tasksByChannel.put(key, new ArrayList<>());
			this.manager.tasksByChannelOffer.put(key, new HashMap<>());
			this.manager.channelStates.put(key, OfferWallTaskManager.ChannelState.NONE);
		}

		// This runs after the fresh put, so GameCenter is the only key cleared here.
		for(String key : this.manager.tasksByChannel.keySet()) {
			OfferWallTaskManager.clearChannelTasks(this.manager, key);
		}

		ArrayList<String> keys = new ArrayList<>();
		keys.addAll(this.manager.tasksByChannel.keySet());
		AndroidUtil.logLong("loadGameCenter:" + this.manager.tasksByChannel.keySet(), false);
		this.manager.requestTasks(keys, this.listener);
	}
}
