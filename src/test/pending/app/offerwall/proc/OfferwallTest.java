// Parked outside src/test/java until OWTask and RewardVideoState compile: ShareMng needs app.apk.share (issue 11), RewardPrefs
// needs PsApp.instance (issue 14). With those stood in it passes on ads after main's merges. Shows the offerwalls as
// OWTaskProcessor.performTask does until performTask (OWWebActivity, issue 7) is built.
package app.offerwall.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.settings.AppSettings;
import app.timing.AppContext;
import com.melrador.youwin.ads.AdsHandleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.adjoe.sdk.AdjoeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import testing.AppRunner;

/** J25: the IronSource and Adjoe offerwalls through youwin AdsHandleManager: init, ready, show. */
@RunWith(AppRunner.class)
public class OfferwallTest {

    static class Proc extends OWOfferWallProc {
        final List<Boolean> ready = new ArrayList<>();

        @Override
        public void onADSReady(boolean b) {
            ready.add(b);
        }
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
    public void offerwallsReportReadyAfterInitAndShow() throws Exception {
        AppContext.application = RuntimeEnvironment.getApplication();
        AppSettings.logEnabled = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Proc proc = new Proc();
        // the offerwall task list's answer (HN_OWTaskMng 3 in RewardsFragment)
        OWTask task = new OWTask();
        task.offerId = "hb_iron";
        task.clickId = "100001-hb_iron";
        new OWInitCallback(proc, activity).onResult(Arrays.asList(task), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, true), proc.ready);
        assertTrue(AdsHandleManager.INSTANCE.checkIronSourceReady());
        assertTrue(AdsHandleManager.INSTANCE.checkAdjoeReady());

        AdsHandleManager.INSTANCE.showAd(new JSONObject().put("adType", "offerwall_iron_source"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("OWOfferWallProc onADSOpen"));
        assertTrue(logged("OWOfferWallProc onADSClosed"));

        AdsHandleManager.INSTANCE.showAd(new JSONObject().put("adType", "offerwall_adjoe").put("sceneName", "earn"));
        assertEquals(AdjoeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppSettings.logEnabled = false;
        AdsHandleManager.INSTANCE.release();
    }
}
