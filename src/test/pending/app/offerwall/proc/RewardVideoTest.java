// Parked outside src/test/java until OWTask and RewardVideoState compile: ShareMng needs app.apk.share (issue 11), RewardPrefs
// needs PsApp.instance (issue 14). With those stood in it passes on ads after main's merges (init, web, offer, dl). Calls
// AdsHandleManager as OWTaskProcessor.performTask does until performTask (OWWebActivity, issue 7) is built.
package app.offerwall.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.api.request.ApiRequests;
import app.config.model.ConfigData;
import app.config.model.ConfigVersion;
import app.event.bus.EventBus;
import app.settings.AppSettings;
import app.timing.AppContext;
import app.util2.DeviceInfo;
import com.google.gson.Gson;
import com.melrador.youwin.ads.AdsHandleManager;
import lib.timing.sdk.util.store.KeyValueStore;
import net.rentarex.RequestBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.bean.RewardVideoState;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.RewardsServer;
import testing.Backend;
import testing.AppRunner;

/** J24: the reward video is shown and rewarded; the offer list is polled until the server counts the video. */
@RunWith(AppRunner.class)
public class RewardVideoTest {
    private static final String OFFERS = "/api/new/task/download/offers/v10";
    private RewardsServer server;

    @After
    public void tearDown() {
        OWRewardVideoProc.getInstance().timer.cancel();
        AdsHandleManager.INSTANCE.release();
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void rewardedVideoIsPolledForUntilTheServerCountsItThenTheUserIsRefreshed() throws Exception {
        AppContext.application = RuntimeEnvironment.getApplication();
        DeviceInfo.requestParams = new HashMap<>();
        server = Backend.start();
        JSONObject[] reply = new JSONObject[1];
        RequestBuilder.sendPost(AppSettings.apiHost + "/api/user/register/v8", null, new JSONObject().put("sid", "device-1"),
                new RequestBuilder.ResponseCallback() {
                    public void onSuccess(JSONObject json) { reply[0] = json.optJSONObject("data"); }
                    public void onRequestFailed(String error) { }
                });
        waitFor(() -> reply[0] != null);
        String uid = reply[0].getString("uid");
        ApiRequests.getInstance().userId = uid;
        ApiRequests.getInstance().token = reply[0].getString("token");
        ConfigData config = new ConfigData();
        config.info = new ConfigVersion();
        config.info.key = "uuid-1";
        KeyValueStore.Holder.INSTANCE.put("Config", config);
        // the task list's reward-video task, as TaskUpsert hands it to RewardVideoState
        Object[] offers = new Object[1];
        ApiRequests.getInstance().requestOwList("uuid-1", Arrays.asList("newuser_Insta Rewards"), "nu_video", new ApiRequests.DataCallback() {
            public void onSuccess(Object data) { offers[0] = data; }
            public void onRequestFailed(String reason) { }
        });
        waitFor(() -> offers[0] != null);
        OWTask task = new Gson().fromJson(((JSONArray) offers[0]).getJSONObject(0).toString(), OWTask.class);
        RewardVideoState.INSTANCE().updateTask(task);
        List<Integer> userInfo = new ArrayList<>();
        EventBus.EventReceiver receiver = (name, msg) -> userInfo.add(msg.what);
        EventBus.getInstance().register("HN_UserInfo", receiver);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsHandleManager.INSTANCE.initOm(activity, OWRewardVideoProc.getInstance(), "YOUR_OM_APP_KEY");
        waitFor(AdsHandleManager.INSTANCE::checkOMReady);
        // what OWTaskProcessor.performTask does for a reward-video task
        AdsHandleManager.INSTANCE.showAd(new JSONObject().put("adType", "video").put("extID", task.clickId));
        int polls = server.requests(OFFERS);
        waitFor(() -> server.requests(OFFERS) > polls + 1);
        assertTrue(userInfo.isEmpty());
        assertEquals(0, server.coins(uid));

        server.videoRewarded(task.clickId);
        waitFor(() -> userInfo.contains(3));
        assertEquals(20, server.coins(uid));
        assertEquals(4, RewardVideoState.INSTANCE().getVideos());
        assertTrue(RewardVideoState.INSTANCE().getRemainingSeconds() > 0);
    }
}
