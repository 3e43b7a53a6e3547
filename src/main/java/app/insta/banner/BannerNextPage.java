/*
 * Moves the banner pager one page past the view's currentPosition with a smooth scroll.
 * BannerAutoPlayStarter posts it to the main thread on each timer tick.
 */
package app.insta.banner;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.banner.BannerView;

public class BannerNextPage implements Runnable {
    public BannerNextPage(BannerView bannerView){
        this.bannerView = bannerView;
    }

    public final BannerView bannerView;

    @Override
    public void run() {
        bannerView.pager.setCurrentItem(bannerView.currentPosition + 1, true);
    }
}
