/*
 * A click handler that closes the given MainActivity by calling finish() on it, whatever view was
 * clicked.
 */
package app.rewards.home;

import android.view.View;

import org.melrador.downloader.activity.MainActivity;

public class FinishClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public FinishClickListener(MainActivity instance) {
        activity = instance;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
