/*
 * Shows a section heading row in the task list: the constructor finds the title view, and bind
 * copies a TitleBindingData's text into it.
 */
package app.offerwall.task;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.insta.rewards.R;

public class TitleViewHolder extends app.rewards.list.TaskViewHolder {

    public static class TitleBindingData extends app.rewards.list.TaskViewHolder.TaskRow {
        public String text;

        public TitleBindingData(int viewType, String text) {
            super(viewType);
            this.text = text;
        }
    }


    public TextView titleView;
    public TitleBindingData item;

    public TitleViewHolder(Context context, View itemView) {
        super(itemView);

        titleView = findView(R.id.title);

    }

    @Override
    public void bind(app.rewards.list.TaskViewHolder.TaskRow row) {
        // Rows of any other type, or null, are ignored and leave the previous title and item in
        // place.
        if (!(row instanceof TitleBindingData)) {
            return;
        }

        this.item = (TitleBindingData) row;
        titleView.setText(this.item.text);
    }
}
