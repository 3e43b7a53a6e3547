package app.insta.banner;

import androidx.viewpager.widget.ViewPager;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.banner.BannerView;

/**
 * Takes a BannerView but keeps no reference to it.
 */
public class BannerPageChangeListener implements ViewPager.h {
    public BannerPageChangeListener(final BannerView bannerView){
    }
}
