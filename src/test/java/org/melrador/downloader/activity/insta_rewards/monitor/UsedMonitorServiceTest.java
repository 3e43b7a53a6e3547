package org.melrador.downloader.activity.insta_rewards.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import app.api.request.ApiRequests;
import app.rewards.core.home.module.monitor.MonitorItem;
import app.timing.AppContext;
import app.usage.monitor.MonitorBinder;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.server.RewardsServer;
import testing.Backend;
import testing.AppRunner;

/** The play-time monitor, bound and fed the way MainActivity binds and feeds it. */
@RunWith(AppRunner.class)
public class UsedMonitorServiceTest {
    private static final String LISTEN = "/api/new/task/download/listen/app/v10";
    private static final String GAME = "com.example.puzzle";
    private RewardsServer server;
    private UsedMonitorService service;

    @Before
    public void setUp() throws Exception {
        // the timer ticks on the main looper's clock
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        Application app = RuntimeEnvironment.getApplication();
        AppContext.application = app;
        server = Backend.start();
        JSONObject user = register();
        ApiRequests.instance = null;
        ApiRequests.getInstance().userId = user.getString("uid");
        ApiRequests.getInstance().token = user.getString("token");
        ShadowSettings.setCanDrawOverlays(true);

        Intent intent = new Intent(app, UsedMonitorService.class);
        UsedMonitorService created = Robolectric.buildService(UsedMonitorService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, UsedMonitorService.class), created.onBind(intent));
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((MonitorBinder) binder).service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        advance(0);

        // what setPackageMonitor hands over for an inline task of the list
        MonitorItem item = new MonitorItem();
        item.packageName = GAME;
        item.offerId = "pt_puzzle";
        item.clickId = user.getString("uid") + "-1";
        item.deviceId = "dev-1";
        item.durations = new ArrayList<>();
        item.durations.add(60L);
        service.itemsById.put(item.packageName, item);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("robolectric.useRealCountDownTimer");
    }

    @Test
    public void playingTheTaskAppLongEnoughCountsDownAndReportsOnce() throws Exception {
        toForeground(GAME);
        for (int i = 0; i < 10; i++) {
            advance(1);
        }
        assertTrue(windowViews().contains(service.floatingView));
        assertEquals("54s", service.timeView.getText().toString());

        for (int i = 0; i < 60; i++) {
            advance(1);
        }
        assertEquals(1, server.requests(LISTEN));
        assertTrue(server.lastBody(LISTEN).contains("pt_puzzle"));
        assertFalse(service.itemsById.containsKey(GAME));
        assertEquals("Reward", service.timeView.getText().toString());
    }

    @Test
    public void leavingTheAppBeforeTheTargetSendsNothing() throws Exception {
        toForeground(GAME);
        for (int i = 0; i < 10; i++) {
            advance(1);
        }
        Thread.sleep(2100); // the game's event drops out of the 2 s window the monitor reads
        toForeground("com.android.launcher");
        advance(60);
        assertEquals(10, service.startTime);
        assertFalse(windowViews().contains(service.floatingView));
        assertEquals(0, server.requests(LISTEN));
    }

    private JSONObject register() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/user/register/v8").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"sid\":\"monitor-test\"}".getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
    }

    private void toForeground(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis() - 100, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    // runs the host's clock on and waits for the threads its timer ticks started
    private void advance(long seconds) throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> windowViews() {
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }
}
