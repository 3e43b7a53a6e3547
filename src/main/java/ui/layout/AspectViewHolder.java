package ui.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;

/**
 * The banner pager's adapter: index pages (Integer.MAX_VALUE for an endless strip) over the
 * callback's banners, page p showing banner p % count in an image; no page while there is none.
 */
public class AspectViewHolder extends PagerAdapter {
    public Callback callback;
    public int index = 0;

    public static interface Callback {
        List<IRDataMng.Banner> getBanners();

        void bindItem(ImageView view, int item);
    }

    @Override
    public int getCount() {
        return callback.getBanners().isEmpty() ? 0 : index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        callback.bindItem(view, position % callback.getBanners().size());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
