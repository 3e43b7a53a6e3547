package app.offerwall.task;

/**
 * Wraps holder.bindData() as a Runnable so the rebind can be posted; the data argument is not kept.
 */
public class TaskBindRunnable implements Runnable {
    public final TaskViewHolder holder;

    public TaskBindRunnable(TaskViewHolder.TaskBindingData data, TaskViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        this.holder.bindData();
    }
}
