/*
 * Inflates a layout holding the earn, park and me pages, shows one of them per tab and handles
 * back-key messages. It listens on the event bus for SDK and task-manager messages and adds a
 * named handler under "HN_back" in the shared HandlerRegistry; attaching re-adds that handler if
 * it is missing, and detaching removes it and unregisters both event-bus receivers. Ads on the
 * park and me pages are shown in the constructor when SDK initialisation has already succeeded,
 * otherwise when the HN_BTSDK message with code 1 arrives.
 */
package org.melrador.downloader.activity.insta_rewards.root;

import app.analytics.AnalyticsSdk;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;


import com.insta.rewards.R;

import app.rewards.home.SdkInitCallback;
import app.event.bus.EventBus;
import app.settings.AppSettings;
import app.events.HandlerRegistry;
import app.util2.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.root.pages.EarnView;
import org.melrador.downloader.activity.insta_rewards.root.pages.MeView;
import org.melrador.downloader.activity.insta_rewards.root.pages.ParkView;
import org.melrador.downloader.ui.BaseActivity;

public class RootContainer extends RelativeLayout implements HandlerRegistry.Listener, EventBus.EventReceiver {
    public EarnView earnView;
    public ParkView parkView;
    public MeView meView;
    public IRDataMng.Tab currentTab;
    /**
     * Kept so that attach and detach add and remove the same handler object that the constructor
     * registered.
     */
    private HandlerRegistry.NamedHandler backBinding;

    public RootContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.ir_root_container, this);
        earnView = findViewById(R.id.item_earn);
        parkView = findViewById(R.id.item_park);

        meView = findViewById(R.id.item_me);

        EventBus.getInstance().register("HN_BTSDK", this);

        // listen for back-key messages
        if (HandlerRegistry.instance == null) {
            HandlerRegistry.instance = new HandlerRegistry();
        }
        HandlerRegistry registry = HandlerRegistry.instance;
        HandlerRegistry.NamedHandler binding = new HandlerRegistry.NamedHandler("HN_back", this);
        List<HandlerRegistry.NamedHandler> list = registry.handlers.get("HN_back");
        // The handler list for a name is created on first use.
        if (list == null) {
            list = new ArrayList<>();
            registry.handlers.put("HN_back", list);
        }
        list.add(binding);
        backBinding = binding;

        EventBus.getInstance().register("HN_OWTaskMng", this);

        // If the SDK is not ready yet, the ads wait for the HN_BTSDK success message handled in
        // onMessage.
        if (SdkInitCallback.initSuccess) {
            AndroidUtil.logLong("ParkView show", false);
            parkView.bridge.show(AppSettings.parkPosId, AppSettings.parkPosType, parkView.container, parkView);
            AndroidUtil.logLong("MeView show", false);
            meView.bridge.show(AppSettings.mePosId, AppSettings.mePosType, meView.container, meView);
        }
    }

    @Override
    public void handleMessage(String event, Message msg) {
        // Only HN_back with code 1 is handled. On the shop or me tab the back press goes to that
        // page; on earn, or before any tab is shown, the press time is recorded and a toast is
        // shown instead.
        if (!event.equals("HN_back") || msg.what != 1) {
            return;
        }

        if (IRDataMng.Tab.shop == currentTab) {
            parkView.sendBackRequest();
            return;
        } else if (IRDataMng.Tab.me == currentTab) {
            meView.sendBackRequest();
            return;
        }

        HandlerRegistry.Timing.timestamp = System.currentTimeMillis();
        AndroidUtil.showToast("Click again to exit the app");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (HandlerRegistry.instance == null) {
            HandlerRegistry.instance = new HandlerRegistry();
        }
        List<HandlerRegistry.NamedHandler> list =
                HandlerRegistry.instance.handlers.computeIfAbsent("HN_back", name -> new ArrayList<>());
        // The contains check avoids a second copy of the handler the constructor already added,
        // while restoring it after an earlier detach.
        if (!list.contains(backBinding)) {
            list.add(backBinding);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onAttachedToWindow restores only the back handler, not these event-bus registrations.
        EventBus.getInstance().unregister("HN_BTSDK", this);
        EventBus.getInstance().unregister("HN_OWTaskMng", this);
        if (HandlerRegistry.instance == null) {
            return;
        }
        List<HandlerRegistry.NamedHandler> list = HandlerRegistry.instance.handlers.get("HN_back");
        if (list != null) {
            list.remove(backBinding);
        }
    }

    /**
     * currentTab is what handleMessage reads to decide where a back press goes; hidden pages
     * become INVISIBLE, so they keep their layout.
     */
    public void showTab(IRDataMng.Tab tab) {
        currentTab = tab;

        earnView.setVisibility(tab == IRDataMng.Tab.earn ? View.VISIBLE : View.INVISIBLE);
        parkView.setVisibility(tab == IRDataMng.Tab.shop ? View.VISIBLE : View.INVISIBLE);
        meView.setVisibility(tab == IRDataMng.Tab.me ? View.VISIBLE : View.INVISIBLE);

        AndroidUtil.hideKeyboard(AndroidUtil.findActivityFromView(this));

        if (tab == IRDataMng.Tab.earn) {
            earnView.refreshStatusBarColor();

            // report the page view
            AnalyticsSdk.reportEvent("showPage", "taskPage", null, null);

        } else if (tab == IRDataMng.Tab.shop) {
            // Casts the host activity to BaseActivity, so this view must be placed inside one.
            parkView.sendAdShow();
            ((BaseActivity) AndroidUtil.findActivityFromView(parkView)).setStatusBarColor(AndroidUtil.toOpaqueColor(16777215));
        } else if (tab == IRDataMng.Tab.me) {
            meView.sendAdShow();
            ((BaseActivity) AndroidUtil.findActivityFromView(meView)).setStatusBarColor(AndroidUtil.toOpaqueColor(16777215));
        }
    }

    @Override
    public void onMessage(String eventName, Message msg) {
        // Acts only on HN_BTSDK with code 1; HN_OWTaskMng messages, though registered, return here
        // unhandled.
        if (!eventName.equals("HN_BTSDK") || msg.what != 1) {
            return;
        }

        AndroidUtil.logLong("MeView show", false);
        meView.bridge.show(AppSettings.mePosId, AppSettings.mePosType, meView.container, meView);
        AndroidUtil.logLong("ParkView show", false);
        parkView.bridge.show(AppSettings.parkPosId, AppSettings.parkPosType, parkView.container, parkView);
    }

}
