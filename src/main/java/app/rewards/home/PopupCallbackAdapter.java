/*
 * Holds the RewardsFragment as the bind-mobile popup's flow listener, which onMessage assigns
 * after adding that popup.
 */
package app.rewards.home;

import app.newuser.dialog.BindMobileFragment;

public class PopupCallbackAdapter implements BindMobileFragment.BindFlowListener {
    public final RewardsFragment rewardsFragment;

    public PopupCallbackAdapter(RewardsFragment RewardsFragment) {
        rewardsFragment = RewardsFragment;
    }
}
