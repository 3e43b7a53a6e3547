/*
 * Handles the hardware back key for the bind-mobile popup. When the key is released, it removes
 * the popup through the flow listener's rewardsFragment.
 */
package app.newuser.dialog;

import android.view.KeyEvent;
import android.view.View;

import app.rewards.home.PopupCallbackAdapter;
import app.rewards.home.RewardsFragment;

public class BackKeyListener implements View.OnKeyListener {
    public final BindMobileFragment fragment;

    public BackKeyListener(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        // Only the release consumes the key. The matching key-down returns false.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
            BindMobileFragment.BindFlowListener listener = this.fragment.flowListener;
            if (listener != null) {
                RewardsFragment.removePopupFragment(((PopupCallbackAdapter) listener).rewardsFragment);
            }
            // Back is consumed even when there is no flow listener, so nothing else handles it.
            return true;
        }
        return false;
    }
}
