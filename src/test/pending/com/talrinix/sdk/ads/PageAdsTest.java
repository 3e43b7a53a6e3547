// Parked outside src/test/java until its classes compile: ReportHelper (init: LogManager, JsonBuilder), JsMessenger (web),
// and youwin AdsHandleManager's OWTask (ShareMng: app.apk.share, issue 11). The page is the AdEventCallback that
// app.web.JsBridge (AdsEventReceiver) registers, until JsBridge is built.
package com.talrinix.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import ads.btiming.sdk.adapter.AdEventCallback;
import app.timing.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J26: a page's showAd and checkAdsReady reach the ad adapters and the ad.* events come back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageAdsTest {
    private final List<String> page = new ArrayList<>();
    private final AdEventCallback bridge = new AdEventCallback() {
        @Override
        public void onJsonEvent(String message) {
            try {
                JSONObject json = new JSONObject(message);
                page.add(json.getString("type") + " " + json.getString("adType") + (json.has("ready") ? " " + json.get("ready") : ""));
            } catch (Exception e) {
                throw new AssertionError(message, e);
            }
        }

        @Override
        public void onEvent(String event, String params) {
        }
    };

    @After
    public void tearDown() {
        AdsHandleManager.INSTANCE.release();
        com.melrador.youwin.ads.AdsHandleManager.INSTANCE.release();
    }

    private List<String> run(String adType) throws Exception {
        page.clear();
        if (adType == null) {
            AdsHandleManager.INSTANCE.checkAdsReady();
        } else {
            AdsHandleManager.INSTANCE.showAd(new JSONObject().put("adType", adType).put("sceneName", "park"));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(page);
    }

    @Test
    public void pageAdsAreReadyAfterInitAndShowReportBackToThePage() throws Exception {
        AppContext.application = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the app's start: the mediation SDK (RewardsFragment), then the SDK config's ad init (ConfigSuccessTask)
        com.melrador.youwin.ads.AdsHandleManager.INSTANCE.initOm(activity, null, "YOUR_OM_APP_KEY");
        AdsHandleManager.INSTANCE.setADTAppkey("YOUR_ADTIMING_APP_KEY", "YOUR_ADTIMING_PLACEMENT_ID");
        AdsHandleManager.INSTANCE.init(activity, "SDK_APP_KEY_PLACEHOLDER");
        AdsHandleManager.INSTANCE.addListener(bridge);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("ad.availabilityChanged video true", "ad.availabilityChanged interstitial true",
                "ad.availabilityChanged offerwall_iron_source true", "ad.availabilityChanged offerwall true"), run(null));
        assertEquals(List.of("ad.show video", "ad.started video", "ad.ended video", "ad.rewarded video", "ad.close video"), run("video"));
        assertEquals(List.of("ad.show interstitial", "ad.close interstitial"), run("interstitial"));
        assertEquals(List.of("ad.show offerwall_iron_source", "ad.close offerwall_iron_source"), run("offerwall_iron_source"));
        assertEquals(List.of("ad.show offerwall", "ad.close offerwall"), run("offerwall"));
    }
}
