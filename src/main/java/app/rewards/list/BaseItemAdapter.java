/*
 * ListView adapter that reuses rows through ItemViewHolder, which is stored as each row view's tag
 * and caches child views by id. Although generic, getView casts itself to AreaCodeAdapter and
 * reads rows from the popup's areaCodes, while getCount uses items. It therefore serves only the
 * area code popup, whose list is passed as both.
 */
package app.rewards.list;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.insta.rewards.R;

import java.util.List;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;

import app.rewards.dialog.AreaCodeAdapter;
import app.rewards.dialog.AreaCodeClickListener;

public abstract class BaseItemAdapter<T> extends BaseAdapter {

    public Context context;
    public List<T> items;
    public int layoutResId;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A new holder inflates the layout and tags the view. A recycled view's holder is reused
        // with its position updated, so its cached child views stay valid.
        if (convertView == null) {
            holder = new ItemViewHolder(context, position, parent, layoutResId);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
            holder.position = position;
        }
        // the area code list is the only user of this adapter
        AreaCodeAdapter adapter = (AreaCodeAdapter) this;
        IRDataMng.Author.AreaCode data = adapter.popup.areaCodes.get(holder.position);
        TextView textView = holder.findView(R.id.tv_countries);
        // The selected row gets green text and a visible check image, and every other row gets
        // dark text with the image hidden; with selectedIndex 0, only row 0 is green.
        textView.setTextColor(Color.parseColor(holder.position == adapter.popup.selectedIndex?"#00AF66":"#121314"));
        // The divider is hidden on the last row only; with 5 codes, row 4 has no line. Both
        // branches set visibility because rows are recycled.
        if(holder.position == adapter.popup.areaCodes.size()-1){
            holder.findView(R.id.view_line).setVisibility(View.GONE);
        }else {
            holder.findView(R.id.view_line).setVisibility(View.VISIBLE);
        }
        holder.findView(R.id.iv_mobile_item_selected).setVisibility(holder.position == adapter.popup.selectedIndex? View.VISIBLE: View.GONE);
        com.bumptech.glide.Glide.with(adapter.popup.context)
                .load(data.imageURL)
                .into((ImageView) holder.findView(R.id.iv_mobile_icon));
        String fullName = data.fullName;
        ((TextView) holder.findView(R.id.tv_countries)).setText(fullName);
        // A new listener is attached on every bind, so a recycled row reports its current code and
        // holder.
        holder.itemView.setOnClickListener(new AreaCodeClickListener(adapter, data, holder));
        return holder.itemView;
    }

    public BaseItemAdapter(Context context, List<T> items, int layoutResId) {
        super();
        this.items = items;
        this.context = context;
        this.layoutResId = layoutResId;
        LayoutInflater.from(context);
    }


    public static class ItemViewHolder {

        public SparseArray<View> views = new SparseArray<>();
        public View itemView;
        public int position;

        public ItemViewHolder(Context context, int position, ViewGroup parent, int layoutResId) {
            itemView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            itemView.setTag(this);
            this.position = position;
        }
        /**
         * Caches each child found by id so later calls skip findViewById; because the cast is
         * unchecked, a wrong expected type fails only where the result is used.
         */
        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }
    }
}
