/*
 * Runnable that has AppDatabase.instance process pending work with the held context, and swallows
 * any Exception so none escapes run.
 */
package app.tracking;

import android.content.Context;

public class BackgroundTaskRunnable implements Runnable {
    public final Context context;

    public BackgroundTaskRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            AppDatabase.instance.processPending(context);
        } catch (Exception e) {
            // ignore
        }
    }
}
