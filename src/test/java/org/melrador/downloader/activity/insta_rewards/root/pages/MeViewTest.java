package org.melrador.downloader.activity.insta_rewards.root.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;

import app.event.bus.EventBus;
import app.events.HandlerRegistry;
import app.position.PositionImpl;
import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.server.RewardsServer;
import testing.App;
import testing.Backend;
import testing.Sdk;
import testing.AppRunner;

/**
 * The Me page once the SDK is up: its ad position shows in the page's container, and the page's
 * tab, data-changed and back answers reach the app, once (the Park page beside it takes only its own).
 */
@RunWith(AppRunner.class)
public class MeViewTest implements EventBus.EventReceiver {
    private final List<String> events = new ArrayList<>();
    private RewardsServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk.init(102, activity);
        for (String name : new String[] {"HN_Tab", "HN_UserInfo"}) {
            EventBus.getInstance().register(name, this);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Override
    public void onMessage(String name, Message msg) {
        events.add(name + " " + msg.what);
    }

    private static String im(String event, String data) {
        return "{\"m\":\"postMessage\",\"d\":{\"target\":\"im\",\"message\":{\"event\":\"" + event + "\",\"data\":" + data + "}}}";
    }

    @Test
    public void pageShowsInTheContainerAndItsEventsReachTheApp() throws Exception {
        MeView me = new MeView(activity, null);
        ParkView park = new ParkView(activity, null);
        // as ir_root_container's inflater does, then RootContainer once the SDK is up
        me.onFinishInflate();
        park.onFinishInflate();
        activity.addContentView(me, new ViewGroup.LayoutParams(-1, -1));
        activity.addContentView(park, new ViewGroup.LayoutParams(-1, -1));
        park.bridge.show(AppSettings.parkPosId, AppSettings.parkPosType, park.container, park);
        me.bridge.show(AppSettings.mePosId, AppSettings.mePosType, me.container, me);
        PositionImpl page = me.bridge.position;
        assertSame(me.container, page.webView.getParent());
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("creative_me.html"));

        page.controller.postMessage(im("h5_tab_req", "{\"index\":2,\"sub\":{\"event\":\"withdraw\"}}"));
        App.idleUntil(() -> events.contains("HN_Tab 2"));
        // the Park page's bridge leaves the Me page's messages alone
        assertEquals(1, events.size());
        // HN_Me 3 comes back to the page as the withdraw page to open
        App.idleUntil(() -> String.valueOf(shadowOf(page.webView).getLastEvaluatedJavascript()).contains("wv.ad_open_page"));
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains("withdraw"));

        page.controller.postMessage(im("h5_data_changed", "{\"type\":\"user_info\"}"));
        App.idleUntil(() -> events.contains("HN_UserInfo 3"));

        long before = System.currentTimeMillis();
        page.controller.postMessage(im("h5_back_rsp", "{\"state\":1}"));
        App.idleUntil(() -> HandlerRegistry.Timing.timestamp >= before);
        assertEquals("Click again to exit the app", ShadowToast.getTextOfLatestToast());
    }
}
