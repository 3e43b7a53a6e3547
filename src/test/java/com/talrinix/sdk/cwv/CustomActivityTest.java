package com.talrinix.sdk.cwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import ads.talrinix.sdk.BTSdkManager;
import app.internal.core.webview.WebViewManager;
import app.web.InterceptWebView;
import app.web.JsBridge;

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
 * A position's page loads a web view (loadWv), shows it over the app in CustomActivity
 * (showWv) and closes it (closeWv), which ends the activity.
 */
@RunWith(AppRunner.class)
public class CustomActivityTest {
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
    public void loadShowAndCloseAWebViewFromAPage() {
        Sdk.init(102, Robolectric.buildActivity(Activity.class).setup().get());
        JsBridge page = BTSdkManager.position.config.controller;
        WebViewManager manager = WebViewManager.Holder.instance;

        page.postMessage("{\"m\":\"loadWv\",\"d\":{\"id\":7,\"url\":\"" + server.url() + "/files/offer.html\"}}");
        Sdk.waitFor(() -> manager.webViews.containsKey(7));
        InterceptWebView webView = manager.webViews.get(7);
        assertEquals(server.url() + "/files/offer.html", shadowOf(webView).getLastLoadedUrl());

        page.postMessage("{\"m\":\"showWv\",\"d\":{\"id\":7}}");
        Sdk.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CustomActivity shown = Robolectric.buildActivity(CustomActivity.class, started).setup().get();
        assertSame(shown.container, webView.getParent());

        page.postMessage("{\"m\":\"closeWv\",\"d\":{\"id\":7}}");
        Sdk.waitFor(shown::isFinishing);
        assertFalse(manager.webViews.containsKey(7));
    }
}
