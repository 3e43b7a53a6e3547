package org.melrador.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.download.tasks.DownloadCache;
import app.webview3.JsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.insta_rewards.download.DLManager;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import stub.server.RewardsServer;
import testing.App;
import testing.Backend;
import testing.Sdk;
import testing.AppRunner;

/**
 * The web page a banner opens: it loads the banner's URL; the page's download request downloads the
 * URL the page names (with its name, icon and package) and shows the tips bar; its back closes it.
 */
@RunWith(AppRunner.class)
public class BTWebActivityTest {
    private RewardsServer server;

    @Before
    public void setUp() throws Exception {
        DLManager.instance = null;
        DownloadCache.instance = null;
        server = Backend.start();
        Sdk.init(102, Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadRequestDownloadsThePagesUrlAndBackCloses() throws Exception {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).get();
        String page = server.url() + "/files/news.html";
        BTWebActivity.launch(host, "banner", page, null, true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        BTWebActivity activity = Robolectric.buildActivity(BTWebActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(page, web.getLastLoadedUrl());

        // the page's part, through the bridge under its interface name
        JsBridge bridge = (JsBridge) web.getJavascriptInterface("sdk");
        String apk = server.url() + "/files/com.example.runner.apk";
        String icon = server.url() + "/files/icon_runner.png";
        bridge.postMessage("{\"type\":\"download\",\"data\":{\"url\":\"" + apk + "\",\"bundle\":\"com.example.runner\","
                + "\"icon\":\"" + icon + "\",\"name\":\"Runner\"}}");
        DLManager manager = DLManager.getInstance();
        App.idleUntil(() -> manager.cache.getItem(apk) != null && manager.cache.getItem(apk).state == DLManager.State.Downloaded);
        DLManager.DownloadTask task = manager.cache.getItem(apk);
        assertEquals("Runner", task.name);
        assertEquals(icon, task.key);
        assertEquals("com.example.runner", task.bundle);
        assertTrue(task.totalSize > 0);
        assertTrue(activity.popupWindow.isShowing());

        bridge.postMessage("{\"type\":\"back\"}");
        assertTrue(activity.isFinishing());
    }
}
