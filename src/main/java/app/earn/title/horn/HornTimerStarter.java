/*
 * Creates the horn view's timer if none exists and schedules the rotation task immediately, then
 * every 3000 ms; with a timer present it does nothing.
 */
package app.earn.title.horn;

import java.util.Timer;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.title.HornView;

public class HornTimerStarter implements Runnable{
	public final HornView view;
	
	@Override
	public void run() {
		if (view.timer == null) {
			synchronized (HornView.class) {
				view.timer = new Timer();
			}
			view.timer.schedule(view.timerTask, 0, 3000);
		}
	}
	
	public HornTimerStarter(HornView view) {
		this.view = view;
	}
}
