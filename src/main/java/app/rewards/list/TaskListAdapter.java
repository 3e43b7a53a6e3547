/*
 * RecyclerView adapter for the EarnFragment task list, which takes title and task rows from the
 * flat rows list by view type. Holders come from app.offerwall.task classes built with the host
 * fragment's context, and binding casts each holder to this package's TaskViewHolder and calls
 * bind. setSectionRows keeps per-section row lists in sections, apart from rows, and only rows
 * drives the count and binding.
 */
package app.rewards.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.insta.rewards.R;

import app.rewards.tabs.earn.EarnFragment;
import app.offerwall.task.TitleViewHolder;
import app.util2.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter {

    public List<TaskSection> sections = new ArrayList<>();
    public List<TaskViewHolder.TaskRow> rows = new ArrayList<>();
    public Context context;
    public TaskListHost host;

    public interface TaskListHost {
    }

    public static class TaskSection {
        public int id;
        public List<TaskViewHolder.TaskRow> rows;

        public TaskSection(int id, List<TaskViewHolder.TaskRow> rows) {
            this.id = id;
            this.rows = rows;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TaskViewHolder h = (TaskViewHolder) holder;
        TaskViewHolder.TaskRow row = rows.get(position);
        h.bind(row);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // host must be an EarnFragment; the cast fails for any other TaskListHost.
        EarnFragment source = (EarnFragment) host;
        AndroidUtil.logLong("ListView height:" + source.taskList.getHeight(), false);
        if (viewType == TaskViewHolder.TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ir_earn_ow_title, parent, false);
            return new TitleViewHolder(source.getHostContext(), view);
        } else if (viewType == TaskViewHolder.TYPE_CONTENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ir_earn_ow_task, parent, false);
            return new app.offerwall.task.TaskViewHolder(source.getHostContext(), view);
        }
        // Any view type other than title or content returns null.
        return null;
    }

    public TaskListAdapter(Context context, TaskListHost host) {
        super();
        this.host = host;
        this.context = context;
        LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Replaces the rows of the section with this id, or appends a new section when there is none;
     * with duplicate ids the last match wins. It neither touches rows nor notifies the adapter.
     */
    public void setSectionRows(int sectionId, List<TaskViewHolder.TaskRow> rows) {
        TaskSection section = null;
        for (TaskSection model : sections) {
            if (model.id == sectionId) {
                section = model;
            }
        }
        if (section == null) {
            section = new TaskSection(sectionId, rows);
            sections.add(section);
        }
        section.rows = rows;
    }
}
