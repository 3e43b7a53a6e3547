/*
 * Shows a position's web view inside a CloseDialog, loading the content first if it has not been
 * loaded, then records the show time and reports an impression. The position itself listens for
 * the dialog's show and dismiss events.
 */
package app.position;

import android.content.Context;

import app.dialog.CloseDialog;
import app.timing.Logger;

public class DialogShowTask implements Runnable {
    public final PositionImpl position;
    public final Context context;

    public DialogShowTask(PositionImpl position, Context context) {
        this.position = position;
        this.context = context;
    }

    @Override
    public void run() {
        if (!position.loaded.get()) {
            PositionImpl.loadContent(position);
            position.webView.clearHistory();
        }
        position.dialog = new CloseDialog(context, position.webView);
        position.dialog.setOnDismissListener(position);
        position.dialog.setOnShowListener(position);
        position.dialog.show();
        // Stamped after show() returns, so it marks when the dialog was shown.
        position.showTimeMillis = System.currentTimeMillis();
        Logger.logInfoWithTag("BTPositionImp", String.format("showDialog event: %s posid: %d ecid: %d", "pos_impr", position.position.unitId, position.position.depth));
        position.controller.reportShowEvent(position.position, "pos_impr");
    }
}
