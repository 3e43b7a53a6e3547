/*
 * Closes the hosting web activity when the attached view is clicked; it holds no other state.
 */
package app.offerwall.web;

import android.view.View;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;

public class CloseClickListener implements View.OnClickListener {
    public final OWWebActivity activity;

    public CloseClickListener(OWWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
