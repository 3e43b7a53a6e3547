package app.rewards.home;

import org.melrador.downloader.ui.BaseActivity;

/**
 * The activity from getActivity() must be a BaseActivity, or the cast throws.
 */
public class LoadingToggleTask implements Runnable {
    public final RewardsFragment rewardsFragment;

    public LoadingToggleTask(RewardsFragment RewardsFragment) {
        rewardsFragment = RewardsFragment;
    }

    @Override
    public void run() {
        ((BaseActivity) rewardsFragment.getActivity()).applyStatusBarVisibility(true);
    }
}
