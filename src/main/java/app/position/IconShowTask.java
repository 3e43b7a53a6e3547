/*
 * Places a position's web view over an activity, wrapped in a BridgeLayout, and reports an
 * impression. The view is detached from any earlier parent first, touch is turned off, and the
 * position is registered to hear attach and detach events. Content loads only on the first show,
 * after the view is in the layout.
 */
package app.position;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.timing.Logger;

import app.webview3.BridgeLayout;

public class IconShowTask implements Runnable {
    public final PositionImpl position;
    public final Activity activity;
    public final FrameLayout.LayoutParams layoutParams;

    public IconShowTask(PositionImpl position, Activity activity, FrameLayout.LayoutParams layoutParams) {
        this.position = position;
        this.activity = activity;
        this.layoutParams = layoutParams;
    }

    @Override
    public void run() {
        // A view can have only one parent, so it is removed from the old one before being added
        // again; the attach listener is dropped too, so it is not registered twice.
        if (position.webView.getParent() != null) {
            ((ViewGroup) position.webView.getParent()).removeView(position.webView);
            position.webView.removeOnAttachStateChangeListener(position);
        }
        position.webView.setVisibility(View.VISIBLE);
        position.webView.touchEnabled = false;
        position.webView.addOnAttachStateChangeListener(position);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The web view fills a BridgeLayout, which goes onto the activity content with
        // the caller's layout params.
        BridgeLayout itv = new BridgeLayout(activity);
        position.webView.setLayoutParams(rlp);
        itv.addView(position.webView);
        activity.addContentView(itv, layoutParams);
        // loaded is set before loadContent, so the flag shows that a load has been started.
        if (!position.loaded.get()) {
            position.loaded.set(true);
            PositionImpl.loadContent(position);
            position.webView.clearHistory();
        }
        Logger.logInfoWithTag("BTPositionImp", String.format("showIcon event %s posid: %d ecid: %d", "pos_impr", position.position.unitId, position.position.depth));
        position.controller.reportShowEvent(position.position, "pos_impr");
    }
}
