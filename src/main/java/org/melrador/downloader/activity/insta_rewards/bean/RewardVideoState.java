/*
 * Keeps one process-wide record of reward-video progress and persists it as JSON in RewardPrefs
 * under a single key. The record holds the stage, the video count and its timestamp, the last
 * reward-video time and an attached task. INSTANCE restores the saved JSON when present and
 * otherwise starts with zero videos; each mutator calls flash so the saved copy follows every
 * change.
 */
package org.melrador.downloader.activity.insta_rewards.bean;

import com.google.gson.Gson;

import app.rewards.prefs.RewardPrefs;

public class RewardVideoState {

	private static String kFlash = "RewardVideoProc";
	private static long MaxTsRVRewardSeconds = 10*60;
	public static RewardVideoState instance;

	public static RewardVideoState INSTANCE() {

		if (instance != null) {
			return instance;
		}
		synchronized (RewardVideoState.class) {
			if (instance == null)
			{
				String json = RewardPrefs.getInstance().prefs.getString(kFlash, null);
				if (json != null)
				{
					instance = new Gson().fromJson(json, RewardVideoState.class);
					if (instance.isValid())
					{
						return instance;
					}
				}
				if (instance == null)
				{
					instance = new RewardVideoState(0);
				}
			}
		}

		return instance;
	}


	public OWTask.OWStage.State state = OWTask.OWStage.State.get;
	public int videos;
	public long tsDate;
	public long tsRVReward;				//近期观看rv广告时间
	public OWTask task;

	/**
	 * Counts down from the last updateTsRVReward call and is clamped at zero; for example, 90 s
	 * later gives 600 - 90 = 510.
	 */
	public int getRemainingSeconds() {

		long passed = System.currentTimeMillis() - tsRVReward;
		return (int) Math.max(0, MaxTsRVRewardSeconds - passed/1000);
	}

	public boolean isValid() {
		// Milliseconds are truncated to a whole second, the same form in which setVideos stores
		// tsDate.
		long ts = System.currentTimeMillis()/1000*1000;
		return task == null && videos > 0 && ts == tsDate;
	}

	public RewardVideoState(int videos) {
		this.setVideos(videos);
	}

	public void flash() {
		RewardPrefs.getInstance().saveString(kFlash, toJSONString());
	}

	public OWTask.OWStage.State getState() {
		return state;
	}

	public OWTask getTask() {
		return task;
	}

	/**
	 * An attached task's count wins and is written back through setVideos.
	 */
	public int getVideos() {

		if (task != null) {
			setVideos(task.videos);
		}
		return  videos;
	}
	
	public void setState(OWTask.OWStage.State state, boolean forced) {

		// Only a forced call assigns the state; an unforced done returns before saving, and any
		// other unforced call only re-saves.
		if (forced) {
			this.state = state;
		} else {
			if (state == OWTask.OWStage.State.done) {
				return;
			}
		}
		flash();
	}

	public void setVideos(int videos) {
		long ts = System.currentTimeMillis()/1000*1000;
		// Skips the save when neither the count nor the truncated second has changed.
		if (this.videos == videos && tsDate == ts) {
			return;
		}
		this.videos = videos;
		this.tsDate = ts;
		flash();
	}

	public void updateTsRVReward() {
		this.tsRVReward = System.currentTimeMillis();
		flash();
	}
	
	public String toJSONString() {
		return new Gson().toJson(this);
	}
	
	public void updateTask(OWTask task) {
		if (task == null) {
			return;
		}
		// The first task is kept as given; later ones are merged into it with update.
		if (this.task == null) {
			this.task = task;
		} else {
			this.task.update(task);
		}

		if (this.videos != task.videos) {
			this.setVideos(task.videos);
		}
	}
}
