package app.brironex.page.listener;

import org.melrador.downloader.activity.insta_rewards.root.pages.ywwebpage.IRWebPage;

public class PopupShowTask implements Runnable{
	public final IRWebPage page;
	
	@Override
	public void run()
	{
		// Shows page.loadingIndicator as a drop-down anchored below page.container.
		page.loadingIndicator.showAsDropDown(page.container);
	}

	public PopupShowTask(IRWebPage page) {
		this.page = page;
	}
}
