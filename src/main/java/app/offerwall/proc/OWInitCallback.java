/*
 * Starts the ad SDK setup once the offer-wall task list arrives. Empty results are ignored, and
 * the proc's initialized flag limits setup to the first non-empty result. The first task's click
 * id feeds the first setup call, which is skipped when there is no context or click id; the second
 * setup call always runs.
 */
package app.offerwall.proc;

import android.content.Context;
import android.text.TextUtils;

import app.offerwall.task.OfferWallTaskManager;

import com.melrador.youwin.ads.AdsHandleManager;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

public class OWInitCallback implements OfferWallTaskManager.TaskCallback {

    public final Context context;
    public final OWOfferWallProc proc;

    public OWInitCallback(OWOfferWallProc proc, Context context) {
        this.proc = proc;
        this.context = context;
    }

    @Override
    public void onResult(List<OWTask> list, String errMsg) {
        if (list == null || list.size() <= 0) {
            return;
        }
        if(proc.initialized){
            return;
        }
        // Set before the setup calls, so any later result is ignored even if setup is still
        // running.
        proc.initialized = true;
        OWTask task = list.get(0);
        OWOfferWallProc.log("init begin with offerId:" + task.offerId + " clickId:" + task.clickId);
        // makes sure the shared holder exists before the ads are set up
        OWSharedHolder.getInstance();
        String clickId = task.clickId;
        if (context != null && !TextUtils.isEmpty(clickId)) {
            AdsHandleManager.INSTANCE.initIronSourceAds(context, proc, "YOUR_IRONSOURCE_APP_KEY", clickId);
        }
        OWSharedHolder.getInstance();
        AdsHandleManager.INSTANCE.initAdjoe(context, proc, "");
    }
}
