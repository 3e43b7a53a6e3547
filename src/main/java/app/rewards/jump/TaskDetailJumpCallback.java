/*
 * Performs the first task of a query result through OWTaskProcessor, on the main thread and with
 * the top page's context. When no task maps, it logs the page, the offerId captured at
 * construction and the error, then stops.
 */
package app.rewards.jump;

import app.offerwall.task.OWTaskProcessor;
import app.offerwall.task.OfferWallTaskManager;
import app.util2.AndroidUtil;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.page.PageJumper;

public class TaskDetailJumpCallback implements OfferWallTaskManager.TaskCallback {

    public final PageJumper jumper;
    public final PageJumper.Page page;
    public final String offerId;

    @Override
    public void onResult(final List<OWTask> tasks, String error) {
        if (tasks == null || tasks.isEmpty()) {
            PageJumper.log("jumpToTaskDetail page " + page.value + " but offerId:" + offerId + " can't map a task. error:" + error);
            return;
        }
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only tasks.get(0) is performed; the top page is looked up at run time.
                OWTaskProcessor.getInstance().performTask(PageManager.getInstance().getTopPage().getContext(), tasks.get(0));
            }
        });
    }

    /**
     * The pending offerId is taken now, for the log: the jumper clears it before the result comes.
     */
    public TaskDetailJumpCallback(PageJumper jumper, PageJumper.Page page) {
        this.jumper = jumper;
        this.page = page;
        this.offerId = jumper.pendingData.offerId;
    }

}
