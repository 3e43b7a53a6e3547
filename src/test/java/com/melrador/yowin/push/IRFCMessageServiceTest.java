package com.melrador.yowin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.api.request.ApiRequests;
import app.config.model.AppInfo;
import app.config.model.ConfigData;
import app.event.bus.EventBus;
import app.init.InitManager;
import app.position.SdkInitHelper;
import app.push.toast.PushToastManager;
import app.push.toast.RewardToast;
import app.timing.AppContext;
import com.google.firebase.messaging.RemoteMessage;
import com.insta.rewards.R;
import com.melrador.yowin.push.bean.IRPushData;
import lib.timing.sdk.util.store.KeyValueStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.melrador.downloader.activity.insta_rewards.dialog.reward.OWTaskRewardPop;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.insta_rewards.page.PageJumper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.server.RewardsServer;
import testing.App;
import testing.Backend;
import testing.AppRunner;

@RunWith(AppRunner.class)
public class IRFCMessageServiceTest {
    private RewardsServer server;
    // the bus holds its receivers weakly
    private final List<Object> seen = new ArrayList<>();
    private final EventBus.EventReceiver receiver = (name, msg) -> seen.add(name + " " + msg.what);

    @Before
    public void setUp() throws Exception {
        AppContext.application = RuntimeEnvironment.getApplication();
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
        KeyValueStore.Holder.INSTANCE.cache.clear();
        InitManager.initStates.clear();
        SdkInitHelper.pendingInit = null;
    }

    // the data extras of a push, with customizeData base64 as the payload format has it
    private static Bundle push(String customizeJson) {
        Bundle b = new Bundle();
        b.putString("title", "Coins waiting");
        b.putString("body", "Tap to claim");
        b.putString("msgId", "m-1");
        b.putString("customizeData", Base64.encodeToString(customizeJson.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        return b;
    }

    @Test
    public void rewardPushPostsNotificationAndToastWhoseTapClaimsTheRewardFromTheHome() throws Exception {
        App.home();
        String uid = ApiRequests.getInstance().userId;
        // the play-time monitor has reported the target: pt_runner's stage is done
        Backend.post(server, "/api/new/task/download/listen/app/v10", new JSONObject().put("uid", uid)
                .put("offerId", "pt_runner"), ApiRequests.getInstance().token);
        IRFCMessageService service = Robolectric.setupService(IRFCMessageService.class);

        service.onMessageReceived(new RemoteMessage(push(
                "{\"msgId\":\"m-1\",\"taskId\":\"t-1\",\"jsonData\":{\"IR_type\":1,\"IR_data\":{\"offerId\":\"pt_runner\"}}}")));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = service.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("subscribe", n.getChannelId());
        assertEquals("Coins waiting", n.extras.getString(Notification.EXTRA_TITLE));
        // API 31+ rejects a PendingIntent that says neither mutable nor immutable
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("t-1", tap.getStringExtra("taskId"));
        Toast toast = ShadowToast.getLatestToast();
        assertTrue(toast instanceof RewardToast);
        View view = toast.getView();
        assertEquals("Tap to claim", ((TextView) view.findViewById(R.id.tv_push_content)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.receive).getVisibility());

        // MainActivity.onPushClicked claims the offer's reward, then the reward popup shows
        view.performClick();
        App.waitFor(() -> server.coins(uid) == 400);
        App.waitFor(() -> App.dialog(OWTaskRewardPop.class) != null);
    }

    @Test
    public void pagePushOpensItsPageAfterTheReadinessEvents() {
        PageJumper.instance = null;
        EventBus.getInstance().register("HN_Tab", receiver);
        EventBus.getInstance().register("HN_Me", receiver);
        Intent launch = new Intent().putExtras(push("{\"msgId\":\"m-2\",\"jsonData\":{\"IR_type\":3,\"IR_data\":{\"page\":\"withdraw\"}}}"));

        PageJumper.getInstance().handleIntent(launch);
        EventBus.dispatchEvent("HN_UserInfo", 2);
        EventBus.dispatchEvent("HN_OWTaskMng", 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seen.isEmpty());
        EventBus.dispatchEvent("HN_ShareMng", 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("HN_Tab 2", "HN_Me 3"), seen);
    }

    @Test
    public void newTokenWaitsForTheSdkInitThenReachesTheTokenEndpoint() throws Exception {
        IRFCMessageService service = Robolectric.setupService(IRFCMessageService.class);
        service.onNewToken("tok-1");
        assertEquals("tok-1", SdkInitHelper.pendingInit);
        assertEquals(0, server.requests("/v2/token"));

        ConfigData config = new ConfigData();
        config.app = new AppInfo();
        config.app.url = server.url() + "/v2/token";
        KeyValueStore.Holder.INSTANCE.put("Config", config);
        InitManager.initStates.put("k", InitManager.InitState.INIT_SUCCESS);
        service.onNewToken("tok-2");
        for (int i = 0; i < 100 && server.requests("/v2/token") == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(server.lastBody("/v2/token").contains("tok-2"));
    }
}
