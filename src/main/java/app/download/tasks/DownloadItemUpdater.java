/*
 * Fills one download row's views from a DownloadItem: icon with rounded corners, name, size text,
 * state text, progress and the done icon.
 */
package app.download.tasks;

import app.util2.AndroidUtil;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;


import org.melrador.downloader.activity.insta_rewards.download.DLAdapter;
import org.melrador.downloader.activity.insta_rewards.download.DLManager;

public class DownloadItemUpdater implements Runnable {
    public final View view;
    public final DLAdapter.DownloadItem holder;

    public DownloadItemUpdater(DLAdapter.DownloadItem instance, View view, DLAdapter.DownloadItem curr) {
        this.view = view;
        this.holder = curr;
    }

    @Override
    public void run() {
        // The 10 dp corner radius is converted to pixels for RoundedCorners; Glide.with(view) ties
        // the image load to that view's lifecycle.
        Glide.with(view).load(holder.icon).apply(RequestOptions.bitmapTransform(new RoundedCorners(AndroidUtil.dpToPx(view.getContext(), 10.0F)))).into(holder.holder.iconView);
        holder.holder.nameView.setText(holder.name);
        holder.holder.speedView.setText(holder.sizeText);
        holder.holder.stateView.setText(holder.stateText);
        holder.holder.progressBar.setProgress(holder.progress);

        // The state icon shows for any state whose value is at least Downloaded's, so every later
        // state keeps it visible.
        boolean downloaded = holder.state.getValue() >= DLManager.State.Downloaded.value;
        holder.holder.stateIconView.setVisibility(downloaded ? View.VISIBLE : View.GONE);
    }
}
