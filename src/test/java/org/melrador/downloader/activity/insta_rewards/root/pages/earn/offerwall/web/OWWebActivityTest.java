package org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.api.request.ApiRequests;
import app.api.request.UserRegisterHandler;
import app.offerwall.task.BundleKeysLoader;
import app.offerwall.task.OWTaskProcessor;
import app.offerwall.task.OfferWallTaskManager;
import app.settings.AppSettings;
import app.util2.DeviceInfo;
import app.webview3.JsBridge;
import lib.timing.sdk.util.store.KeyValueStore;
import net.rentarex.RequestBuilder;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stub.server.RewardsServer;
import testing.App;
import testing.Backend;
import testing.Sdk;
import testing.AppRunner;

/**
 * The offer page of a logged-in user: it loads the task's page with the device id in place of
 * {did}, answers the page's h5_ready and ow_h5_task_ad with the task and the channels asked for, and
 * its push-permission request.
 */
@RunWith(AppRunner.class)
public class OWWebActivityTest {
    private static final String FIXED = "fixed_Insta Rewards";
    private RewardsServer server;
    private MainActivity host;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        DeviceInfo.requestParams = null;
        ApiRequests.instance = null;
        OfferWallTaskManager.instance = null;
        // the ad id an earlier start saved, as the store holds it once loaded
        KeyValueStore.Holder.INSTANCE.cache.put("AdvertisingId", "gaid-1");
        // the host activity the bridge reads the withdraw status through (MainActivity.onCreate sets it)
        host = MainActivity.instance = Robolectric.buildActivity(MainActivity.class).get();
        Sdk.init(102, Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        KeyValueStore.Holder.INSTANCE.cache.clear();
        server.stop();
    }

    @Test
    public void loadsTheTaskPageWithTheDeviceIdAndAnswersThePage() throws Exception {
        JSONObject[] user = new JSONObject[1];
        RequestBuilder.sendPost(AppSettings.baseUrl + "/api/user/register/v8", new HashMap<>(),
                new JSONObject().put("sid", "device-a").put("inviteCode", ""),
                new UserRegisterHandler(ApiRequests.getInstance(), new ApiRequests.DataCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        user[0] = (JSONObject) data;
                    }

                    @Override
                    public void onRequestFailed(String reason) {
                        throw new AssertionError(reason);
                    }
                }));
        App.idleUntil(() -> user[0] != null);
        ApiRequests.getInstance().userId = user[0].getString("uid");
        ApiRequests.getInstance().token = user[0].getString("token");
        // the task list as the earn tab loads it
        OfferWallTaskManager manager = OfferWallTaskManager.getInstance();
        manager.executor.execute(new BundleKeysLoader(manager, null));
        App.idleUntil(() -> manager.tasksByChannelOffer.containsKey(FIXED)
                && manager.tasksByChannelOffer.get(FIXED).containsKey("fx_installed"));

        // a click on the task's row
        OWTaskProcessor.getInstance().performTask(host, manager.tasksByChannelOffer.get(FIXED).get("fx_installed"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<OWWebActivity> controller = Robolectric.buildActivity(OWWebActivity.class, intent).setup();
        OWWebActivity activity = controller.get();
        ShadowWebView web = shadowOf(activity.webView);
        App.idleUntil(() -> web.getLastLoadedUrl() != null);
        assertEquals(server.url() + "/files/installed.html?offerId=fx_installed&did=gaid-1", web.getLastLoadedUrl());

        // the page's part: its script calls the bridge it finds under the interface name
        JsBridge page = (JsBridge) web.getJavascriptInterface("sdk");
        page.postMessage("{\"m\":\"event\",\"d\":{\"event\":\"h5_ready\",\"data\":{}}}");
        shadowOf(Looper.getMainLooper()).runOneTask();
        String ready = web.getLastEvaluatedJavascript();
        assertTrue(ready, ready.startsWith("window.postMessage({\"type\":\"wv.ow_ad_task_h5\""));
        assertTrue(ready, ready.contains("\"offerId\":\"fx_installed\"") && ready.contains("\"coin\":100")
                && ready.contains("\"uid\":\"" + user[0].getString("uid") + "\""));

        page.postMessage("{\"m\":\"event\",\"d\":{\"event\":\"ow_h5_task_ad\",\"data\":{\"offerId\":\"fx_installed\","
                + "\"channels\":[\"recommend_Insta Rewards\"]}}}");
        App.idleUntil(() -> web.getLastEvaluatedJavascript().contains("recommend_Insta Rewards"));
        String tasks = web.getLastEvaluatedJavascript();
        assertTrue(tasks, tasks.contains("\"offerId\":\"rc_words\"") && tasks.contains("\"stageId\":\"s1\""));
        // a request with no data still gets its reply, the headers alone
        page.postMessage("{\"m\":\"event\",\"d\":{\"event\":\"ow_h5_task_ad\"}}");
        App.idleUntil(() -> !web.getLastEvaluatedJavascript().contains("recommend_Insta Rewards"));
        String bare = web.getLastEvaluatedJavascript();
        assertTrue(bare, bare.startsWith("window.postMessage({\"type\":\"wv.ow_ad_task_h5\"") && bare.contains("\"header\""));

        // push is off: the page's request opens the notification settings; back from there the page
        // gets the new state
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        page.postMessage("{\"m\":\"event\",\"d\":{\"event\":\"h5_permission_set\",\"data\":{\"permission\":[\"push\"]}}}");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(notifications).setNotificationsEnabled(true);
        controller.pause().resume();
        String permission = "window.postMessage({\"type\":\"wv.ad_permission\",\"data\":{\"push\":1}}, '*')";
        // the main looper's tasks in order, up to the reply (others, such as a late task list, may come first)
        for (int i = 0; i < 20 && !permission.equals(web.getLastEvaluatedJavascript()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(permission, web.getLastEvaluatedJavascript());
    }
}
