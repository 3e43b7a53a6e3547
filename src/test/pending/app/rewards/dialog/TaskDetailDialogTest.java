// J12/J13. Kept out of src/test/java until MainActivity (issue 14), OWTask (ShareMng needs issue 11's
// app.apk.share classes), BannerView and the ads classes build: move it there then. It needs MainActivity
// to be a PageManager page (a reward popup opens on the top page).
package app.rewards.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.api.request.ApiRequests;
import app.compat.SpUtils;
import app.config.model.AppInfo;
import app.config.model.ConfigData;
import app.config.model.ConfigVersion;
import app.event.bus.EventBus;
import app.messaging.util.AppUtils;
import app.offerwall.task.BundleKeysLoader;
import app.offerwall.task.OfferWallTaskManager;
import app.rewards.jump.PageManager;
import app.settings.AppSettings;
import lib.timing.sdk.util.store.KeyValueStore;
import net.rentarex.RequestBuilder;

import com.google.gson.Gson;
import com.insta.rewards.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.melrador.downloader.activity.insta_rewards.dialog.reward.OWTaskRewardPop;
import org.melrador.downloader.activity.insta_rewards.download.DLManager;
import org.melrador.downloader.activity.insta_rewards.network.TaskDetailMonitor;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.RewardsServer;
import testing.Backend;
import testing.AppRunner;

/**
 * J12/J13: the task detail's get, going and done buttons against the backend stand-in, and the
 * reward popup the claim queues, which waits for the user info, the tasks and the share configs.
 */
@RunWith(AppRunner.class)
public class TaskDetailDialogTest {
    private RewardsServer server;
    private MainActivity activity;
    private Application app;
    private String uid;

    @Before
    public void setUp() throws Exception {
        DialogManager.instance = null;
        PageManager.instance = null;
        EventBus.sharedInstance = null;
        SpUtils.cache.clear();
        ApiRequests.instance = null;
        OfferWallTaskManager.instance = null;
        ShareMng.instance = null;
        TaskDetailMonitor.instance = null;
        DLManager.instance = null;
        app = RuntimeEnvironment.getApplication();
        server = Backend.start();
        ConfigData config = new ConfigData();
        config.info = new ConfigVersion();
        config.info.key = "device-1";
        config.app = new AppInfo();
        KeyValueStore.Holder.INSTANCE.put("Config", config);
        activity = Robolectric.setupActivity(MainActivity.class);
        AppUtils.saveWithdrawStatus(app, "status", "on");

        JSONObject me = post("/api/user/register/v8", new JSONObject().put("sid", "device-1"));
        uid = me.getString("uid");
        // as the registration fills it in RewardsFragment
        IRDataMng.INSTANCE().author = new Gson().fromJson(me.toString(), IRDataMng.Author.class);
        ApiRequests.getInstance().userId = uid;
        ApiRequests.getInstance().token = me.getString("token");
    }

    @After
    public void tearDown() {
        if (TaskDetailMonitor.instance != null) {
            TaskDetailMonitor.instance.active = false;
        }
        KeyValueStore.Holder.INSTANCE.cache.clear();
        server.stop();
    }

    @Test
    public void doneClaimCreditsTheStageAndTheRewardPopupWaitsForTheThreeReadinessEvents() throws Exception {
        // the play-time monitor reports the target reached: the task is done
        post("/api/new/task/download/listen/app/v10", new JSONObject().put("uid", uid).put("offerId", "pt_runner"));
        OWTask task = task("pt_runner", OWTask.OWStage.State.done);
        ShareMng.getInstance();
        await(() -> ShareMng.getInstance().getShare(task.getShareScene()) != null);

        TaskDetailDialog detail = open(task);
        assertEquals("Reward +400 Coins", detail.buttonText.getText().toString());
        detail.buttonText.performClick();
        await(() -> server.coins(uid) == 400);
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof OWTaskRewardPop);

