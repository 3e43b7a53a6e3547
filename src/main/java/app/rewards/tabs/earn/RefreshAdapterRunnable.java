/*
 * Runnable that calls EarnFragment.refreshAdapter, which then posts the row rebuild to the main
 * thread.
 */
package app.rewards.tabs.earn;

public class RefreshAdapterRunnable implements Runnable {

    public final EarnFragment fragment;

    public RefreshAdapterRunnable(EarnFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshAdapter();
    }
}
