/*
 * Timer task that, on each tick from the timer's own thread, posts advance of the horn view onto
 * the view's poster.
 */
package app.earn.title.horn;

import java.util.TimerTask;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.title.HornView;

public class HornRotateTask extends TimerTask {
	public final HornView view;
	
	@Override
	public void run() {
		view.poster.execute(new Runnable(){
			@Override
			public void run() {
				HornView.advance(view);
			}
		});
	}

	public HornRotateTask(HornView view) {
		this.view = view;
	}
}
