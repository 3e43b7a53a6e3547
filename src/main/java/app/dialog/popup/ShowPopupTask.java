/*
 * Shows one queued popup on the top page after running its condition check; the dismiss listener
 * is how the caller learns the popup is finished, whether it was shown or skipped.
 */
package app.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.rewards.jump.PageManager;

import org.melrador.downloader.activity.insta_rewards.dialog.manager.DialogManager;

public class ShowPopupTask implements Runnable {
    public final DialogManager.DialogRequest popup;
    public final DialogInterface.OnDismissListener dismissListener;

    public ShowPopupTask(DialogManager.DialogRequest popup, DialogInterface.OnDismissListener dismissListener) {
        this.popup = popup;
        this.dismissListener = dismissListener;
    }

    @Override
    public void run() {
        if (!popup.listener.check()) {
            if (dismissListener != null) {
                DialogManager.logMessage("popUp " + popup.dlg.name() + " condition false, so ignored");
                // A skipped popup still reports dismissal, with a null dialog, so whatever waits
                // on the listener moves on; with no listener the skip is silent.
                dismissListener.onDismiss(null);
            }
            return;
        }

        Context context = PageManager.getInstance().getTopPage().getContext();
        Dialog dlgInstance = popup.dlg.getInstance(context, popup.listener, popup.callback);
        // If getInstance returns null, nothing is shown and the dismiss listener is never called.
        if (dlgInstance != null) {
            dlgInstance.setOnDismissListener(dismissListener);
            dlgInstance.show();
        }
    }
}
