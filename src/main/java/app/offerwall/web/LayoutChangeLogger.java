/*
 * Logs a view's new left, top, right and bottom bounds each time its layout changes; the activity
 * passed to the constructor is not kept.
 */
package app.offerwall.web;

import android.view.View;

import app.util2.AndroidUtil;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;

public class LayoutChangeLogger implements View.OnLayoutChangeListener{

    public LayoutChangeLogger(OWWebActivity owWebActivity) {

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        AndroidUtil.logLong(String.format("%d,%d,%d,%d", left, top, right, bottom), false);
    }
}
