/*
 * Bundles a task view holder and its theme style into a RoundedBackground.Host, both fixed at
 * construction.
 */
package app.offerwall.task;

import app.endcard.RoundedBackground;

public class TaskBackgroundHost implements RoundedBackground.Host {
    public final TaskViewHolder holder;
    public final TaskViewHolder.ThemeStyle style;

    public TaskBackgroundHost(TaskViewHolder holder, TaskViewHolder.ThemeStyle style) {
        this.holder = holder;
        this.style = style;
    }
}