        EventBus.dispatchEvent("HN_UserInfo", 2);
        EventBus.dispatchEvent("HN_OWTaskMng", 4);
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof OWTaskRewardPop);
        EventBus.dispatchEvent("HN_ShareMng", 1);
        await(() -> ShadowDialog.getLatestDialog() instanceof OWTaskRewardPop);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("+400", ((TextView) popup.findViewById(R.id.coin)).getText().toString());
        // the recommended task, another one, opens on a click and closes the popup
        OWTaskRewardPop reward = (OWTaskRewardPop) popup;
        await(() -> reward.recommendView.task != null);
        assertNotEquals("pt_runner", reward.recommendView.task.offerId);
        reward.recommendView.container.performClick();
        idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void withdrawRewardShowsTheCashWithTheWithdrawPicture() throws Exception {
        ShareMng.getInstance();
        await(() -> ShareMng.getInstance().getShare(ShareMng.Scene.withdraw) != null);
        DialogManager.addDialog(DialogManager.Dlg.task_reward, new OWTaskRewardPop.RewardParams(ShareMng.Scene.withdraw, null, 300, 0), null);
        EventBus.dispatchEvent("HN_UserInfo", 2);
        EventBus.dispatchEvent("HN_OWTaskMng", 4);
        EventBus.dispatchEvent("HN_ShareMng", 1);
        await(() -> ShadowDialog.getLatestDialog() instanceof OWTaskRewardPop);
        OWTaskRewardPop popup = (OWTaskRewardPop) ShadowDialog.getLatestDialog();
        assertEquals("+300", popup.cashText.getText().toString());
        assertEquals(View.VISIBLE, popup.cashText.getVisibility());
        assertEquals(View.INVISIBLE, popup.coinText.getVisibility());
        assertEquals(R.drawable.ow_reward_pop_withdraw, shadowOf(popup.mainImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void getTracksThenOpensTheStoreAndGoingOpensTheInstalledApp() throws Exception {
        open(task("rc_words", OWTask.OWStage.State.get)).buttonText.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(Uri.parse("market://details?id=com.example.words"), store.getData());
        await(() -> server.requests("/track") > 0);

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.words";
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName("com.example.words", "com.example.words.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        open(task("rc_words", OWTask.OWStage.State.going)).buttonText.performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(main, launch.getComponent());
        assertEquals("110", launch.getStringExtra("type"));
    }

    @Test
    public void getOfADownloadTaskQueuesTheApkAndShowsTheTipsBar() throws Exception {
        OWTask task = task("pt_runner", OWTask.OWStage.State.get);
        TaskDetailDialog detail = open(task);
        detail.buttonText.performClick();
        idle();
        assertTrue(detail.downloadTips.isShowing());
        await(() -> DLManager.getInstance().cache.getItem(task.landingPage) != null);
        await(() -> server.requests("/track") > 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // as OWTaskProcessor opens an inline task: DialogShowTask on the main thread
    private TaskDetailDialog open(OWTask task) {
        new DialogShowTask(activity, task).run();
        idle();
        return (TaskDetailDialog) ShadowDialog.getLatestDialog();
    }

    // the task as the task list loads it, once in that state (the loader sends HN_OWTaskMng 4)
    private OWTask task(String offerId, OWTask.OWStage.State state) throws Exception {
        OfferWallTaskManager manager = OfferWallTaskManager.getInstance();
        manager.executor.execute(new BundleKeysLoader(manager, null));
        List<OWTask>[] found = new List[1];
        await(() -> {
            manager.queryTask(null, offerId, (tasks, err) -> found[0] = tasks);
            return found[0] != null && !found[0].isEmpty() && found[0].get(0).getState() == state;
        });
        return found[0].get(0);
    }

    private JSONObject post(String path, JSONObject body) throws Exception {
        JSONObject[] reply = new JSONObject[1];
        Map<String, String> headers = new HashMap<>();
        headers.put("uid", ApiRequests.getInstance().userId);
        headers.put("token", ApiRequests.getInstance().token);
        RequestBuilder.sendPost(AppSettings.baseUrl + path, headers, body, new RequestBuilder.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                reply[0] = json;
            }

            @Override
            public void onRequestFailed(String error) {
                reply[0] = new JSONObject();
            }
        });
        await(() -> reply[0] != null);
        assertEquals(reply[0].toString(), 0, reply[0].optInt("code", -1));
        return reply[0].optJSONObject("data");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (EventBus, the popups) until the condition holds, for up to 20 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
