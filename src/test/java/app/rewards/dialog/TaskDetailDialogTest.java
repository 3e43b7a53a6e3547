package app.rewards.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import app.event.bus.EventBus;
import app.offerwall.task.OfferWallTaskManager;
import app.offerwall.task.TaskViewHolder;
import app.rewards.tabs.earn.EarnFragment;
import app.settings.AppSettings;
import lib.timing.sdk.util.store.KeyValueStore;
import net.rentarex.RequestBuilder;

import com.insta.rewards.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.MainActivity;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;
import org.melrador.downloader.activity.insta_rewards.dialog.reward.OWTaskRewardPop;
import org.melrador.downloader.activity.insta_rewards.network.TaskDetailMonitor;
import org.melrador.downloader.activity.insta_rewards.share.ShareMng;
import org.robolectric.RuntimeEnvironment;

import stub.server.RewardsServer;
import testing.App;
import testing.Backend;
import testing.AppRunner;

/**
 * From the start: the task detail (a task row's tap) and its get, going and done buttons, and the
 * reward popup the claim queues, which waits for the user info, the tasks and the share configs;
 * the offer monitor that polls the open task.
 */
@RunWith(AppRunner.class)
public class TaskDetailDialogTest {
    private RewardsServer server;
    private MainActivity activity;
    private Application app;
    private String uid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Backend.start();
        activity = App.home().get();
        uid = ApiRequests.getInstance().userId;
    }

    @After
    public void tearDown() {
        if (TaskDetailMonitor.instance != null) {
            TaskDetailMonitor.instance.active = false;
        }
        server.stop();
    }

    @Test
    public void doneClaimCreditsTheStageAndTheRewardPopupWaitsForTheThreeReadinessEvents() throws Exception {
        // the play-time monitor reports the target reached: the task is done
        post("/api/new/task/download/listen/app/v10", new JSONObject().put("uid", uid).put("offerId", "pt_runner"));
        OWTask task = task("pt_runner", OWTask.OWStage.State.done);
        ShareMng.getInstance();
        App.waitFor(() -> ShareMng.getInstance().getShare(task.getShareScene()) != null);

        TaskDetailDialog detail = open(task);
        assertEquals("Reward +400 Coins", detail.buttonText.getText().toString());
        detail.buttonText.performClick();
        App.waitFor(() -> server.coins(uid) == 400);
        // the user info, the tasks and the share configs are in: the reward popup shows
        App.waitFor(() -> App.dialog(OWTaskRewardPop.class) != null);
        Dialog popup = App.dialog(OWTaskRewardPop.class);
        assertTrue(popup.isShowing());
        assertEquals("+400", ((TextView) popup.findViewById(R.id.coin)).getText().toString());
        // the recommended task, another one, opens on a click and closes the popup
        OWTaskRewardPop reward = (OWTaskRewardPop) popup;
        App.waitFor(() -> reward.recommendView.task != null);
        assertNotEquals("pt_runner", reward.recommendView.task.offerId);
        reward.recommendView.container.performClick();
        idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void withdrawRewardShowsTheCashWithTheWithdrawPicture() throws Exception {
        ShareMng.getInstance();
        App.waitFor(() -> ShareMng.getInstance().getShare(ShareMng.Scene.withdraw) != null);
        DialogManager.addDialog(DialogManager.Dlg.task_reward, new OWTaskRewardPop.RewardParams(ShareMng.Scene.withdraw, null, 300, 0), null);
        App.waitFor(() -> App.dialog(OWTaskRewardPop.class) != null);
        OWTaskRewardPop popup = App.dialog(OWTaskRewardPop.class);
        assertEquals("+300", popup.cashText.getText().toString());
        assertEquals(View.VISIBLE, popup.cashText.getVisibility());
        assertEquals(View.INVISIBLE, popup.coinText.getVisibility());
        assertEquals(R.drawable.ow_reward_pop_withdraw, shadowOf(popup.mainImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void getTracksThenOpensTheStoreAndGoingOpensTheInstalledApp() throws Exception {
        open(task("pt_puzzle", OWTask.OWStage.State.get)).buttonText.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(Uri.parse("market://details?id=com.example.puzzle"), store.getData());
        App.waitFor(() -> server.requests("/track") > 0);

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzle";
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName("com.example.puzzle", "com.example.puzzle.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        open(task("pt_puzzle", OWTask.OWStage.State.going)).buttonText.performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(main, launch.getComponent());
        assertEquals("110", launch.getStringExtra("type"));
    }

    @Test
    public void theOfferMonitorAsksForTheTaskOnceTheConfigIsInTheStore() throws Exception {
        OWTask task = task("pt_puzzle", OWTask.OWStage.State.get);
        Object config = KeyValueStore.Holder.INSTANCE.get("Config");
        KeyValueStore.Holder.INSTANCE.cache.remove("Config");
        int asked = server.requests("/api/new/task/download/offers/v10");
        open(task);
        App.run(1000);
        KeyValueStore.Holder.INSTANCE.cache.put("Config", config);
        // the monitor's next pass comes about 10.5 s after its first
        for (int i = 0; i < 60 && server.requests("/api/new/task/download/offers/v10") == asked; i++) {
            App.run(250);
        }
        assertTrue(server.requests("/api/new/task/download/offers/v10") > asked);
    }

    // the user taps the task's row on the earn tab: the detail of an app task opens
    private TaskDetailDialog open(OWTask task) throws Exception {
        EarnFragment list = activity.rewardFragment.rootView.rootContainer.earnView.tasksFragment;
        App.waitFor(() -> list.adapter.rows.stream().anyMatch(row -> row instanceof TaskViewHolder.TaskBindingData
                && ((TaskViewHolder.TaskBindingData) row).task.offerId.equals(task.offerId)
                && ((TaskViewHolder.TaskBindingData) row).task.getState() == task.getState()));
        TaskDetailDialog before = App.dialog(TaskDetailDialog.class);
        assertTrue(App.tapTask(activity, task.offerId));
        App.waitFor(() -> App.dialog(TaskDetailDialog.class) != before);
        return App.dialog(TaskDetailDialog.class);
    }

    // the task as the task list has it once in that state (a reload, as the app's own, when not yet)
    private OWTask task(String offerId, OWTask.OWStage.State state) throws Exception {
        OfferWallTaskManager manager = OfferWallTaskManager.getInstance();
        List<OWTask>[] found = new List[1];
        manager.queryTask(null, offerId, (tasks, err) -> found[0] = tasks);
        App.waitFor(() -> found[0] != null);
        if (found[0].get(0).getState() != state) {
            activity.rewardFragment.loadGameCenter();
        }
        App.waitFor(() -> {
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
        App.waitFor(() -> reply[0] != null);
        assertEquals(reply[0].toString(), 0, reply[0].optInt("code", -1));
        return reply[0].optJSONObject("data");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
