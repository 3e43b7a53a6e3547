package app.webview;

import com.talrinix.sdk.cwv.CustomActivity;

/**
 * Hides the activity when it shows no web view any more.
 */
public class ActivityTask implements Runnable {
    public final CustomActivity activity;

    public ActivityTask(CustomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideIfNoContent();
    }
}
