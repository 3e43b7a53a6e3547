/*
 * Hides a position by setting its web view to GONE when the position width is 0, and otherwise by
 * dismissing its dialog.
 */
package app.position;

import android.view.View;

public class PositionHider implements Runnable {
    public final PositionImpl position;

    public PositionHider(PositionImpl position) {
        this.position = position;
    }

    @Override
    public void run() {
        if (position.position.width == 0) {
            position.webView.setVisibility(View.GONE);
        } else {
            position.dialog.dismiss();
        }
    }
}
