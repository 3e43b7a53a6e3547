/*
 * Wraps a runnable so that running it re-posts the wrapped one to the main thread; the activity
 * argument is not kept.
 */
package app.offerwall.web;

import app.util2.AndroidUtil;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;

public class MainPostRunnable implements Runnable{
	public final Runnable runnable;

	@Override
	public void run() {
		AndroidUtil.runOnMainThread(runnable);
	}
	
	public MainPostRunnable(OWWebActivity activity, Runnable runnable) {
		this.runnable = runnable;
	}
}
