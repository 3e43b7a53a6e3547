package app.track.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import ads.talrinix.sdk.BTSdkManager;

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
 * A page's openGp opens the store's page of the app (market://), then follows the tracker.
 */
@RunWith(AppRunner.class)
public class PlayStoreTrackerTest {
    private RewardsServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openGpOpensTheStore() {
        Sdk.init(102, Robolectric.buildActivity(Activity.class).setup().get());
        BTSdkManager.position.config.controller.openGp("com.example.game", server.url() + "/track?offerId=1&clickId=2");
        assertEquals("market://details?id=com.example.game", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
