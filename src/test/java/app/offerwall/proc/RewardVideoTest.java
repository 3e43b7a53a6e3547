package app.offerwall.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.api.request.ApiRequests;
import app.offerwall.task.TaskViewHolder;
import com.melrador.youwin.ads.AdsHandleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.bean.RewardVideoState;

import stub.server.RewardsServer;
import testing.Backend;
import testing.App;
import testing.AppRunner;
import org.melrador.downloader.activity.MainActivity;

/**
 * From the start: the reward-video task's tap shows the video, rewarded; the offer list is
 * polled until the server counts the video, then the user info is refreshed; the row counts down
 * and, the countdown ended, a tap starts the next video.
 */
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

    @Test
    public void rewardedVideoIsPolledForUntilTheServerCountsItThenTheUserIsRefreshed() throws Exception {
        server = Backend.start();
        MainActivity activity = App.home().get();
        String uid = ApiRequests.getInstance().userId;
        App.waitFor(() -> AdsHandleManager.INSTANCE.checkOMReady() && RewardVideoState.INSTANCE().getTask() != null);
        OWTask task = RewardVideoState.INSTANCE().getTask();
        int infos = server.requests("/api/user/index/info/v8");
        assertTrue(App.tapTask(activity, "nu_video"));
        int polls = server.requests(OFFERS);
        App.waitFor(() -> server.requests(OFFERS) > polls + 1);
        assertEquals(infos, server.requests("/api/user/index/info/v8"));
        assertEquals(0, server.coins(uid));

        server.videoRewarded(task.clickId);
        App.waitFor(() -> server.requests("/api/user/index/info/v8") > infos);
        assertEquals(20, server.coins(uid));
        assertEquals(4, RewardVideoState.INSTANCE().getVideos());
        assertTrue(RewardVideoState.INSTANCE().getRemainingSeconds() > 0);

        // the countdown runs on the row, then ends (its 600 s moved on): the row shows Get again and
        // a tap starts the next video
        TextView state = ((TaskViewHolder.TaskBindingData) OWRewardVideoProc.getInstance().timerListener).taskView.get().stateText;
        App.waitFor(() -> state.getText().toString().matches("\\d\\d:\\d\\d"));
        RewardVideoState.INSTANCE().tsRVReward -= 600_000;
        App.waitFor(() -> OWRewardVideoProc.getInstance().timer == null && state.getText().toString().equals("Get"));
        int pollsBefore = server.requests(OFFERS);
        assertTrue(App.tapTask(activity, "nu_video"));
        App.waitFor(() -> OWRewardVideoProc.getInstance().timer != null && server.requests(OFFERS) > pollsBefore);
    }
}
