/*
 * Forwards a banner tap to BannerClicker with the selected dot's index and the activity found from
 * the view, unless the view's disableClickItem flag is set. Because no callback is passed, the
 * clicker never finishes an activity for these taps.
 */
package app.insta.banner;

import android.view.View;

import app.util2.AndroidUtil;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.banner.BannerView;

public class BannerClickListener implements View.OnClickListener {
    public BannerClickListener(BannerView bannerView){
        this.bannerView = bannerView;
    }

    public final BannerView bannerView;

    @Override
    public void onClick(View v) {
        if (!bannerView.disableClickItem) {

            String msg = "BannerView doClickBannerIndex " + (bannerView.selectedDot);
            AndroidUtil.logLong(msg, false);

            BannerClicker.getInstance().onBannerClick(AndroidUtil.findActivityFromView(bannerView), bannerView.selectedDot, null);
        }
    }
}
