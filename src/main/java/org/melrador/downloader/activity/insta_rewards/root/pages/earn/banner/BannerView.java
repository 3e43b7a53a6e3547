/*
 * Shows a paged banner strip with a row of dot indicators and auto-play. Banners arrive from an
 * HN_Banner bus message with code 0. setBanners keeps the first non-empty list, builds one dot per
 * banner and starts auto-play. Page selection maps the pager position onto a dot by modulo.
 * Dragging stops auto-play through the executor, and returning to idle restarts it. A global
 * layout listener keeps the view's height equal to its width, less horizontal padding, divided by
 * xyScale.
 */
package org.melrador.downloader.activity.insta_rewards.root.pages.earn.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;


import com.google.android.material.appbar.AppBarLayout;
import com.insta.rewards.R;

import app.event.bus.EventBus;
import app.insta.banner.BannerAutoPlayStarter;
import app.insta.banner.BannerAutoPlayStopper;
import app.insta.banner.BannerClickListener;
import app.insta.banner.BannerImageLoader;
import app.insta.banner.BannerPageChangeListener;
import ui.layout.AspectViewHolder;
import app.util2.AndroidUtil;
import app.api.request.ImageFileManager;
import app.util.concurrent.SerialExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.ui.views.banner.BannerPager;

public class BannerView
extends LinearLayout
implements AspectViewHolder.Callback,
ViewPager.OnPageChangeListener,
EventBus.EventReceiver {

	public GradientDrawable normalDotBackground;
	/**
	 * Holds one dot per banner, in banner order; setBanners rebuilds it only when the points
	 * container exists.
	 */
	public List<View> dotViews;
	public int selectedDot;
	public GradientDrawable selectedDotBackground;
	/**
	 * Holds the last position reported by onPageScrolled, not reduced modulo the banner count.
	 */
	public int currentPosition;
	public BannerPager pager;
	public AspectViewHolder pagerAdapter;
	public LinearLayout pointsContainer;
	public boolean disableClickItem;
	/**
	 * Filled at most once with a non-empty list; bindItem indexes it directly.
	 */
	public List<IRDataMng.Banner> banners;
	public boolean showPoints;
	public int hPadding;
	public float xyScale;
    /**
     * Null is treated as auto-play not running: setBanners and the idle state start auto-play only
     * then, and dragging stops it only when the timer is set.
     */
    public Timer autoScrollTimer;
	/**
	 * Auto-play starters and stoppers are handed to this executor rather than run inline.
	 */
	public SerialExecutor scrollHandler;

	@SuppressLint(value={"Recycle"})
	public BannerView(Context c, AttributeSet a) {
		super(c, a);
		this.dotViews = new ArrayList<View>();
		this.disableClickItem = false;
		this.banners = new ArrayList<IRDataMng.Banner>();
		this.showPoints = false;
		this.hPadding = 16;
		this.xyScale = 4.1829267f;
		this.autoScrollTimer = null;
		this.scrollHandler = new SerialExecutor();
		LayoutInflater.from(c).inflate(R.layout.ir_earn_banner, this);
		TypedArray attrs = c.obtainStyledAttributes(a, R.styleable.BannerView);
		// Read from index 0 of the BannerView styleable with a default of false; in this class it
		// only chooses the layout params type in the layout listener.
		this.showPoints = attrs.getBoolean(0, false);
		attrs.recycle();
		this.setBackgroundColor(AndroidUtil.toOpaqueColor(0xf5f6f9));
		this.pagerAdapter = new AspectViewHolder();
		this.pagerAdapter.callback = this;
		this.pagerAdapter.index = Integer.MAX_VALUE;
		this.pagerAdapter.notifyDataSetChanged();
		this.pager = (BannerPager)this.findViewById(R.id.pager);
		this.pager.setAdapter(this.pagerAdapter);
		// Keeps two pages on each side alive; clipChildren false lets neighbouring pages draw
		// outside the pager's bounds.
		this.pager.setOffscreenPageLimit(2);
		this.pager.setClipChildren(false);
		// register this view as a page change listener of the pager
		ViewPager viewPager = this.pager;
		viewPager.addOnPageChangeListener(this);
		BannerPager bannerPager = this.pager;
		int autoScrollDurationMillis = 6000;
		boolean infinite = false;
		// 6000 is passed as the starting item index and false as smoothScroll, so the pager jumps
		// to item 6000 without animating.
		bannerPager.setCurrentItem(autoScrollDurationMillis, infinite);
		BannerPager bannerPager2 = this.pager;
		infinite = true;
		// true is the reverse-drawing-order flag of setPageTransformer; the transformer is built
		// around this view.
		bannerPager2.setPageTransformer(infinite, new BannerPageChangeListener(this));
		this.pointsContainer = (LinearLayout) this.findViewById(R.id.points);
		// The list is still empty here, so no dots are made, dot 0 is selected on an empty list,
		// and auto-play is requested anyway.
		this.setBanners(this.banners);
		// These drawables are built after the first setBanners call; that call made no dots, so no
		// dot was given a null background.
		this.normalDotBackground = new GradientDrawable();
		this.normalDotBackground.setCornerRadius(AndroidUtil.dpToPx(getContext(), 3.0f));
		this.normalDotBackground.setColor(AndroidUtil.toColor(-2130706433));
		this.selectedDotBackground = new GradientDrawable();
		this.selectedDotBackground.setCornerRadius(AndroidUtil.dpToPx(getContext(), 3.0f));
		this.selectedDotBackground.setColor(AndroidUtil.toColor(-1));
		EventBus.getInstance().register("HN_Banner", (EventBus.EventReceiver)this);
		
		// This listener is never removed, so it runs on every global layout of the tree.
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				ViewGroup.LayoutParams layoutParams;
				BannerView self = BannerView.this;
				self.getWidth();
				// For example, with width 1080 px and hPadding 16: (1080 - 32) / 4.1829267 ≈
				// 250.5, which truncates to 250.
				int bannerHeight = (int)((float)(self.getWidth() - self.hPadding * 2) / self.xyScale);
				// A height of zero or less means the view is not yet measured, or the padding is
				// at least half the width; nothing is set.
				if(bannerHeight <= 0) {
					return;
				}
				// Setting the params causes another layout; this equality check ends that cycle
				// once the height matches.
				if(self.getHeight() == bannerHeight) {
					return;
				}
				// ConstraintLayout params are used when dots are shown and AppBarLayout params
				// otherwise; -1 is MATCH_PARENT for the width.
				if(self.showPoints) {
					ConstraintLayout.LayoutParams v0 = new ConstraintLayout.LayoutParams(-1, bannerHeight);
					layoutParams = v0;
				} else {
					AppBarLayout.LayoutParams v3 = new AppBarLayout.LayoutParams(-1, bannerHeight);
					layoutParams = v3;
				}
				self.setLayoutParams(layoutParams);
			}
			
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// State 1 is ViewPager's dragging state; a running auto-play is stopped for it.
		if(state == 1) {
			if(this.autoScrollTimer == null) {
				return;
			}
			this.scrollHandler.execute(new BannerAutoPlayStopper(this));
		} else if(state == 0 
		&& this.autoScrollTimer == null) {
			// Reached in the idle state 0 only when no timer exists; the settling state 2 changes
			// nothing.
			this.scrollHandler.execute(new BannerAutoPlayStarter(this));
		}
	}

	public void setBanners(List<IRDataMng.Banner> banners) {
		// Null is ignored. Once banners are held, every later list is ignored too, so a second
		// HN_Banner message cannot replace them.
		if(banners == null) {
			return;
		}
		if(this.banners.size() > 0) {
			return;
		}
		// An empty list adds nothing but still rebuilds dots, selects dot 0 and starts auto-play
		// below.
		if(banners.size() > 0) {
			this.banners.addAll(banners);
		}
		LinearLayout pointsContainer = this.pointsContainer;
		if(pointsContainer != null) {
			pointsContainer.removeAllViews();
			this.dotViews.clear();
			int i = 0;
			while(i < this.banners.size()) {
				// Each dot is 6 dp square with a 6 dp left margin, and all unselected dots share
				// the one normalDotBackground instance.
				View v = new View(this.getContext());
				v.setBackgroundColor(AndroidUtil.toColor(-2130706433));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AndroidUtil.dpToPx(getContext(), 6.0f), AndroidUtil.dpToPx(getContext(), 6.0f));
				layoutParams.leftMargin = AndroidUtil.dpToPx(getContext(), 6.0f);
				v.setBackgroundColor(AndroidUtil.toOpaqueColor(0xffffff));
				v.setLayoutParams(layoutParams);
				v.setBackground(this.normalDotBackground);
				this.dotViews.add(v);
				this.pointsContainer.addView(v);
				++i;
			}
		}
		this.setSelectedDot(0);
		this.pagerAdapter.notifyDataSetChanged();
		// Only one auto-play is started; a running timer is left alone.
		if(this.autoScrollTimer == null) {
			this.scrollHandler.execute(new BannerAutoPlayStarter(this));
		}
	}

	@Override
	public void onPageScrolled(int position, float f, int v2) {
		this.currentPosition = position;
	}

	@Override
	public void onPageSelected(int bannerPosition) {
		int dotIndex;
		// With no dots, the index stays 0 rather than dividing by zero. With 3 dots, position 6002
		// gives 6002 % 3 = 2.
		if(this.dotViews.size() == 0) {
			dotIndex = 0;
		} else {
			dotIndex = bannerPosition % this.dotViews.size();
		}
		this.setSelectedDot(dotIndex);
	}

	/**
	 * Fills one page of the pager with banner item's image (loaded once, then kept on the banner);
	 * a click opens the banner of the selected dot.
	 */
	@Override
	public void bindItem(ImageView view, int item) {
		// item is used directly as a list index, so it must be below banners.size() or get throws.
		IRDataMng.Banner banner = this.banners.get(item);
		if(banner.drawable != null) {
			view.setImageDrawable(banner.drawable);
		} else {
			ImageFileManager.getInstance().loadImage(banner.image, new BannerImageLoader(this, banner, view));
		}
		view.setOnClickListener(new BannerClickListener(this));
	}

	/**
	 * With 3 dots and selectedDot 1, dot 1 gets the selected drawable and dots 0 and 2 the normal
	 * one. An index outside the list leaves all dots normal but is still stored.
	 */
	public final void setSelectedDot(int selectedDot) {
		int i = 0;
		while(i < this.dotViews.size()) {
			View v = this.dotViews.get(i);
			v.setBackground(i == selectedDot ? this.selectedDotBackground : this.normalDotBackground);
			++i;
		}
		this.selectedDot = selectedDot;
	}

	/**
	 * Takes effect at the next global layout, where the raw value is subtracted once for each
	 * side.
	 */
	public void setHPadding(int hPadding) {
		this.hPadding = hPadding;
	}

	/**
	 * This divides the padded width in the height calculation. Zero with a positive width gives an
	 * infinite float, which casts to Integer.MAX_VALUE.
	 */
	public void setXYScale(float scale) {
		this.xyScale = scale;
	}

	public void setPointPaddingBottom(int height) {
	}

	@Override
	public List<IRDataMng.Banner> getBanners() {
		return this.banners;
	}

	@Override
	public void onMessage(String mainKey, Message msg) {
		// Only code 0 on HN_Banner loads banners, taken from the IRDataMng singleton; since
		// setBanners keeps the first non-empty list, later messages change nothing once banners
		// are shown.
		if(!mainKey.equals("HN_Banner") || msg.what != 0) {
			return;
		}
		this.setBanners(IRDataMng.INSTANCE().banners);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setDisableClickItem(boolean disableClickItem) {
		this.disableClickItem = disableClickItem;
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The bus listeners registered for this view go when it leaves the window with its screen.
		EventBus.getInstance().unregister("HN_Banner", this);
	}

}
