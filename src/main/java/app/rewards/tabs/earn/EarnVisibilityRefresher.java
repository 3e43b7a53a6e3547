/*
 * Updates the timer of each given task row whose view holder is still present and whose timer
 * layout is visible. EarnFragment posts it to the main thread because it touches views.
 */
package app.rewards.tabs.earn;

import android.view.View;

import app.offerwall.task.TaskViewHolder;
import app.rewards.list.TaskViewHolder.TaskRow;

import java.util.List;

public class EarnVisibilityRefresher implements Runnable {

    public final List items;

    public EarnVisibilityRefresher(EarnFragment fragment, List list) {
        items = list;
    }

    @Override
    public void run() {
        // Each row is cast to TaskBindingData, the type set*Tasks builds for task lists.
        for (TaskRow obj : (List<TaskRow>) items) {
            TaskViewHolder.TaskBindingData data = (TaskViewHolder.TaskBindingData)obj;
            if (data.taskView != null
                    && data.taskView.get() != null
                    && data.taskView.get().timerLayout.getVisibility() == View.VISIBLE) {
                data.taskView.get().updateTimer();
            }
        }
    }
}
