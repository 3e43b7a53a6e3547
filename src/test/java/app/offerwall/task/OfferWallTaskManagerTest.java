package app.offerwall.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Message;

import app.api.request.ApiRequests;
import app.api.request.MonitorAddTask;
import app.api.request.UserRegisterHandler;
import app.compat.SpUtils;
import app.config.model.AppInfo;
import app.config.model.ConfigData;
import app.config.model.ConfigVersion;
import app.event.bus.EventBus;
import app.settings.AppSettings;
import app.timing.AppContext;
import app.util2.DeviceInfo;
import lib.timing.sdk.util.store.KeyValueStore;
import net.rentarex.RequestBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.network.TaskDetailMonitor;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.RewardsServer;
import testing.Backend;
import testing.AppRunner;

/**
 * The offer-wall task store against the backend stand-in: the load RewardsFragment posts, the
 * reports that follow it, the ChannelRisk case and the offer monitor of an open task detail.
 */
@RunWith(AppRunner.class)
public class OfferWallTaskManagerTest implements EventBus.EventReceiver {
    private static final String[] CHANNELS = {"newuser_Insta Rewards", "primetask_Insta Rewards",
            "highbonus_Insta Rewards", "fixed_Insta Rewards", "recommend_Insta Rewards", "cumulative_Insta Rewards"};

