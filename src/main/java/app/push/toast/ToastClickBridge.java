/*
 * Carries a PushToastManager into RewardToast, whose onClick reads the manager's listener through
 * it.
 */
package app.push.toast;

public class ToastClickBridge implements RewardToast.ToastClickHandler {
    public final PushToastManager manager;

    public ToastClickBridge(PushToastManager manager) {
        this.manager = manager;
    }

}
