/*
 * A Runnable that creates a TaskDetailDialog for the given context and task and shows it.
 */
package app.rewards.dialog;

import android.content.Context;
import android.view.View;

import org.melrador.downloader.activity.insta_rewards.bean.OWTask;

public final class DialogShowTask implements Runnable {

    public final Context context;
    public final OWTask task;

    @Override
    public void run() {
        TaskDetailDialog dialog = new TaskDetailDialog(this.context, this.task);
        View decorView = dialog.getWindow().getDecorView();
        // The two flags are ORed onto the window's current system UI visibility, so flags already
        // set are kept rather than replaced.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x1000 | 0x2);

        dialog.show();
    }

    public DialogShowTask(Context context, OWTask task) {
        this.context = context;
        this.task = task;
    }
}
