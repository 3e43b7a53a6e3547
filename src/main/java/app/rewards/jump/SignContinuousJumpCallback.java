/*
 * Opens the first task of a query result in OWWebActivity over the top page. When that web page
 * finishes, it asks OfferWallTaskManager to check continuous sign-in. A null or empty result is
 * only logged.
 */
package app.rewards.jump;

import android.content.Context;

import app.offerwall.task.OfferWallTaskManager;
import app.util2.AndroidUtil;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.page.PageJumper;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;

public class SignContinuousJumpCallback implements OfferWallTaskManager.TaskCallback {

    @Override
    public void onResult(List<OWTask> tasks, String error) {
        if (tasks == null || tasks.isEmpty()) {
            PageJumper.log("jumpToSignContinous but task is not exist");
            return;
        }
        // Only the first task is used; first is final so the posted runnable can capture it.
        final OWTask first = tasks.get(0);
        // The launch and the top-page lookup happen on the main thread, when the runnable runs.
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context ctx = PageManager.getInstance().getTopPage().getContext();
                OWWebActivity.launch(ctx, first.bundleId, first.offerId, false, new OWWebActivity.OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        OfferWallTaskManager.getInstance().checkContinuousSign();
                    }
                });
            }
        });
    }

    public SignContinuousJumpCallback(PageJumper jumper) {
    }

}
