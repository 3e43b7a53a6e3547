/*
 * Builds the earn page: it inflates its layout, puts a tasks fragment into its container, connects
 * the offer-wall tab to that fragment, and keeps a loading cover over the page until the SDK
 * config is ready. Readiness starts from SdkInitCallback.isConfigReady(). It turns true only on an
 * HN_BTSDK bus message with code 0, while HN_UserInfo code 1 just rechecks it. App bar scrolling
 * updates verticalOffset, and the activity's status bar color is chosen from that offset. All bus
 * registrations are made in the constructor and removed on detach.
 */
package org.melrador.downloader.activity.insta_rewards.root.pages;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.insta.rewards.R;

import app.event.bus.EventBus;
import app.rewards.home.SdkInitCallback;
import app.rewards.tabs.EarnViewClickListener;
import app.rewards.tabs.earn.EarnFragment;
import app.util2.AndroidUtil;
import app.text.StringUtil;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.banner.BannerView;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.OWTabView;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.title.TitleView;
import org.melrador.downloader.ui.BaseActivity;

public class EarnView
extends LinearLayout
implements AppBarLayout.OnOffsetChangedListener,
EventBus.EventReceiver {

	public TitleView titleView;
	public EarnFragment tasksFragment;
	/**
	 * Read once when the view is created; after that only onEvent sets it, and nothing sets it
	 * back to false.
	 */
	public boolean readyFlag = SdkInitCallback.isConfigReady();
	public int verticalOffset;
	public ProgressBar loadingBar;
	public View loadContainer;
	public AppBarLayout appBar;
	public OWTabView offerWallTab;

	public EarnView(Context c, AttributeSet a) {
		super(c, a);
		LayoutInflater.from(c).inflate(R.layout.ir_root_earn, this);
		setBackgroundColor(AndroidUtil.toOpaqueColor(0xffffff));
		this.appBar = (AppBarLayout)findViewById(R.id.appbar);
		// register this view as an offset listener of the app bar; the app bar's own contains
		// check stops a second construction path from adding this view twice.
		this.appBar.addOnOffsetChangedListener(this);
		this.titleView = (TitleView)findViewById(R.id.title);
		BannerView bannerView = (BannerView)findViewById(R.id.banner);
		this.offerWallTab = (OWTabView)findViewById(R.id.owtab);
		this.loadingBar = (ProgressBar)findViewById(R.id.loading);
		GradientDrawable lDraw = new GradientDrawable();
		lDraw.setCornerRadius(AndroidUtil.dpToPx(getContext(), 10.0f));
		lDraw.setColor(AndroidUtil.toColor(-1154272461));
		this.loadingBar.setBackground(lDraw);
		// The offer-wall tab is registered for HN_BTSDK as a receiver of its own, apart from this
		// view, and is unregistered with it in onDetachedFromWindow.
		EventBus.getInstance().register("HN_BTSDK", this.offerWallTab);
		this.loadContainer = findViewById(R.id.load_container);
		this.loadContainer.setOnClickListener(new EarnViewClickListener(this));
		this.tasksFragment = new EarnFragment();
		// The view's context must lead to a FragmentActivity or this cast throws; the same holds
		// for BaseActivity wherever the status bar color is set.
		FragmentManager fm = ((FragmentActivity)AndroidUtil.findActivityFromView(this)).getSupportFragmentManager();
		// puts the tasks fragment into its container
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.tasks_container, this.tasksFragment, null);
		// commit() schedules the transaction rather than running it at once, so the fragment is
		// not yet attached when the next line hands it to the offer-wall tab.
		ft.commit();
		this.offerWallTab.setCallback(this.tasksFragment);
		AndroidUtil.logLong("Handler regist HN_Balance, HN_PrimeTask", false);
		EventBus.getInstance().register("HN_BTSDK", (EventBus.EventReceiver)this);
		EventBus.getInstance().register("HN_UserInfo", (EventBus.EventReceiver)this);
		// Covers the case where the config was already ready when readyFlag was read at
		// construction.
		this.hideLoadingIfReady();
	}

	@Override
	public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
		// AppBarLayout reports 0 when fully expanded and negative values as it collapses;
		// getStatusBarColor compares this stored value.
		this.verticalOffset = verticalOffset;
		((BaseActivity)AndroidUtil.findActivityFromView(this)).setStatusBarColor2(this.getStatusBarColor());
	}

	public void hideLoadingIfReady() {
		StringBuilder sBuilder = StringUtil.newBuilder("checkReady ").append(this.readyFlag);
		AndroidUtil.logLong(sBuilder.toString(), false);
		// While not ready, the loading cover stays up; a later HN_BTSDK event with code 0 calls
		// back here.
		if(!this.readyFlag) {
			return;
		}
		AndroidUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(EarnView.this.loadContainer == null) {
					return;
				}
				EarnView.this.loadContainer.setVisibility(View.GONE);
			}
		});
	}

	private int getStatusBarColor() {
        AppBarLayout appBarLayout = this.appBar;
        TitleView titleView = this.titleView;
        // Without the title or the app bar there is no header height, so the same color as the
        // not-scrolled-past case is returned.
        if (titleView != null && appBarLayout != null) {
            int headerHeight2 = titleView.getHeaderHeight();
            // The other color is used once the app bar has scrolled at least the header height.
            // With a 200 px header, offset -200 gives 0 and takes that branch, while offset -150
            // gives 50 and does not.
            if (this.verticalOffset + headerHeight2 <= 0) {
                return AndroidUtil.toOpaqueColor(0xf5f6f9);
            }
            return AndroidUtil.toOpaqueColor(0xaf66);
        }
		return AndroidUtil.toOpaqueColor(0xaf66);
    }

	/**
	 * Reapplies the color for the stored offset without waiting for an app bar offset event.
	 */
	public void refreshStatusBarColor() {
		((BaseActivity)AndroidUtil.findActivityFromView(this)).setStatusBarColor2(this.getStatusBarColor());
	}

	public void onEvent(String mainKey, Message msg) {
		int v1 = msg.what;
		// Only code 0 on HN_BTSDK counts as ready here; any other code leaves readyFlag unchanged.
		if(!mainKey.equals("HN_BTSDK")
		|| v1 != 0) {
			return;
		}
		this.readyFlag = true;
		this.hideLoadingIfReady();
	}

	@Override
	public void onMessage(String mainKey, Message msg) {
		// HN_BTSDK, which the SDK side sends on this bus too, goes to onEvent
		if (mainKey.equals("HN_BTSDK")) {
			onEvent(mainKey, msg);
			return;
		}
		// HN_UserInfo with code 1 only rechecks readiness; it never sets readyFlag itself.
		if(!mainKey.equals("HN_UserInfo")
		|| msg.what != 1) {
			return;
		}
		this.hideLoadingIfReady();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onDetachedFromWindow() {
		// Registration happens only in the constructor, so after this runs a reattached view gets
		// no further bus messages.
		super.onDetachedFromWindow();
		// The bus listeners registered for this view go when it leaves the window with its screen.
		EventBus.getInstance().unregister("HN_BTSDK", this.offerWallTab);
		EventBus.getInstance().unregister("HN_BTSDK", this);
		EventBus.getInstance().unregister("HN_UserInfo", this);
	}

}
