/*
 * Stops automatic paging by cancelling the view's timer and clearing the field. This makes any
 * queued tick skip its page move and lets the starter create a new timer.
 */
package app.insta.banner;

import app.util2.AndroidUtil;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.banner.BannerView;

public class BannerAutoPlayStopper implements Runnable {

    public BannerAutoPlayStopper(BannerView bannerView){
        this.bannerView = bannerView;
    }

    public final BannerView bannerView;
    @Override
    public void run() {
        bannerView.autoScrollTimer.cancel();
        bannerView.autoScrollTimer = null;
        AndroidUtil.logLong("BannerView timer stop", false);
    }


}
