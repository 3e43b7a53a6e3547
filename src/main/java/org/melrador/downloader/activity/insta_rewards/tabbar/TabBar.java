/*
 * Bottom bar with earn, shop and me tabs. A click maps the tapped item to a Tab and sends its
 * value as "HN_Tab" on the EventBus. Highlighting is separate: only selectTab changes it, and
 * onClick never calls it. When a listener is set, it must be a RootView; the click then reports a
 * page event, and the me tab also asks the RootView to refresh its badges.
 */
package org.melrador.downloader.activity.insta_rewards.tabbar;

import app.analytics.AnalyticsSdk;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;


import com.insta.rewards.R;

import app.event.bus.EventBus;
import app.strings.StringRes;
import app.util2.AndroidUtil;

import org.melrador.downloader.activity.insta_rewards.RootView;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng.Tab;
import org.melrador.downloader.ui.BaseActivity;

public class TabBar extends LinearLayout implements View.OnClickListener {

    /**
     * Has no methods; onClick casts whatever listener is set to RootView.
     */
    public static interface OnTabBarListener {

    }

    public TabItem earnTab;
    public TabItem shopTab;
    public TabItem meTab;

    public OnTabBarListener listener;

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.ir_tabbar, this);

        final int normalColor = AndroidUtil.toOpaqueColor(0x9C9DA6);
        final int selectedColor = AndroidUtil.toOpaqueColor(0x00AF66);

        earnTab = (TabItem) findViewById(R.id.tab_earn_money);
        earnTab.setup(R.drawable.tabbar_earn_normal, R.drawable.tabbar_earn_select,
                StringRes.translate("Earn money"), normalColor, selectedColor);
        earnTab.setOnClickListener(this);

        shopTab = (TabItem) findViewById(R.id.tab_coin_park);
        shopTab.setup(R.drawable.tabbar_park_normal, R.drawable.tabbar_park_select,
                StringRes.translate("Shop"), normalColor, selectedColor);
        shopTab.setOnClickListener(this);

        meTab = (TabItem) findViewById(R.id.tab_me);
        meTab.setup(R.drawable.tabbar_me_normal, R.drawable.tabbar_me_select,
                StringRes.translate("Me"), normalColor, selectedColor);
        meTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // The cast holds because the constructor registers this listener only on TabItem views.
        TabItem item = (TabItem) view;
        Tab tab = null;

        if (item == earnTab) {

            tab = Tab.earn;
        }
        else if (item == shopTab) {

            tab = Tab.shop;
        }
        else if (item == meTab) {

            tab = Tab.me;
        }

        // A view that matches none of the three tabs sends no event.
        if (tab == null) {
            return;
        }

        EventBus.dispatchEvent("HN_Tab", tab.value);

        if (listener != null) {

            // A listener that is not a RootView throws ClassCastException here.
            RootView rootView = (RootView) listener;

            BaseActivity instance = (BaseActivity) AndroidUtil.findActivityFromView(rootView);

            // Each branch sets page and event only to pass them to reportEvent.
            final String page;
            final String event;
            if (tab == Tab.earn) {
                page = "taskPage";
                event = "clickTabEarnMoeny";
                AnalyticsSdk.reportEvent(event, page, null, null);
            }
            else if (tab == Tab.shop){
                page = "coinParkPage";
                event = "clickTabCoinPark";
                AnalyticsSdk.reportEvent(event, page, null, null);
            }
            else if (tab == Tab.me){
                page = "mePage";
                event = "clickTabMe";
                AnalyticsSdk.reportEvent(event, page, null, null);
            }

            // Badges are refreshed only for the me tab, and only when a listener is set.
            if(tab == Tab.me){
                rootView.updateTabBadges();

            }
        }
    }

    /**
     * Selects exactly one of the three for earn, shop or me; a value that matches none of them, or
     * null, deselects all three.
     */
    public void selectTab(Tab tab) {

        earnTab.updateSelected(tab == Tab.earn);
        shopTab.updateSelected(tab == Tab.shop);
        meTab.updateSelected(tab == Tab.me);
    }

    /**
     * Needed for the analytics and badge refresh in onClick; the value must be a RootView.
     */
    public void setOnTabBarListener(OnTabBarListener listener) {
        this.listener = listener;
    }
}
