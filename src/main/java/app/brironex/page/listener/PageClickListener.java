/*
 * Click handler that takes no action; the page given to its constructor is not kept.
 */
package app.brironex.page.listener;

import android.view.View;

import org.melrador.downloader.activity.insta_rewards.root.pages.ywwebpage.IRWebPage;

public class PageClickListener implements android.view.View.OnClickListener{
	@Override
	public void onClick(View view) {
	}

	public PageClickListener(IRWebPage page) {
	}
}
