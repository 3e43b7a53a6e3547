package app.position2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import ads.talrinix.sdk.BTSdkManager;
import app.position.PositionImpl;
import app.timing.LifecycleTracker;
import app.timing.PeriodicTrackTask;
import app.web.WebViewManager;

import com.talrinix.sdk.BTActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.server.RewardsServer;
import testing.Backend;
import testing.Sdk;
import testing.AppRunner;

/**
 * A refresh tick asks the stand-in for the config's lazy positions, downloads them and their
 * end card, and tells the pages (wv.posReady); the next round goes out after it. A page's
 * openEc then shows the end card in BTActivity, which its page closes with closeEc.
 */
@RunWith(AppRunner.class)
public class PositionRefreshTest {
    private RewardsServer server;
    private PositionImpl page;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk.init(101, activity);
        page = BTSdkManager.position.config;
        new PeriodicTrackTask(LifecycleTracker.LifecycleHolder.instance).run();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTickDownloadsTheLazyPositionAndTellsThePages() {
        Sdk.waitFor(() -> String.valueOf(shadowOf(page.webView).getLastEvaluatedJavascript()).contains("wv.posReady"));
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains("\"id\":103"));
        assertEquals("[103]", server.lastBody("/v2/position/refresh"));
        assertTrue(new File(page.webView.getContext().getFilesDir(), "talrinix/pos/103/index.html").exists());

        // the round (the config's end card in the answer too) ends, and the next one goes out after
        // the interval's ticks
        PositionManager positions = PositionManager.InstanceHolder.INSTANCE;
        Sdk.waitFor(() -> !positions.isDownloading.get());
        for (long tick = 0; tick < positions.pageLimit; tick++) {
            new PeriodicTrackTask(LifecycleTracker.LifecycleHolder.instance).run();
        }
        Sdk.waitFor(() -> server.requests("/v2/position/refresh") == 2);
    }

    @Test
    public void openEcShowsTheEndCardUntilItsPageSendsCloseEc() {
        Sdk.waitFor(() -> WebViewManager.EcWebViewManagerHolder.INSTANCE.getWebView(1) != null);
        page.controller.postMessage("{\"m\":\"openEc\",\"d\":{}}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(101, started.getIntExtra("pid", 0));
        BTActivity endCard = Robolectric.buildActivity(BTActivity.class, started).setup().get();
        assertEquals(1, endCard.ecId);
        assertEquals(endCard.rootLayout, WebViewManager.EcWebViewManagerHolder.INSTANCE.getWebView(1).getParent());

        WebViewManager.EcWebViewManagerHolder.INSTANCE.jsBridges.get(1).postMessage("{\"m\":\"closeEc\",\"d\":{}}");
        assertTrue(endCard.isFinishing());
    }
}
