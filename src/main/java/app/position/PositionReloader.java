/*
 * Reloads a position's content: it detaches the web view from any parent, loads again, clears
 * history and marks the position loaded.
 */
package app.position;

import android.view.ViewGroup;

import app.timing.Logger;

public class PositionReloader implements Runnable {
    public final PositionImpl position;

    public PositionReloader(PositionImpl position) {
        this.position = position;
    }

    @Override
    public void run() {
        // After this detach, the view must be added to a layout again before it shows.
        if (position.webView.getParent() != null) {
            ((ViewGroup) position.webView.getParent()).removeView(position.webView);
        }
        Logger.logInfoWithTag("BTPositionImp", String.format("reload position, posid:%d", position.posId));
        PositionImpl.loadContent(position);
        position.webView.clearHistory();
        position.loaded.set(true);
    }
}
