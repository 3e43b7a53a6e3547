/*
 * Closes the bind-mobile popup when its close button is tapped, by handing the flow listener's
 * rewardsFragment to RewardsFragment.removePopupFragment.
 */
package app.newuser.dialog;

import android.view.View;

import app.rewards.home.PopupCallbackAdapter;
import app.rewards.home.RewardsFragment;

public class CloseClickListener implements View.OnClickListener {
    public final BindMobileFragment fragment;

    public CloseClickListener(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        BindMobileFragment.BindFlowListener listener = this.fragment.flowListener;
        if (listener != null) {
            // With no flow listener set, the tap does nothing.
            RewardsFragment.removePopupFragment(((PopupCallbackAdapter) listener).rewardsFragment);
        }
    }
}
