/*
 * Receives the result of one banner's image download. When a file path arrives without an error,
 * it decodes the file into a drawable, caches that on the banner, and shows it in the image view
 * on the main thread. An error or an empty path leaves both unchanged.
 */
package app.insta.banner;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.api.request.ImageFileManager;
import app.util2.AndroidUtil;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.banner.BannerView;

public class BannerImageLoader implements ImageFileManager.ResultCallback {
    public BannerImageLoader(BannerView bannerView, IRDataMng.Banner banner, ImageView imageView){
        this.banner = banner;
        this.imageView = imageView;
    }


    public final IRDataMng.Banner banner;
    public final ImageView imageView;

    @Override
    public void onResult(String params, String err) {
        if(!TextUtils.isEmpty(params) && err == null) {
            final BitmapDrawable drawable = (BitmapDrawable)BitmapDrawable.createFromPath(params);
            banner.drawable = drawable;

            // Decoding runs on the callback's own thread; only the view update is posted to the
            // main thread.
            AndroidUtil.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    imageView.setImageDrawable(drawable);

                }
            });

        }

    }
}
