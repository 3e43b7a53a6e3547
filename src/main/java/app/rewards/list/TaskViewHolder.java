/*
 * Base RecyclerView holder that holds constants for the title and content view types, a per-holder
 * cache of child views by id, and a bind for TaskRow, which carries only a view type.
 */
package app.rewards.list;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TaskViewHolder extends RecyclerView.ViewHolder {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CONTENT = 1;
    public SparseArray<View> views = new SparseArray<>();

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public TaskViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Does nothing here, although TaskListAdapter calls it for each bound row.
     */
    public void bind(TaskRow row) {
    }

    public static class TaskRow {
        public int viewType;

        public TaskRow(int viewType) {
            this.viewType = viewType;
        }
    }
}
