package app.insta.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.banner.BannerView;

/**
 * Takes a BannerView but keeps no reference to it.
 */
public class BannerPageChangeListener implements ViewPager.PageTransformer {
    public BannerPageChangeListener(final BannerView bannerView){
    }

    // pages keep their place and look while they scroll
    @Override
    public void transformPage(View page, float position) {
    }
}