    private RewardsServer server;
    private final List<Message> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppContext.application = RuntimeEnvironment.getApplication();
        server = Backend.start();
        SpUtils.cache.clear();
        DeviceInfo.requestParams = new HashMap<>();
        ApiRequests.instance = null;
        OfferWallTaskManager.instance = null;
        IRDataMng.INSTANCE().userInfo.signed = true;
        ConfigData config = new ConfigData();
        config.info = new ConfigVersion();
        config.info.key = "key-1";
        config.app = new AppInfo();
        config.app.appId = "app-1";
        KeyValueStore.Holder.INSTANCE.put("Config", config);
        EventBus.getInstance().register("HN_OWTaskMng", this);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister("HN_OWTaskMng", this);
        KeyValueStore.Holder.INSTANCE.cache.clear();
        DeviceInfo.requestParams = null;
        server.stop();
    }

    @Override
    public void onMessage(String name, Message msg) {
        Message copy = new Message();
        copy.copyFrom(msg);
        events.add(copy);
    }

    @Test
    public void bundleLoadFillsEveryChannelThenReportsLoginInvitesAndSignIn() throws Exception {
        JSONObject me = register("device-a", "");
        register("device-b", me.getString("inviteCode"));
        ApiRequests.getInstance().userId = me.getString("uid");
        ApiRequests.getInstance().token = me.getString("token");

        OfferWallTaskManager manager = OfferWallTaskManager.getInstance();
        manager.executor.execute(new BundleKeysLoader(manager, null));
        await(() -> event(4) != null && !IRDataMng.INSTANCE().getSigned()
                && server.requests("/api/user/invite/auth/task/v6") == 2);

        for (String channel : CHANNELS) {
            assertFalse(channel, query(manager, channel, null).isEmpty());
        }
        assertTrue(query(manager, "GameCenter", null).isEmpty());
        String logins = server.lastBody("/api/new/task/download/continuous/login/v4");
        for (String offerId : new String[] {"fx_login3", "fx_login15", "cu_login7", "cu_login30"}) {
            assertTrue(logins, logins.contains("\"" + offerId + "\""));
        }
        assertTrue(server.lastBody("/api/new/task/continuous/sign/in/info/v9").contains("\"fx_sign7\""));
        // one invitee: the one-invite task is authorised and goes done, the three-invite one does not
        await(() -> query(manager, null, "rc_invite1").get(0).getState() == OWTask.OWStage.State.done);
        assertEquals(OWTask.OWStage.State.get, query(manager, null, "cu_invite3").get(0).getState());
    }

    @Test
    public void channelRiskLoadsTheGameCenterAloneAndOtherChannelsReadEmpty() throws Exception {
        SpUtils.getDefault().prefs.edit().putString("ChannelRisk", "on").commit();
        login();
        OfferWallTaskManager manager = OfferWallTaskManager.getInstance();
        manager.executor.execute(new GameCenterLoader(manager, null));
        await(() -> event(4) != null);

        assertEquals(3, query(manager, "GameCenter", null).size());
        assertTrue(query(manager, "recommend_Insta Rewards", null).isEmpty());
        List<OWTask>[] result = new List[2];
        String[] error = new String[1];
        manager.queryTask("primetask_Insta Rewards", "pt_puzzle", (tasks, err) -> { result[0] = tasks; error[0] = err; });
        manager.queryNewUserTask(OWTask.Code.BindMobile, 0, (tasks, err) -> result[1] = tasks);
        await(() -> result[1] != null);
        assertNull(result[0]);
        assertTrue(error[0], error[0].contains("pt_puzzle"));
        assertTrue(result[1].isEmpty());
        List<OWTask>[] picked = new List[1];
        manager.executor.execute(new RecommendTaskPicker(manager, 1, null, (tasks, err) -> picked[0] = tasks));
        await(() -> picked[0] != null);
        assertTrue(picked[0].isEmpty());
    }

    @Test
    public void offerMonitorMovesTheInstalledAppsTaskToGoing() throws Exception {
        login();
        OfferWallTaskManager manager = OfferWallTaskManager.getInstance();
        manager.executor.execute(new BundleKeysLoader(manager, null));
        await(() -> event(4) != null);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzle";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        TaskDetailMonitor monitor = new TaskDetailMonitor();
        monitor.worker.execute(new MonitorAddTask(monitor, "pt_puzzle", "primetask_Insta Rewards", OWTask.OWStage.State.get));
        try {
            await(() -> event(1) != null);
        } finally {
            monitor.active = false;
        }
        OWTask task = (OWTask) event(1).obj;
        assertEquals("pt_puzzle", task.offerId);
        assertEquals(OWTask.OWStage.State.going, task.getState());
        assertEquals(OWTask.OWStage.State.going, query(manager, null, "pt_puzzle").get(0).getState());
        assertEquals(OWTask.OWStage.State.going, monitor.monitors.get(0).state);
    }

    @Test
    public void aTaskWithoutATitleLeavesTheListLoaded() throws Exception {
        server.stop();
        Path data = Files.createTempFile("rewards", ".json");
        Files.writeString(data, Files.readString(Paths.get("stubs/server/data/rewards.json"))
                .replace("\"title\": \"Install Puzzle Land\",", ""));
        server = Backend.start(data);
        login();
        OfferWallTaskManager manager = OfferWallTaskManager.getInstance();
        manager.executor.execute(new BundleKeysLoader(manager, null));
        await(() -> event(4) != null);

        assertEquals("Puzzle Land", query(manager, null, "pt_puzzle").get(0).getTitle());
    }

    private void login() throws Exception {
        JSONObject me = register("device-a", "");
        ApiRequests.getInstance().userId = me.getString("uid");
        ApiRequests.getInstance().token = me.getString("token");
    }

    private JSONObject register(String sid, String inviteCode) throws Exception {
        JSONObject[] data = new JSONObject[1];
        JSONObject body = new JSONObject().put("sid", sid).put("inviteCode", inviteCode);
        RequestBuilder.sendPost(AppSettings.baseUrl + "/api/user/register/v8", new HashMap<>(), body,
                new UserRegisterHandler(ApiRequests.getInstance(), new ApiRequests.DataCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        data[0] = (JSONObject) obj;
                    }

                    @Override
                    public void onRequestFailed(String reason) {
                        throw new AssertionError(reason);
                    }
                }));
        await(() -> data[0] != null);
        return data[0];
    }

    private static List<OWTask> query(OfferWallTaskManager manager, String channel, String offerId) throws Exception {
        List<OWTask>[] result = new List[1];
        manager.queryTask(channel, offerId, (tasks, err) -> result[0] = tasks == null ? Arrays.asList() : tasks);
        await(() -> result[0] != null);
        return result[0];
    }

    private Message event(int what) {
        for (Message msg : events) {
            if (msg.what == what) {
                return msg;
            }
        }
        return null;
    }

    /** Runs the main looper (where EventBus delivers) until the condition holds, for up to 20 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
