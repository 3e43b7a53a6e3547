/*
 * Starts the banner's automatic paging by creating a timer on the shared BannerView. Each tick
 * passes through the view's scrollHandler and then to the main thread, where BannerNextPage
 * advances the pager. The view's timer field acts as the on/off flag that BannerAutoPlayStopper
 * clears.
 */
package app.insta.banner;

import app.util2.AndroidUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.banner.BannerView;

public class BannerAutoPlayStarter implements Runnable {
    public BannerAutoPlayStarter(BannerView bannerView){
        this.bannerView = bannerView;
    }

    public final BannerView bannerView;
    @Override
    public void run() {
        // Starting again while a timer exists does nothing, so repeated starts never stack timers.
        if (bannerView.autoScrollTimer != null) {
            return;
        }

        bannerView.autoScrollTimer = new Timer();

        AndroidUtil.logLong("BannerView timer started", false);

        // move to the next page every 3 seconds while the timer is alive
        TimerTask task = new TimerTask() {
            public void run() {
                bannerView.scrollHandler.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the handler, so a tick queued before the stopper nulls
                        // the field moves no page.
                        if (bannerView.autoScrollTimer != null) {
                            AndroidUtil.runOnMainThread(new BannerNextPage(bannerView));
                        }
                    }
                });
            }
        };
        bannerView.autoScrollTimer.schedule(task, 3000, 3000);
    }
}
