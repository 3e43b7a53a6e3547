package app.offerwall.task;

/**
 * Wraps holder.bind() as a Runnable so the bind can be posted; the data argument is not kept.
 */
public class TaskBindRunnable implements Runnable {
    public final TaskViewHolder holder;

    public TaskBindRunnable(TaskViewHolder.TaskBindingData data, TaskViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        this.holder.bind();
    }
}
