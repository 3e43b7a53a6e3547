package com.talrinix.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.timing.AppContext;
import app.web.InterceptWebView;
import app.web.JsBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.server.RewardsServer;
import testing.Backend;
import testing.AppRunner;

/** A page's showAd and the ad check reach the offerwall adapters, and the ad.* events come back to the page. */
@RunWith(AppRunner.class)
public class PageAdsTest {
    private RewardsServer server;
    private InterceptWebView webView;

    @After
    public void tearDown() {
        AdsHandleManager.INSTANCE.release();
        server.stop();
    }

    /** The messages the page gets (window.postMessage) until the main looper is idle: type, adType and ready. */
    private List<String> page() throws Exception {
        List<String> seen = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = shadowOf(webView).getLastEvaluatedJavascript();
        while (!looper.isIdle()) {
            looper.runOneTask();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != last) {
                last = js;
                JSONObject m = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(", '*')")));
                seen.add(m.getString("type") + " " + m.getString("adType") + (m.has("ready") ? " " + m.get("ready") : ""));
            }
        }
        return seen;
    }

    @Test
    public void pageShowsTheOfferwallsAndGetsTheirEventsBack() throws Exception {
        AppContext.application = RuntimeEnvironment.getApplication();
        server = Backend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK config's ad init (ConfigSuccessTask), then a page with its bridge
        AdsHandleManager.INSTANCE.setADTAppkey("YOUR_ADTIMING_APP_KEY", "YOUR_ADTIMING_PLACEMENT_ID");
        AdsHandleManager.INSTANCE.init(activity, "SDK_APP_KEY_PLACEHOLDER");
        webView = new InterceptWebView(activity);
        JsBridge bridge = new JsBridge();
        bridge.attach(101, 0, webView);
        shadowOf(Looper.getMainLooper()).idle();

        // what the bridge's jsLoaded asks once the page has loaded
        AdsHandleManager.INSTANCE.checkAdsReady();
        // (the video and interstitial are also ready once the app has started the mediation SDK)
        assertTrue(page().containsAll(List.of("ad.availabilityChanged offerwall_iron_source true", "ad.availabilityChanged offerwall true")));
        bridge.postMessage("{\"m\":\"showAd\",\"d\":{\"adType\":\"offerwall_iron_source\",\"sceneName\":\"park\"}}");
        assertEquals(List.of("ad.show offerwall_iron_source", "ad.close offerwall_iron_source"), page());
        bridge.postMessage("{\"m\":\"showAd\",\"d\":{\"adType\":\"offerwall\",\"uuid\":\"uuid-1\"}}");
        assertEquals(List.of("ad.show offerwall", "ad.close offerwall"), page());
    }
}
