package app.rewards.jump;

import android.content.Context;

import org.melrador.downloader.activity.BTWebActivity;
import org.melrador.downloader.activity.insta_rewards.page.PageJumper;

/**
 * Launches the web page from the jumper's pending data.
 */
public class BTWebJumpRunnable implements Runnable {

    public final PageJumper jumper;

    public BTWebJumpRunnable(PageJumper jumper) {
        this.jumper = jumper;
    }

    @Override
    public void run() {
        // pendingData is read when run() executes, not at construction, so it uses whatever is
        // pending then.
        Context ctx = PageManager.getInstance().getTopPage().getContext();
        BTWebActivity.launch(ctx, jumper.pendingData.title, jumper.pendingData.url, jumper.pendingData.offerId, false);
    }

}
