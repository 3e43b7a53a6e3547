/*
 * Binds download rows in a ListView, reusing inflated rows through ViewHolder tags and linking
 * each DownloadItem to the holder currently showing it. getView and DownloadItem.update both post
 * a DownloadItemUpdater to the main thread to draw the row. update stores the new state first and
 * skips the post while no row holds the item.
 */
package org.melrador.downloader.activity.insta_rewards.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.download.tasks.DownloadItemUpdater;
import app.util2.AndroidUtil;

import com.insta.rewards.R;

import java.util.List;

public class DLAdapter extends ArrayAdapter<DLAdapter.DownloadItem> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadItem item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.ui_download_item, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView)view.findViewById(R.id.icon);
            holder.nameView = (TextView)view.findViewById(R.id.name);
            holder.speedView = (TextView)view.findViewById(R.id.speed);
            holder.stateView = (TextView)view.findViewById(R.id.state);
            holder.stateIconView = (ImageView)view.findViewById(R.id.ic_state);
            holder.progressBar = (ProgressBar)view.findViewById(R.id.progress);

            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // When a recycled row moves to another item, the old item is unlinked only if it still
        // points at this holder. This stops it from redrawing a row that now shows something else.
        if (holder.item != null && holder.item != item && holder.item.holder == holder) {
            holder.item.holder = null;
        }
        holder.item = item;
        item.holder = holder;
        AndroidUtil.logLong("DLAdapter icon " + item.icon, false);
        // The row is drawn by a task posted to the main thread, not inline within getView.
        AndroidUtil.runOnMainThread(new DownloadItemUpdater(item, convertView, item));
        return convertView;
    }

    /**
     * Apart from a log line on detach, it behaves as a plain LinearLayout.
     */
    public static class ItemView extends LinearLayout {
        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            AndroidUtil.logLong("onDetachedFromWindow", false);
        }
        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
        }
    }
    public static class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView speedView;
        public TextView stateView;
        public ImageView stateIconView;
        public ProgressBar progressBar;
        public DownloadItem item;
    }
    public static class DownloadItem {
        public String icon;
        public String name;
        public String key;
        public String sizeText;
        public String stateText;
        /**
         * Set by getView when a row binds the item, and cleared when that row is recycled for
         * another item.
         */
        public ViewHolder holder;

        public DownloadItem(String icon, String name, String key, String sizeText) {
            this.icon = icon;
            this.name = name;
            this.key = key;
            this.sizeText = sizeText;
        }

        public int progress;
        public DLManager.State state;
        public void update(View convertView, final String stateText, final String sizeText, final int progress, final DLManager.State state) {
            this.sizeText = sizeText;
            this.stateText = stateText;
            this.progress = progress;
            this.state = state;
            // The new values are kept even without a row, so the next getView for this item draws
            // the latest progress.
            if (holder == null) {
                return;
            }
            AndroidUtil.runOnMainThread(new DownloadItemUpdater(this, convertView, this));
        }
    }

    public DLAdapter(Context context, int resource, List<DownloadItem> objects) {
        super(context, resource, objects);
    }
}
