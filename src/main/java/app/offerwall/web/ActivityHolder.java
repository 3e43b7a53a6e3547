/*
 * Banner click callback that only keeps the offer web activity passed to its constructor.
 */
package app.offerwall.web;

import app.insta.banner.BannerClicker;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;

public class ActivityHolder implements BannerClicker.ClickCallback{
	public final OWWebActivity activity;
	
	public ActivityHolder(OWWebActivity activity) {
		this.activity = activity;
	}
}
