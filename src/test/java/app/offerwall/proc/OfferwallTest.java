package app.offerwall.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.settings.AppSettings;
import com.melrador.youwin.ads.AdsHandleManager;

import io.adjoe.sdk.AdjoeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.robolectric.shadows.ShadowLog;
import testing.App;
import testing.AppRunner;
import testing.Backend;
import stub.server.RewardsServer;
import org.junit.After;
import org.junit.Before;
import org.melrador.downloader.activity.MainActivity;

/**
 * From the start: the task list's answer sets up the IronSource and Adjoe offerwalls, both
 * ready; the IronSource task's tap shows its offerwall, the Adjoe one opens its screen.
 */
@RunWith(AppRunner.class)
public class OfferwallTest {
    private RewardsServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        AppSettings.logEnabled = true;
    }

    @After
    public void tearDown() {
        AppSettings.logEnabled = false;
        AdsHandleManager.INSTANCE.release();
        server.stop();
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void offerwallsAreReadyAfterTheTaskListAndShowOnATap() throws Exception {
        MainActivity activity = App.home().get();
        App.waitFor(() -> AdsHandleManager.INSTANCE.checkIronSourceReady() && AdsHandleManager.INSTANCE.checkAdjoeReady());
        assertTrue(App.tapTask(activity, "hb_iron"));
        App.run(25);
        assertTrue(logged("OWOfferWallProc onADSOpen"));
        assertTrue(logged("OWOfferWallProc onADSClosed"));

        AdsHandleManager.INSTANCE.showAd(new JSONObject().put("adType", "offerwall_adjoe").put("sceneName", "earn"));
        assertEquals(AdjoeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
