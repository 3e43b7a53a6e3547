/*
 * Hands the title's current notices to its horn view by posting an add-items task on the horn's
 * poster.
 */
package app.earn.title.horn;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.title.TitleView;

public class TitleHornUpdater implements Runnable{
	public final TitleView view;
	
	@Override
	public void run() {
		view.horn.poster.execute(new HornAddItemsTask(view.horn, view.notices));
	}
	
	public TitleHornUpdater(TitleView view) {
		this.view = view;
	}
}
