/*
 * A popup host that is also told when its page shows or hides.
 */
package app.rewards.lifecycle;

import app.dialog.popup.PopupDialog;

public interface PageLifecycle extends PopupDialog.PopupHost {

    void onShow();
    void onHide();
}
