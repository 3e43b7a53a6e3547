/*
 * Appends items to the horn view, then starts rotation or shows the lone item depending on the new
 * list size.
 */
package app.earn.title.horn;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.title.HornView;

public class HornAddItemsTask implements Runnable{
	public final HornView view;
	public final List<HornView.HornItem> items;
	
	@Override
	public void run() {
		view.items.addAll(items);
		// A list left empty does nothing.
		if(view.items.size() >= 2) {
			view.poster.execute(new HornTimerStarter(view));
		} else if(view.items.size() == 1) {
			HornView.advance(view);
		}
	}
	
	public HornAddItemsTask(HornView view, List<HornView.HornItem> items) {
		this.view = view;
		this.items = items;
	}
}
