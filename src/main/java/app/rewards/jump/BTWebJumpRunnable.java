/*
 * Opens a BTWebActivity for the page data that a PageJumper held when this runnable was built,
 * using the context of PageManager's top page.
 */
package app.rewards.jump;

import android.content.Context;

import com.melrador.yowin.push.bean.IRPushData;

import org.melrador.downloader.activity.BTWebActivity;
import org.melrador.downloader.activity.insta_rewards.page.PageJumper;

public class BTWebJumpRunnable implements Runnable {

    public final PageJumper jumper;
    public final IRPushData.IRPageData data;

    public BTWebJumpRunnable(PageJumper jumper) {
        this.jumper = jumper;
        // Taken now: the jumper clears its pending data before this runs.
        this.data = jumper.pendingData;
    }

    @Override
    public void run() {
        // The top page is looked up when run() executes, so the launch uses whichever page is
        // topmost then.
        Context ctx = PageManager.getInstance().getTopPage().getContext();
        BTWebActivity.launch(ctx, data.title, data.url, data.offerId, false);
    }

}
