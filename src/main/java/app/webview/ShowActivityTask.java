package app.webview;

import com.talrinix.sdk.cwv.CustomActivity;

/**
 * Shows the activity again.
 */
public class ShowActivityTask implements Runnable {
    public final CustomActivity activity;

    public ShowActivityTask(CustomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setVisible(true);
    }
}
