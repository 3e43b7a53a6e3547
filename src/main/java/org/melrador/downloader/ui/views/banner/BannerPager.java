/*
 * View pager whose page scroll animation runs at a fixed length with linear easing. The
 * constructor swaps the pager's internal scroller, by reflection, for the inner scroller class.
 * Both of that class's startScroll overloads end in a scroll lasting its duration field, 300 ms
 * unless changed.
 */
package org.melrador.downloader.ui.views.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class BannerPager extends ViewPager {
    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // Puts a fixed-duration scroller into the pager's "mScroller" field; if a lookup or the set
            // fails, the exception is ignored and the pager keeps its default.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            Field mFieldC = ViewPager.class.getDeclaredField("sInterpolator");
            mFieldC.setAccessible(true);
            mField.set(this, new FixedDurationScroller(getContext(), new LinearInterpolator()));
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    public class FixedDurationScroller extends Scroller {
        /**
         * Length of each scroll in milliseconds, read on every startScroll, so a change applies
         * from the next scroll.
         */
        public int duration = 300;

        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

	@Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Routes to the five-argument overload, which then applies the field value.
            startScroll(startX, startY, dx, dy, duration);
        }

	@Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // 始终使用固定时长
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
