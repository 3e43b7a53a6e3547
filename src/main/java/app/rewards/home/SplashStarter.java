/*
 * A task that calls jump() on the fragment's splash view; onViewCreated posts it with an 800 ms
 * delay.
 */
package app.rewards.home;

public class SplashStarter implements Runnable {
    public final RewardsFragment rewardsFragment;

    public SplashStarter(RewardsFragment RewardsFragment) {
        rewardsFragment = RewardsFragment;
    }
    @Override
    public void run() {
        rewardsFragment.splashView.jump();
    }
}
