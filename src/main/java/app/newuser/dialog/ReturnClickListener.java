package app.newuser.dialog;

import android.view.View;

import app.rewards.home.RewardsFragment;

/**
 * Dismisses the popup, then refreshes the host. The listener must be a
 * RewardsFragment.NewUserListener or the cast throws.
 */
public class ReturnClickListener implements View.OnClickListener {
    public final NewUserDialog host;

    public ReturnClickListener(NewUserDialog nud) {
        this.host = nud;
    }

    @Override
    public void onClick(View v) {
        NewUserDialog.NewUserDialogListener listener = this.host.listener;
        if (listener != null) {
            RewardsFragment.NewUserListener callback = (RewardsFragment.NewUserListener) listener;
            RewardsFragment.removePopupFragment(callback.rewardsFragment);
            callback.rewardsFragment.fetchUserInfo();
        }
    }
}
